/*
 * Adapts JsBridge's controller interface to a WebPageDialog so page scripts can show it, dismiss
 * it or change whether it can be cancelled.
 */
package com.fenterex.lib.views.weidgets;

import com.fenterex.lib.utils.JsBridge;

class DialogControllerBridge implements JsBridge.ContentController {
    final WebPageDialog dialog;

    DialogControllerBridge(WebPageDialog webPageDialog) {
        this.dialog = webPageDialog;
    }

    @Override
    public void dismiss() {
        // The isShowing checks turn repeated show or dismiss requests from the page into no-ops.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void show() {
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }


    @Override
    public void setCancelable2(int flag) {
        // Flag 1 makes the dialog non-cancelable; 0 or any other value makes it cancelable.
        dialog.setCancelable(flag != 1);
    }


}
