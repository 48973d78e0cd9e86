/*
 * Reacts only to onClose, which dismisses the dialog held by the given WebProgressListener. Every
 * other ProgressWebView.VisibilityListener event is ignored.
 */
package com.fenterex.lib.views.weidgets;

final class DismissListener implements ProgressWebView.VisibilityListener {
    final WebProgressListener target;

    DismissListener(WebProgressListener target) {
        this.target = target;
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
    public void onTitleChanged(String title) {

    }

    @Override
    public void onClose() {
        // Reaches the dialog through WebProgressListener's package-visible field, so that field
        // must be set before the web view closes.
        target.dialog.dismiss();
    }
}
