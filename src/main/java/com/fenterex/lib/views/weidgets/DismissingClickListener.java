/*
 * Wraps a click listener so that the given RatingDialog is dismissed after the wrapped listener
 * runs, which means the dialog is still showing while that listener executes.
 */
package com.fenterex.lib.views.weidgets;

import android.view.View;

class DismissingClickListener implements View.OnClickListener {
    final RatingDialog dialog;
    final View.OnClickListener listener;

    DismissingClickListener(RatingDialog dialog, View.OnClickListener listener) {
        this.dialog = dialog;
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        listener.onClick(v);
        dialog.dismiss();
    }
}
