package com.fenterex.lib.views.weidgets;

import android.view.View;

/** Keeps a WebDialog screen-sized when its page is laid out again (e.g. after a rotation). */
class WebLayoutChangeListener implements View.OnLayoutChangeListener {
    final WebDialog dialog;

    WebLayoutChangeListener(WebDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        WebDialog.adjustWindow(dialog);
    }
}
