/*
 * Wraps a dismiss of the given WebViewDialog in a Runnable so it can be run later.
 */
package com.fenterex.lib.views.weidgets;

final class DismissRunnable implements Runnable {
    final WebViewDialog dialog;

    DismissRunnable(WebViewDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        dialog.dismiss();
    }
}
