/*
 * Connects ProgressWebView events to a BaseCommonWebView. Showing or hiding navigation toggles its
 * back view, and a load start sets its inputMode flag. Title changes update its title, and a close
 * request destroys its web view before notifying its close callback.
 */
package com.fenterex.lib.views.weidgets;

import android.view.View;

class WebViewListener implements ProgressWebView.VisibilityListener {
    final BaseCommonWebView webView;

    WebViewListener(BaseCommonWebView dialog) {
        webView = dialog;
    }

    @Override
    public void showNavigation() {
        webView.backView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideNavigation() {
        webView.backView.setVisibility(View.GONE);
    }

    @Override
    public void onPageLoadStart() {
        webView.inputMode = true;
    }

    @Override
    public void onTitleChanged(String title) {
        webView.setTitle(title);
    }

    @Override
    public void onClose() {
        // When the inner web view is already null, nothing happens, and the callback is not run
        // either.
        if(webView.webView != null) {
            webView.webView.destroy();
            if(webView.closeCallback != null) {
                webView.closeCallback.onClose();
            }
        }
    }
}
