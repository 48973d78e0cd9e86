package com.fenterex;

import android.view.View;
import android.widget.CheckBox;

import com.fenterex.lib.moudle.login.view.LoginRegisterActivity;
import com.fenterex.lib.moudle.login.view.popview.AccountPopup;

/**
 * The presenter of the account + password page (page 5), made of what the other two pages' presenters do.
 */
public class LoginPresenter {
    private final AccountApi accountApi;
    private final LoginPresenter2 loginPresenter;

    public LoginPresenter(LoginRegisterActivity activity) {
        this.accountApi = new AccountApi(activity);
        this.loginPresenter = new LoginPresenter2(activity, activity);
    }

    /** Registers a new random account. */
    public void onRegisterClick() {
        accountApi.performLogin();
    }

    /** Opens the account centre page. */
    public void onForgetPasswordClick() {
        loginPresenter.showLoading();
    }

    /** Goes to the phone login page. */
    public void onThirdPartyLoginClick() {
        loginPresenter.switchToRegister();
    }

    public void onAgreementClick() {
        accountApi.showTipDialog(0);
    }

    /** Goes to the last-account page. */
    public void onAccountListClick() {
        accountApi.switchToHome();
    }

    public void showAccountPopup(View anchor, CheckBox checkBox, AccountPopup.AccountPopupCallback callback) {
        loginPresenter.showPolicyPopup(anchor, checkBox, callback);
    }

    public void login(String account, String password) {
        loginPresenter.login(account, password);
    }
}
