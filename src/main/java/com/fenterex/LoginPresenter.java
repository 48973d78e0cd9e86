package com.fenterex;

import android.view.View;
import android.widget.CheckBox;

import com.fenterex.lib.moudle.login.view.LoginRegisterActivity;
import com.fenterex.lib.moudle.login.view.popview.AccountPopup;

/**
 * The presenter of the account + password page (page 5), made of what the other two pages' presenters do.
 */
public class LoginPresenter {
    private final AccountApi phoneLoginPresenter;
    private final LoginPresenter2 recentAccountPresenter;

    public LoginPresenter(LoginRegisterActivity activity) {
        this.phoneLoginPresenter = new AccountApi(activity);
        this.recentAccountPresenter = new LoginPresenter2(activity, activity);
    }

    /** Registers a new random account. */
    public void onRegisterClick() {
        phoneLoginPresenter.quickRegister();
    }

    /** Opens the account centre page. */
    public void onForgetPasswordClick() {
        recentAccountPresenter.showAccountCentre();
    }

    /** Goes to the phone login page. */
    public void onThirdPartyLoginClick() {
        recentAccountPresenter.showPhoneLogin();
    }

    public void onAgreementClick() {
        phoneLoginPresenter.showAgreement(0);
    }

    /** Goes to the last-account page. */
    public void onAccountListClick() {
        phoneLoginPresenter.showRecentAccount();
    }

    public void showAccountPopup(View anchor, CheckBox checkBox, AccountPopup.AccountPopupCallback callback) {
        recentAccountPresenter.showAccountPopup(anchor, checkBox, callback);
    }

    public void login(String account, String password) {
        recentAccountPresenter.login(account, password);
    }
}
