package com.fenterex.lib.views.weidgets;

final class DismissOnCallback implements SingleButtonDialog.ButtonListener {
    @Override
    public void onButtonClick(SingleButtonDialog dialog) {
        dialog.dismiss();
    }
}
