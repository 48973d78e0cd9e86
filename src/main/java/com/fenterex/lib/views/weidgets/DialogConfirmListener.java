/*
 * Click handler that hides a dialog: onClick casts the object passed to the constructor to
 * android.app.Dialog and calls hide() on it.
 */
package com.fenterex.lib.views.weidgets;

import android.app.Dialog;
import android.view.View;

class DialogConfirmListener implements View.OnClickListener {

    final DownloadProgressListener dialog;

    DialogConfirmListener(final DownloadProgressListener dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(final View v) {
        ((Dialog) (Object) dialog).hide();
    }

}
