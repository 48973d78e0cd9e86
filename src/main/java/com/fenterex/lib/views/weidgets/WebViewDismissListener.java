/*
 * Closes the given WebViewDialog when the web view reports onClose; the navigation, load-start and
 * title callbacks do nothing.
 */
package com.fenterex.lib.views.weidgets;

class WebViewDismissListener implements ProgressWebView.VisibilityListener {
    final WebViewDialog dialog;

    WebViewDismissListener(WebViewDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClose() {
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
