/*
 * Shows a one-account quick-login screen: initViews picks the account and its last login time from
 * the saved credentials or the stored account list, and bindListeners routes taps to a
 * LoginPresenter2. savedAccount and savedPassword are the state shared by initViews, the popup
 * callback, fillAccount and the quick-login button, which sends whatever they hold at the moment
 * of the tap. bindListeners depends on views found in initViews, and setPresenter must run before
 * the first tap.
 */
package com.fenterex.lib.moudle.login.view;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fenterex.AccountInfo;
import com.fenterex.BaseLoginView;
import com.fenterex.LoginPresenter2;
import com.fenterex.PrefsStore;
import com.fenterex.lib.moudle.login.view.popview.AccountPopup;
import com.fenterex.lib.utils.AccountStore;
import com.fenterex.lib.utils.DeviceInfoUtils;
import com.fenterex.lib.utils.ResourceHelper;
import com.melviria.NativeBridge;

import java.util.List;

public class RecentAccountView extends BaseLoginView {
    private View anchorView;
    private CheckBox accountDropdownCheck;
    private TextView accountText;
    private TextView loginTimeText;
    private View accountCentreButton;
    private TextView manageButton;
    private TextView quickLoginButton;

    private LoginPresenter2 presenter;
    /**
     * Credentials the quick-login button will send; they stay null when neither the saved prefs
     * nor the stored list supply an account, and the button then passes those nulls on.
     */
    private String savedAccount;
    private String savedPassword;

    public RecentAccountView(Context context) {
        super(context, NativeBridge.decode(new byte[]{}, new byte[]{}));

    }

    @Override
    public void initViews(Context context) {
        this.anchorView = this.findViewById(ResourceHelper.getViewId(this.getContext(), NativeBridge.decode(new byte[]{}, new byte[]{})));
        this.accountCentreButton = this.findViewById(ResourceHelper.getViewId(this.getContext(), NativeBridge.decode(new byte[]{}, new byte[]{})));
        this.accountDropdownCheck = this.findViewById(ResourceHelper.getViewId(this.getContext(), NativeBridge.decode(new byte[]{}, new byte[]{})));
        this.accountText = this.findViewById(ResourceHelper.getViewId(this.getContext(), NativeBridge.decode(new byte[]{}, new byte[]{})));
        this.loginTimeText = this.findViewById(ResourceHelper.getViewId(this.getContext(), NativeBridge.decode(new byte[]{}, new byte[]{})));
        this.manageButton = this.findViewById(ResourceHelper.getViewId(this.getContext(), NativeBridge.decode(new byte[]{}, new byte[]{})));
        this.quickLoginButton = this.findViewById(ResourceHelper.getViewId(this.getContext(), NativeBridge.decode(new byte[]{}, new byte[]{})));

        // 最近账号
        String lastAccount = PrefsStore.getSavedAccount(this.mContext);
        String lastPassword = PrefsStore.getSavedPassword(this.mContext);
        List<AccountInfo> accounts = AccountStore.loadAccounts(this.mContext);
        // The dropdown toggle is hidden, keeping its layout space, when fewer than two accounts
        // are stored, since a single account is already on screen.
        if (accounts.size() < 2) {
            this.accountDropdownCheck.setVisibility(View.INVISIBLE);
        }
        // Saved credentials are used only when both are non-empty; otherwise the last stored entry
        // is shown, e.g. index 1 of two entries, and with no entries the texts and fields stay
        // unset.
        if (lastAccount.equals("") || "".equals(lastPassword)) {
            // 尝试填入记录中的最近一个账号
            if (accounts.size() > 0) {
                int lastIndex = accounts.size() - 1;
                this.savedAccount = accounts.get(lastIndex).getAccount();
                this.accountText.setText(this.savedAccount);
                this.savedPassword = accounts.get(lastIndex).getPassword();
                // The time text comes from the chosen entry's own login time, formatted by
                // DeviceInfoUtils.formatTimeAgo.
                this.loginTimeText.setText(DeviceInfoUtils.formatTimeAgo(this.mContext, accounts.get(lastIndex).getLoginTime()));
            }
        } else {
            // 填入有记住密码的账号
            this.accountText.setText(lastAccount);
            this.savedAccount = lastAccount;
            this.savedPassword = lastPassword;
            // Here the time is read from a long preference whose key is a decoded prefix followed
            // by the account, so each account has its own entry; a missing key yields 0L.
            this.loginTimeText.setText(DeviceInfoUtils.formatTimeAgo(this.mContext, PrefsStore.getLong(this.mContext, NativeBridge.decode(new byte[]{}, new byte[]{}) + lastAccount, 0L)));
        }
    }

    public void setPresenter(LoginPresenter2 presenter) {
        this.presenter = presenter;
    }

    public void setPresenter(Object presenter) {
        // Casts and forwards; an object of another type throws ClassCastException.
        this.setPresenter((LoginPresenter2) presenter);
    }

    @Override
    public void bindListeners() {
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation anim = getAnimation();
                // Taps are ignored while this view's animation is still running, so a transition
                // cannot be interrupted.
                if (anim != null && !anim.hasEnded()) {
                    return;
                }

                if (v == RecentAccountView.this.accountCentreButton) {
                    presenter.showAccountCentre();
                } else if (v == RecentAccountView.this.accountDropdownCheck) {
                    // 显示弹窗列表
                    RecentAccountView.this.presenter.showAccountPopup(anchorView, RecentAccountView.this.accountDropdownCheck, new AccountPopup.AccountPopupCallback() {
                        @Override
                        public void onCancel() {
                            // Cancelling hides the toggle with no flag to consult, and nothing in
                            // this class shows it again afterwards.
                            RecentAccountView.this.accountDropdownCheck.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onLoginRecord(String account, String password, long loginTime) {
                            // Choosing a record replaces the shown account, the credentials quick
                            // login will send, and the time text, which uses the record's
                            // loginTime.
                            RecentAccountView.this.accountText.setText(account);
                            RecentAccountView.this.savedAccount = account;
                            RecentAccountView.this.savedPassword = password;
                            RecentAccountView.this.loginTimeText.setText(DeviceInfoUtils.formatTimeAgo(RecentAccountView.this.mContext, loginTime));
                        }
                    });
                } else if (v == RecentAccountView.this.quickLoginButton) {
                    // 一键登录
                    presenter.login(RecentAccountView.this.savedAccount, RecentAccountView.this.savedPassword);
                } else if (v == RecentAccountView.this.manageButton) {
                    // 管理账号
                    presenter.showPhoneLogin();
                }
            }
        };
        this.accountCentreButton.setOnClickListener(clickListener);
        this.accountDropdownCheck.setOnClickListener(clickListener);
        this.quickLoginButton.setOnClickListener(clickListener);
        this.manageButton.setOnClickListener(clickListener);
    }

    /**
     * Lets outside code swap the displayed account and the credentials quick login sends;
     * loginTimeText is left unchanged.
     */
    public void fillAccount(String account, String password) {
        this.accountText.setText(account);
        this.savedAccount = account;
        this.savedPassword = password;
    }

}
