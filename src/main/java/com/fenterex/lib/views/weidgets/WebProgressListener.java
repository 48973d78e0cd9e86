/*
 * Listens to a ProgressWebView on behalf of a WebPageDialog, reading that dialog's webView and
 * titleView fields. hideNavigation copies the page title into the title view, and onClose
 * dismisses the dialog. InvalidateLoop sets ReferResolver.sdkReady, then asks the web view to
 * redraw every 100ms until its thread is interrupted.
 */
package com.fenterex.lib.views.weidgets;

import com.fenterex.lib.model.ReferResolver;

final class WebProgressListener implements ProgressWebView.VisibilityListener {
    final WebPageDialog dialog;

    WebProgressListener(WebPageDialog dialog) {
        this.dialog = dialog;
    }

    class InvalidateLoop implements Runnable {
        public void run() {
            ReferResolver.sdkReady = true;
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    // Restoring the interrupt flag lets the while condition see it and end the
                    // loop. postInvalidate still runs one last time first.
                    Thread.currentThread().interrupt();
                }
                // postInvalidate can be called from a non-UI thread, so the loop can run off the
                // main thread.
                dialog.webView.postInvalidate();
            }
        }
    }

    @Override
    public void showNavigation() {
    }

    @Override
    public void hideNavigation() {
        // The title is taken from the web view when hideNavigation fires. onTitleChanged is not
        // used for this.
        dialog.titleView.setText(dialog.webView.getTitle());
    }

    @Override
    public void onPageLoadStart() {

    }

    @Override
    public void onTitleChanged(String title) {

    }

    @Override
    public void onClose() {
        dialog.dismiss();
    }
}
