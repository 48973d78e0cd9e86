/*
 * Builds the account-and-password login screen: initViews looks up its child views, wires text
 * watchers and prefills the fields from the saved credentials or the stored account list, and
 * bindListeners then routes taps through one click listener to the LoginPresenter. The two
 * watchers keep the submit button enabled only while both fields hold text. The hasSavedAccounts
 * flag, set in initViews and cleared by the popup's cancel callback, decides whether the
 * more-accounts toggle may still change visibility. bindListeners uses views found in initViews,
 * so it must run after it, and setPresenter must be called before the first tap reaches the
 * presenter.
 */
package com.fenterex.lib.moudle.login.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenterex.AccountInfo;
import com.fenterex.BaseLoginView;
import com.fenterex.LoginPresenter;
import com.fenterex.PrefsStore;
import com.fenterex.lib.moudle.login.view.popview.AccountPopup;
import com.fenterex.lib.utils.AccountStore;
import com.fenterex.lib.utils.ResourceHelper;
import com.melviria.NativeBridge;

import java.util.List;

public class LoginView extends BaseLoginView {
    private View accountListButton;
    private EditText passwordInput;
    private TextView forgetPasswordButton;
    private TextView registerButton;
    /**
     * True only when at least two stored accounts existed at setup and the popup has not been
     * cancelled since; setAccMoreBtnStatus changes the toggle's visibility only while it is true.
     */
    private boolean hasSavedAccounts;
    /**
     * Receives the screen's actions from the click listener; it is null until setPresenter runs,
     * so a presenter-bound tap before that throws.
     */
    private LoginPresenter presenter;
    private EditText accountInput;
    private TextView loginSubmitButton;
    private View thirdPartyLoginButton;
    private View accountAnchor;
    private ImageView accountClearIcon;
    private ImageView passwordClearIcon;
    private View loginAgreementView;
    private CheckBox showPasswordCheck;
    private CheckBox accountMoreCheck;

    public LoginView(Context context) {
        // Hands the base class a value produced by NativeBridge.decode.
        super(context, NativeBridge.decode(new byte[]{}, new byte[]{}));
    }

    @Override
    public void initViews(final Context context) {
        // Each view id is resolved at run time by ResourceHelper from a name returned by
        // NativeBridge.decode, not from a compiled R constant.
        this.loginAgreementView = this.findViewById(ResourceHelper.getViewId(this.getContext(), NativeBridge.decode(new byte[]{}, new byte[]{})));
        this.accountAnchor = this.findViewById(ResourceHelper.getViewId(this.getContext(), NativeBridge.decode(new byte[]{}, new byte[]{})));
        this.thirdPartyLoginButton = this.findViewById(ResourceHelper.getViewId(this.getContext(), NativeBridge.decode(new byte[]{}, new byte[]{})));
        this.accountMoreCheck = this.findViewById(ResourceHelper.getViewId(this.getContext(), NativeBridge.decode(new byte[]{}, new byte[]{})));
        this.accountClearIcon = this.findViewById(ResourceHelper.getViewId(this.getContext(), NativeBridge.decode(new byte[]{}, new byte[]{})));
        this.passwordClearIcon = this.findViewById(ResourceHelper.getViewId(this.getContext(), NativeBridge.decode(new byte[]{}, new byte[]{})));
        this.registerButton = this.findViewById(ResourceHelper.getViewId(this.getContext(), NativeBridge.decode(new byte[]{}, new byte[]{})));
        // Register and forget-password take their background from PrefsStore, while the submit
        // button below gets its drawable from PhoneLoginView.createLoginButtonDrawable.
        this.registerButton.setBackground(PrefsStore.getButtonBackground(context));
        this.forgetPasswordButton = this.findViewById(ResourceHelper.getViewId(this.getContext(), NativeBridge.decode(new byte[]{}, new byte[]{})));
        this.forgetPasswordButton.setBackground(PrefsStore.getButtonBackground(context));
        this.accountInput = this.findViewById(ResourceHelper.getViewId(this.getContext(), NativeBridge.decode(new byte[]{}, new byte[]{})));
        this.passwordInput = this.findViewById(ResourceHelper.getViewId(this.getContext(), NativeBridge.decode(new byte[]{}, new byte[]{})));
        this.loginSubmitButton = this.findViewById(ResourceHelper.getViewId(this.getContext(), NativeBridge.decode(new byte[]{}, new byte[]{})));
        this.loginSubmitButton.setBackground(PhoneLoginView.createLoginButtonDrawable(this.getContext()));
        this.showPasswordCheck = this.findViewById(ResourceHelper.getViewId(this.getContext(), NativeBridge.decode(new byte[]{}, new byte[]{})));
        this.accountListButton = this.findViewById(ResourceHelper.getViewId(this.getContext(), NativeBridge.decode(new byte[]{}, new byte[]{})));
        this.accountInput.setSelection(this.accountInput.getText().length());
        // Restricts the account field to the number input class, so the keyboard offers digits.
        this.accountInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The watchers are registered before the prefill below, so the setText calls there also
        // run afterTextChanged and leave the submit button and clear icons matching the prefilled
        // text.
        this.accountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each watcher checks its own text plus the other field's: typing one character
                // with an empty password leaves the button disabled until the password gets text
                // too.
                loginSubmitButton.setEnabled(s.length() > 0 && passwordInput.getText().length() > 0);
                // GONE rather than INVISIBLE, so the clear icon takes no layout space while the
                // field is empty.
                accountClearIcon.setVisibility(s.length() == 0 ? GONE : VISIBLE);
            }
        });
        this.passwordInput.setSelection(this.passwordInput.getText().length());
        this.passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                loginSubmitButton.setEnabled(s.length() > 0 && accountInput.getText().length() > 0);
                passwordClearIcon.setVisibility(s.length() == 0 ? GONE : VISIBLE);
            }
        });
        this.passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Pressing Done on the keyboard acts like tapping submit, but only when the button
                // is enabled; returning true consumes the action, while false lets the keyboard
                // handle it normally.
                if (actionId == EditorInfo.IME_ACTION_DONE && loginSubmitButton.isEnabled()) {
                    loginSubmitButton.performClick();
                    return true;
                }

                return false;
            }
        });

        // 加载最近的账号和密码
        String lastAccount = PrefsStore.getSavedAccount(this.mContext);
        String lastPassword = PrefsStore.getSavedPassword(this.mContext);
        List<AccountInfo> accounts = AccountStore.loadAccounts(this.mContext);

        // 如果缓存中没有最近的登录信息，尝试填入最近记录
        if (lastAccount.equals("") || "".equals(lastPassword)) {
            if (accounts.size() > 0) {
                int lastIndex = accounts.size() - 1;
                this.accountInput.setText(accounts.get(lastIndex).getAccount());
                this.passwordInput.setText(accounts.get(lastIndex).getPassword());
            }
        } else {
            // 缓存中有最近的登录信息，填充输入框
            this.accountInput.setText(lastAccount);
            this.passwordInput.setText(lastPassword);
        }
        // INVISIBLE hides the list button when nothing is stored but keeps its space in the
        // layout.
        if (accounts.isEmpty()) {
            this.accountListButton.setVisibility(View.INVISIBLE);
        }

        // With one stored account that account is already in the fields, so the toggle only
        // appears with two or more; with exactly one, the list button stays visible but the toggle
        // is GONE.
        if (accounts.size() < 2) {
            this.accountMoreCheck.setVisibility(View.GONE);
            this.hasSavedAccounts = false;
        } else {
            this.accountMoreCheck.setVisibility(View.VISIBLE);
            this.hasSavedAccounts = true;
        }

    }

    /**
     * Does nothing once hasSavedAccounts is false, so the toggle stays as it is after a cancel; it
     * also skips the call when the view was never found.
     */
    private void setAccMoreBtnStatus(int visibility) {
        if (this.accountMoreCheck != null && this.hasSavedAccounts) {
            this.accountMoreCheck.setVisibility(visibility);
        }
    }


    public void setPresenter(LoginPresenter presenter) {
        this.presenter = presenter;
    }

    public void setPresenter(Object presenter) {
        // Casts and forwards; an object of another type throws ClassCastException.
        this.setPresenter((LoginPresenter) presenter);
    }

    @Override
    public void bindListeners() {
        this.showPasswordCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                // Checked shows the password as plain text; unchecked masks it again.
                passwordInput.setTransformationMethod(isChecked ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
            }
        });
        final View.OnClickListener clickListener = new View.OnClickListener() {
            public void onClick(final View v) {
                Animation anim = getAnimation();
                // Taps are ignored while this view's animation is still running, so a screen
                // transition cannot be interrupted by a second action.
                if (anim != null && !anim.hasEnded()) {
                    return;
                }

                if (v == registerButton) {
                    // 注册
                    presenter.onRegisterClick();
                } else if (v == forgetPasswordButton) {
                    // 忘记密码
                    presenter.onForgetPasswordClick();
                } else if (v == thirdPartyLoginButton) {
                    // 第三方登录
                    presenter.onThirdPartyLoginClick();
                } else if (v == accountMoreCheck) {
                    // 显示更多账号弹窗
                    presenter.showAccountPopup(LoginView.this.accountAnchor, LoginView.this.accountMoreCheck, new AccountPopup.AccountPopupCallback() {
                        @Override
                        public void onCancel() {
                            // The status call runs before the flag is cleared because
                            // setAccMoreBtnStatus checks the flag; clearing it first would leave
                            // the toggle visible.
                            LoginView.this.setAccMoreBtnStatus(View.INVISIBLE);
                            LoginView.this.hasSavedAccounts = false;
                        }

                        @Override
                        public void onLoginRecord(String account, String password, long loginTime) {
                            // Fills both fields and moves each cursor to the end; the setText
                            // calls trigger the watchers, so the submit button and clear icons
                            // follow; loginTime is not used here.
                            LoginView.this.accountInput.setText(account);
                            LoginView.this.accountInput.setSelection(account.length());
                            LoginView.this.passwordInput.setText(password);
                            LoginView.this.passwordInput.setSelection(password.length());
                        }
                    });

                } else if (v == accountClearIcon) {
                    // 清除账号输入框
                    accountInput.setText("");
                } else if (v == passwordClearIcon) {
                    // 清除密码输入框
                    passwordInput.setText("");
                } else if (v == loginAgreementView) {
                    // 查看用户协议
                    accountInput.getText().toString().trim();
                    presenter.onAgreementClick();
                } else if (v == accountListButton) {
                    // 全部账号
                    presenter.onAccountListClick();
                } else if (v == loginSubmitButton) {
                    // 登录
                    String account = accountInput.getText().toString();
                    String password = passwordInput.getText().toString();
                    // Passes the field text untrimmed to the presenter.
                    presenter.login(account, password);
                }
            }
        };
        // The clickable views share one listener, which tells them apart by reference;
        // showPasswordCheck is handled by its own checked-change listener instead.
        this.registerButton.setOnClickListener(clickListener);
        this.forgetPasswordButton.setOnClickListener(clickListener);
        this.thirdPartyLoginButton.setOnClickListener(clickListener);
        this.accountMoreCheck.setOnClickListener(clickListener);
        this.accountClearIcon.setOnClickListener(clickListener);
        this.passwordClearIcon.setOnClickListener(clickListener);
        this.loginAgreementView.setOnClickListener(clickListener);
        this.loginSubmitButton.setOnClickListener(clickListener);
        this.accountListButton.setOnClickListener(clickListener);
    }

}
