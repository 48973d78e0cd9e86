package com.fenterex.lib.moudle.login.view.popview;

import android.widget.CheckBox;
import android.widget.PopupWindow;

/** Unchecks the dropdown arrow that {@link AccountPopup#show} checked, once the list closes. */
class PopupDismissListener implements PopupWindow.OnDismissListener {
    final AccountPopup popup;
    final CheckBox checkBox;

    PopupDismissListener(AccountPopup popup, CheckBox checkBox) {
        this.popup = popup;
        this.checkBox = checkBox;
    }

    @Override
    public void onDismiss() {
        if (checkBox != null) {
            checkBox.setChecked(false);
        }
    }
}
