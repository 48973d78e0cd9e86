/*
 * Relays AccountCallback events to an AccountPopup callback, then adjusts the popup window: a
 * cancel dismisses it, a login record refreshes it, and a restored bundle is unpacked into a login
 * record without touching the window.
 */
package com.fenterex.lib.moudle.login.view.popview;

import android.os.Bundle;

import com.fenterex.lib.core.AccountCallback;
import com.melviria.NativeBridge;

class PopupLoginCallback implements AccountCallback {
    final AccountPopup popup;
    final AccountPopup.AccountPopupCallback callback;

    PopupLoginCallback(AccountPopup accountPopup, AccountPopup.AccountPopupCallback accountPopupCallback) {
        this.popup = accountPopup;
        this.callback = accountPopupCallback;
    }

    @Override
    public void onCancel() {
        // The callback hears of the cancel before the popup closes.
        this.callback.onCancel();
        this.popup.popupWindow.dismiss();
    }

    @Override
    public void onRestoreRecord(Bundle bundle) {
        // Three values are read from the bundle under separate keys; a missing login time becomes
        // 0.
        this.callback.onLoginRecord(bundle.getString(NativeBridge.decode(new byte[]{}, new byte[]{})),
                bundle.getString(NativeBridge.decode(new byte[]{}, new byte[]{})),
                bundle.getLong(NativeBridge.decode(new byte[]{}, new byte[]{}), 0L));
    }

    @Override
    public void onLoginRecord(String account, String password, long loginTime) {
        this.callback.onLoginRecord(account, password, loginTime);
        // After a login record the popup stays open and is only refreshed.
        this.popup.popupWindow.update();
    }
}
