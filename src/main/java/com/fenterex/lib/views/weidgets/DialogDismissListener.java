/*
 * Serves as either a click handler or a ProgressWebView visibility listener, depending on which
 * constructor built it. Each constructor sets one field and leaves the other null. onClick
 * therefore needs the first constructor, and onClose needs the second.
 */
package com.fenterex.lib.views.weidgets;

import android.app.Dialog;
import android.view.View;

class DialogDismissListener implements View.OnClickListener, ProgressWebView.VisibilityListener {

    final DownloadProgressListener dialog;

    final WebDialog webDialog;

    DialogDismissListener(final DownloadProgressListener dialog) {
        this.dialog = dialog;
        this.webDialog = null;
    }

    DialogDismissListener(WebDialog dialog) {
        this.dialog = null;
        this.webDialog = dialog;
    }

    @Override
    public void onClick(final View v) {
        ((Dialog) (Object) dialog).hide();
    }

    @Override
    public void onClose() {
        webDialog.dismiss();
    }

    /**
     * The navigation, page-start and title callbacks do nothing here.
     */
    @Override
    public void showNavigation() {

    }

    @Override
    public void hideNavigation() {

    }

    @Override
    public void onPageLoadStart() {
    }

    @Override
    public void onTitleChanged(String s) {

    }
}
