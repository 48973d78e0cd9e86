package com.fenterex.lib.views.weidgets;

class DialogDismissListener implements ProgressWebView.VisibilityListener {
    final WebDialog dialog;

    DialogDismissListener(WebDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void dismiss2() {
        dialog.dismiss();
    }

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
