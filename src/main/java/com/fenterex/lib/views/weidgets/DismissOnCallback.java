/*
 * Dialog button callback that simply dismisses the dialog whose button was clicked.
 */
package com.fenterex.lib.views.weidgets;

final class DismissOnCallback implements MessageDialog2.ButtonListener {
    @Override
    public void onButtonClick(MessageDialog2 dialog) {
        dialog.dismiss();
    }
}
