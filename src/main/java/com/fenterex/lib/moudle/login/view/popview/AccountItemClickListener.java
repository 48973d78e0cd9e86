/*
 * Forwards a tap on an entry of the account popup's list: the popup window closes if one exists,
 * then the chosen entry's account, password and login time go to the popup callback.
 */
package com.fenterex.lib.moudle.login.view.popview;

import android.view.View;
import android.widget.AdapterView;

class AccountItemClickListener implements AdapterView.OnItemClickListener {
    final AccountPopup popup;
    final AccountPopup.AccountPopupCallback callback;

    AccountItemClickListener(AccountPopup accountPopup, AccountPopup.AccountPopupCallback accountPopupCallback) {
        this.popup = accountPopup;
        this.callback = accountPopupCallback;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (this.popup.popupWindow != null) {
            this.popup.popupWindow.dismiss();
        }
        // The tapped position indexes popup.accounts directly, so the list's rows must stay in the
        // same order as that list.
        this.callback.onLoginRecord(this.popup.accounts.get(position).getAccount(), this.popup.accounts.get(position).getPassword(), this.popup.accounts.get(position).getLoginTime());
    }
}
