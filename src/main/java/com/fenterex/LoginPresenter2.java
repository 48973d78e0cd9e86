/*
 * Handles the actions of a LoginRegisterActivity's login form. It checks account and password
 * input before passing them to LoginManager, switches the activity to page 4, opens an account
 * dropdown popup, and creates one reusable account-centre dialog on first use. Toasts use the
 * separate context field, while pages, dialogs, popups and the login call use the activity.
 */
package com.fenterex;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;

import com.fenterex.lib.moudle.login.view.LoginRegisterActivity;
import com.fenterex.lib.moudle.login.view.popview.AccountPopup;
import com.fenterex.lib.utils.ToastUtil;
import com.fenterex.lib.views.weidgets.FullScreenWebDialog;
import com.melviria.NativeBridge;

public class LoginPresenter2 {



    private final LoginRegisterActivity activity;
    private final Context context;


    private FullScreenWebDialog accountCentreDialog;
    private AccountPopup accountPopup;

    public LoginPresenter2(Context context, LoginRegisterActivity activity) {
        this.context = context;
        this.activity = activity;
    }

    public void showAccountCentre() {
        if (accountCentreDialog == null) {
            accountCentreDialog = new FullScreenWebDialog(activity);
        }
        accountCentreDialog.show();
    }



    public void showPhoneLogin() {
        activity.showPage(4, 0);
    }

    /**
     * Builds a new AccountPopup on every call, replacing the previous reference. It then shows the
     * popup at the anchor, passing the checkbox, the callback and a fixed value of 93.
     */
    public void showAccountPopup(View anchor, CheckBox checkBox, AccountPopup.AccountPopupCallback callback) {
        accountPopup = new AccountPopup(activity, NativeBridge.decode(new byte[]{}, new byte[]{}));
        accountPopup.show(anchor, checkBox, 93, callback);
    }

    /**
     * The account is checked first, so when both fields are empty only the account message
     * appears. TextUtils.isEmpty treats null and "" alike, and LoginManager.login runs only when
     * both fields are non-empty.
     */
    public void login(String account, String password) {
        if (TextUtils.isEmpty(account)) {
            ToastUtil.toast(this.context, NativeBridge.decode(new byte[]{}, new byte[]{}));
        } else if (TextUtils.isEmpty(password)) {
            ToastUtil.toast(this.context, NativeBridge.decode(new byte[]{}, new byte[]{}));
        } else {
            LoginManager.getInstance().login(this.context, account, password, this.activity);

        }
    }
}
