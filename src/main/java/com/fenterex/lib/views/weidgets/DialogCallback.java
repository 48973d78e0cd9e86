/*
 * Adapts a WebViewDialog to JsBridge.ContentController, so bridge code can show or dismiss the
 * dialog and change its cancelability.
 */
package com.fenterex.lib.views.weidgets;

import com.fenterex.lib.utils.JsBridge;

class DialogCallback implements JsBridge.ContentController {
    final WebViewDialog dialog;

    DialogCallback(WebViewDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void dismiss() {
        dialog.dismiss();
    }

    @Override
    public void show() {
        dialog.show();

    }

    @Override
    public void setCancelable2(int cancelable) {

        // 1 makes the dialog non-cancelable; any other value, including 0, makes it cancelable.
        dialog.setCancelable(cancelable != 1);
    }

}
