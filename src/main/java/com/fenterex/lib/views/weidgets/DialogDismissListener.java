package com.fenterex.lib.views.weidgets;

import android.app.Dialog;
import android.view.View;

class DialogDismissListener implements View.OnClickListener {

    final DownloadProgressListener dialog;

    DialogDismissListener(final DownloadProgressListener dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(final View v) {
        ((Dialog) (Object) dialog).hide();
    }

}
