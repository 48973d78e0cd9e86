/*
 * Drives a phone-number login screen where the user types a number, requests an SMS code and logs
 * in with that number and code, with all actions forwarded to the AccountApi presenter. initViews
 * must run before bindListeners, because it looks up every view and creates the countdown timer
 * that the listeners use. Text watchers keep the send-code and login buttons enabled only when
 * their inputs are valid. One shared click handler routes each button and gates most of them
 * behind the agreement checkbox. If the box is unchecked, the handler shows an agreement dialog
 * and can replay the click after the user confirms.
 */
package com.fenterex.lib.moudle.login.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.CountDownTimer;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.fenterex.lib.http.Callback;
import com.fenterex.lib.utils.ToastUtil;
import com.fenterex.lib.utils.ResourceHelper;
import com.fenterex.BaseLoginView;
import com.fenterex.PrefsStore;
import com.fenterex.AccountApi;
import com.fenterex.lib.views.weidgets.AgreementDialog;
import com.melviria.NativeBridge;

import org.json.JSONObject;

public class PhoneLoginView extends BaseLoginView {
    /**
     * False from each countdown tick until onFinish, so the phone watcher cannot re-enable the
     * send-code button while a countdown is running.
     */
    private boolean canResend = true;
    private View clearPhoneButton;
    private CheckBox agreeCheckBox;
    private TextView sendCodeButton;
    private AccountApi presenter;
    private View quickRegisterButton;
    private EditText codeInput;
    private TextView loginButton;
    private EditText phoneInput;
    /**
     * The click saved while the agreement box was unchecked; the dialog's confirm callback runs it
     * once and then clears it.
     */
    private Runnable pendingAction;
    private AgreementDialog agreePolicyTipsDialog;
    /**
     * Built once in initViews and started only after the server reports a successful SMS send.
     */
    private CountDownTimer countDownTimer;
    private View accountCentreButton;
    private View accountLoginButton;
    private View recentAccountButton;

    /**
     * Returns a background in which disabled, pressed and normal states each get their own rounded
     * colour, with the disabled one partly transparent.
     */
    public static Drawable createLoginButtonDrawable(Context context) {
        // 3dp is converted to pixels and then cut to a whole number, so on a 2.75 density screen
        // 8.25 becomes a radius of 8.
        float cornerRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3.0f, context.getResources().getDisplayMetrics());
        GradientDrawable normal = createRoundedDrawable(cornerRadius, ResourceHelper.getColor(context, NativeBridge.decode(new byte[]{}, new byte[]{})));
        GradientDrawable disabled = createRoundedDrawable(cornerRadius, ResourceHelper.getColor(context, NativeBridge.decode(new byte[]{}, new byte[]{})));
        GradientDrawable pressed = createRoundedDrawable(cornerRadius, ResourceHelper.getColor(context, NativeBridge.decode(new byte[]{}, new byte[]{})));
        // Alpha 119 out of 255 draws the disabled background at about 47% opacity.
        disabled.setAlpha(119);
        StateListDrawable stateListDrawable = new StateListDrawable();
        // StateListDrawable uses the first entry that matches, so disabled is checked before
        // pressed. The last entry, "not pressed", then covers every enabled idle state.
        stateListDrawable.addState(new int[]{-android.R.attr.state_enabled}, disabled);
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, pressed);
        stateListDrawable.addState(new int[]{-android.R.attr.state_pressed}, normal);
        return stateListDrawable;
    }

    /**
     * Looks up the child views, wires the text and keyboard listeners, and creates the resend
     * timer. The send-code and login buttons are found after the watchers are added, which works
     * only because the watchers run later, on text edits.
     */
    @Override
    public void initViews(Context context) {
        setProtocolTips((TextView) findViewById(ResourceHelper.getViewId(context, NativeBridge.decode(new byte[]{}, new byte[]{}))));
        this.phoneInput = (EditText) findViewById(ResourceHelper.getViewId(context, NativeBridge.decode(new byte[]{}, new byte[]{})));
        this.phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The clear button is set INVISIBLE (4) when the field is empty and VISIBLE (0)
                // otherwise, so the layout keeps its space either way.
                PhoneLoginView.this.clearPhoneButton.setVisibility(editable.length() == 0 ? 4 : 0);
                if (editable.length() == 0) {
                    PhoneLoginView.this.loginButton.setEnabled(false);
                    PhoneLoginView.this.sendCodeButton.setEnabled(false);
                    return;
                }
                // While a countdown is active, canResend is false and the send-code button stays
                // disabled even when a number is present.
                if (PhoneLoginView.this.canResend) {
                    PhoneLoginView.this.sendCodeButton.setEnabled(true);
                }
                // Login is enabled only once the code field has at least 4 characters, the same
                // threshold the code watcher uses.
                if (PhoneLoginView.this.codeInput.getText().length() > 3) {
                    PhoneLoginView.this.loginButton.setEnabled(true);
                }
            }
        });
        // The keyboard's Send action acts as a tap on the send-code button, but only when that
        // button is enabled, so the keyboard cannot bypass the enable rules.
        this.phoneInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_SEND && PhoneLoginView.this.sendCodeButton.isEnabled()) {
                    PhoneLoginView.this.sendCodeButton.performClick();
                    return true;
                }
                return false;
            }
        });

        this.codeInput = (EditText) findViewById(ResourceHelper.getViewId(context, NativeBridge.decode(new byte[]{}, new byte[]{})));
        // The keyboard's Done action on the code field triggers login, under the same enabled
        // check.
        this.codeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_DONE && PhoneLoginView.this.loginButton.isEnabled()) {
                    PhoneLoginView.this.loginButton.performClick();
                    return true;
                }
                return false;
            }
        });
        // Restricts the keyboard to digits. Pasted text still goes through the watcher's length
        // check.
        this.codeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        this.codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                boolean enabled = true;
                // For example, a 4-digit code with an empty phone field leaves login disabled, and
                // a 3-digit code also leaves it disabled.
                if (!(editable.length() > 3 && PhoneLoginView.this.phoneInput.getText().length() > 0)) {
                    enabled = false;
                }
                PhoneLoginView.this.loginButton.setEnabled(enabled);
            }
        });
        this.sendCodeButton = (TextView) findViewById(ResourceHelper.getViewId(context, NativeBridge.decode(new byte[]{}, new byte[]{})));
        // The disabled colour is the current colour masked with 0x77FFFFFF. An opaque 0xFF alpha
        // becomes 0x77 (119) while RGB stays the same, so disabled text is faded.
        this.sendCodeButton.setTextColor(new ColorStateList(new int[][]{new int[]{android.R.attr.state_enabled}, new int[]{-android.R.attr.state_enabled}}, new int[]{this.sendCodeButton.getCurrentTextColor(), this.sendCodeButton.getCurrentTextColor() & 0x77FFFFFF}));
        this.loginButton = (TextView) findViewById(ResourceHelper.getViewId(context, NativeBridge.decode(new byte[]{}, new byte[]{})));
        this.loginButton.setBackground(createLoginButtonDrawable(getContext()));
        this.clearPhoneButton = findViewById(ResourceHelper.getViewId(context, NativeBridge.decode(new byte[]{}, new byte[]{})));
        this.accountCentreButton = findViewById(ResourceHelper.getViewId(context, NativeBridge.decode(new byte[]{}, new byte[]{})));
        this.accountLoginButton = findViewById(ResourceHelper.getViewId(context, NativeBridge.decode(new byte[]{}, new byte[]{})));
        this.accountLoginButton.setBackground(PrefsStore.getButtonBackground(context));
        this.quickRegisterButton = findViewById(ResourceHelper.getViewId(context, NativeBridge.decode(new byte[]{}, new byte[]{})));
        this.quickRegisterButton.setBackground(PrefsStore.getButtonBackground(context));
        this.agreeCheckBox = (CheckBox) findViewById(ResourceHelper.getViewId(context, NativeBridge.decode(new byte[]{}, new byte[]{})));
        // The agreement always starts unchecked, so the first gated action shows the agreement
        // dialog.
        this.agreeCheckBox.setChecked(false);
        this.recentAccountButton = findViewById(ResourceHelper.getViewId(context, NativeBridge.decode(new byte[]{}, new byte[]{})));
        // The null check keeps a single timer if initViews runs again.
        if (this.countDownTimer == null) {
            // 60500 ms with 1000 ms ticks means the first tick shows 60 (60499 / 1000 with integer
            // division) rather than 59, and the count then steps down toward zero.
            this.countDownTimer = new CountDownTimer(60500, 1000) {
                @Override
                public void onFinish() {
                    PhoneLoginView.this.canResend = true;
                    PhoneLoginView.this.sendCodeButton.setEnabled(true);
                    PhoneLoginView.this.sendCodeButton.setText(ResourceHelper.getString(PhoneLoginView.this.getContext(), NativeBridge.decode(new byte[]{}, new byte[]{})));
                }

                @Override
                public void onTick(long millisUntilFinished) {
                    PhoneLoginView.this.canResend = false;
                    // millisUntilFinished / 1000 is whole seconds left, with a decoded suffix
                    // appended.
                    PhoneLoginView.this.sendCodeButton.setText((millisUntilFinished / 1000) + NativeBridge.decode(new byte[]{}, new byte[]{}));
                }
            };
        }
    }

    /**
     * Passes a decoded value to BaseLoginView, which presumably uses it to choose this screen's
     * layout.
     */
    public PhoneLoginView(Context context) {
        super(context, NativeBridge.decode(new byte[]{}, new byte[]{}));
    }


    /**
     * Makes two phrases inside the protocol text clickable. Agreement index 0 is used for the
     * terms phrase and 1 for the privacy phrase. Each span is widened by one character on both
     * sides of the phrase.
     */
    private void setProtocolTips(TextView protocolTipsView) {
        String tips = protocolTipsView.getResources().getString(ResourceHelper.getStringId(protocolTipsView.getContext(), NativeBridge.decode(new byte[]{}, new byte[]{})));
        SpannableString spannableString = new SpannableString(tips);
        String termsOfUseText = protocolTipsView.getResources().getString(ResourceHelper.getStringId(protocolTipsView.getContext(), NativeBridge.decode(new byte[]{}, new byte[]{})));
        int indexOfTermsStart = tips.indexOf(termsOfUseText);
        // Flag 33 is SPAN_EXCLUSIVE_EXCLUSIVE, so text typed at either edge is not added to the
        // link.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                PhoneLoginView.this.presenter.showAgreement(0);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(ResourceHelper.getColor(PhoneLoginView.this.getContext(), NativeBridge.decode(new byte[]{}, new byte[]{})));
                // Setting bgColor to 0 removes any background behind the link text.
                ds.bgColor = 0;
            }
        }, indexOfTermsStart - 1, indexOfTermsStart + termsOfUseText.length() + 1, 33);

        String privacyPolicyText = protocolTipsView.getResources().getString(ResourceHelper.getStringId(protocolTipsView.getContext(), NativeBridge.decode(new byte[]{}, new byte[]{})));
        int indexOfPrivacyPolicyStart = tips.indexOf(privacyPolicyText);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                PhoneLoginView.this.presenter.showAgreement(1);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(ResourceHelper.getColor(PhoneLoginView.this.getContext(), NativeBridge.decode(new byte[]{}, new byte[]{})));
                ds.bgColor = 0;
            }
        }, indexOfPrivacyPolicyStart - 1, indexOfPrivacyPolicyStart + privacyPolicyText.length() + 1, 33);
        protocolTipsView.setText(spannableString);
        // LinkMovementMethod is needed for ClickableSpan.onClick to receive taps.
        protocolTipsView.setMovementMethod(LinkMovementMethod.getInstance());
        // A highlight colour of 0 stops a coloured flash on the tapped link.
        protocolTipsView.setHighlightColor(0);
    }

    public static GradientDrawable createRoundedDrawable(float cornerRadius, @ColorInt int backgroundColor) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(cornerRadius);
        gradientDrawable.setColor(backgroundColor);
        return gradientDrawable;
    }

    /**
     * Creates the dialog lazily and reuses it, so its confirm callback always refers to this
     * view's current pendingAction.
     */
    public AgreementDialog getAgreePolicyTipsDialog() {
        if (this.agreePolicyTipsDialog == null) {
            this.agreePolicyTipsDialog = new AgreementDialog(getContext(), new AgreementDialog.AgreementDialogCallback() {
                @Override
                public void onCancel() {
                }

                @Override
                public void onConfirm() {
                    // The box is checked before the saved click runs, so the replayed click passes
                    // the agreement gate instead of opening the dialog again.
                    if (PhoneLoginView.this.agreeCheckBox != null) {
                        PhoneLoginView.this.agreeCheckBox.setChecked(true);
                    }
                    if (PhoneLoginView.this.pendingAction != null) {
                        PhoneLoginView.this.pendingAction.run();
                        // The action is cleared after it runs, so a later confirm does not replay
                        // the same click a second time.
                        PhoneLoginView.this.pendingAction = null;
                    }
                }

                @Override
                public void onLinkClick(int type) {
                    PhoneLoginView.this.presenter.showAgreement(type);
                }
            });
        }
        return this.agreePolicyTipsDialog;
    }

    public void setPresenter(AccountApi presenter) {
        this.presenter = presenter;
    }

    /**
     * Casts to AccountApi, so any other type throws ClassCastException.
     */
    public void setPresenter(Object presenter) {
        setPresenter((AccountApi) presenter);
    }

    /**
     * CountDownTimer.cancel does not call onFinish, so canResend and the button text stay as the
     * last tick left them.
     */
    public void cancelCountDown() {
        if (this.countDownTimer != null) {
            this.countDownTimer.cancel();
        }
    }

    /**
     * Registers a single shared click handler on all seven buttons. The handler tells the buttons
     * apart by comparing the clicked view with each stored field.
     */
    @Override
    public void bindListeners() {
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Animation animation = PhoneLoginView.this.getAnimation();
                // Clicks are ignored while this view has an unfinished animation.
                if (animation == null || animation.hasEnded()) {
                    // A replay is stored for any click made while the box is unchecked, including
                    // the ungated buttons. Only the gated branches fall through to the dialog.
                    if (!PhoneLoginView.this.agreeCheckBox.isChecked()) {
                        // Replay this click once the user accepts the agreement
                        PhoneLoginView.this.pendingAction = new Runnable() {
                            @Override
                            public void run() {
                                view.performClick();
                            }
                        };
                    }

                    // Account centre and clear phone run without the agreement. The other five
                    // actions need the box checked, or they reach the dialog call at the end.
                    if (view == PhoneLoginView.this.accountCentreButton) {
                        PhoneLoginView.this.presenter.showAccountCentre();
                        return;
                    } else if (view == PhoneLoginView.this.accountLoginButton) {
                        if (PhoneLoginView.this.agreeCheckBox.isChecked()) {
                            PhoneLoginView.this.presenter.showAccountLogin();
                            return;
                        }
                    } else if (view == PhoneLoginView.this.quickRegisterButton) {
                        if (PhoneLoginView.this.agreeCheckBox.isChecked()) {
                            PhoneLoginView.this.presenter.quickRegister();
                            return;
                        }
                    } else if (view == PhoneLoginView.this.sendCodeButton) {
                        if (PhoneLoginView.this.agreeCheckBox.isChecked()) {
                            // Disabling the button before the request prevents duplicate sends
                            // while the request is pending.
                            PhoneLoginView.this.sendCodeButton.setEnabled(false);
                            PhoneLoginView.this.presenter.sendSmsCode(PhoneLoginView.this.phoneInput.getText().toString(), new Callback() {
                                @Override
                                public void callback(String response) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(response);
                                        // A status of 0, read with a default of -1 when the field
                                        // is missing, counts as success and starts the resend
                                        // countdown.
                                        if (jsonObject.optInt(NativeBridge.decode(new byte[]{}, new byte[]{}), -1) == 0) {
                                            PhoneLoginView.this.countDownTimer.start();
                                        } else {
                                            // Any other status is thrown, with the server's
                                            // message, so it takes the same path as JSON parse
                                            // errors.
                                            throw new RuntimeException(jsonObject.getString(NativeBridge.decode(new byte[]{}, new byte[]{})));
                                        }
                                    } catch (Exception ex) {
                                        // On failure the button is re-enabled so the user can
                                        // retry, and the exception message is shown in a toast.
                                        PhoneLoginView.this.sendCodeButton.setEnabled(true);
                                        ToastUtil.mctoast(PhoneLoginView.this.getContext(), ex.getMessage(), 0L);
                                    }
                                }
                            });
                            return;
                        }
                    } else if (view != PhoneLoginView.this.loginButton) {
                        if (view == PhoneLoginView.this.clearPhoneButton) {
                            PhoneLoginView.this.phoneInput.setText("");
                            return;
                        } else if (view != PhoneLoginView.this.recentAccountButton) {
                            // Clicks from any view that is not listed here do nothing.
                            return;
                        } else {
                            if (PhoneLoginView.this.agreeCheckBox.isChecked()) {
                                PhoneLoginView.this.presenter.showRecentAccount();
                                return;
                            }
                        }
                    } else if (PhoneLoginView.this.agreeCheckBox.isChecked()) {
                        PhoneLoginView.this.presenter.loginByPhone(PhoneLoginView.this.phoneInput.getText().toString(), PhoneLoginView.this.codeInput.getText().toString());
                        return;
                    }
                    // Reached only when a gated button was clicked with the box unchecked. The
                    // replay saved above runs if the user confirms.
                    PhoneLoginView.this.getAgreePolicyTipsDialog().show();
                    return;
                }
            }
        };
        this.accountCentreButton.setOnClickListener(clickListener);
        this.accountLoginButton.setOnClickListener(clickListener);
        this.quickRegisterButton.setOnClickListener(clickListener);
        this.loginButton.setOnClickListener(clickListener);
        this.recentAccountButton.setOnClickListener(clickListener);
        this.sendCodeButton.setOnClickListener(clickListener);
        this.clearPhoneButton.setOnClickListener(clickListener);
    }

    /**
     * The null check makes this safe to call before initViews. INVISIBLE keeps the button's space
     * in the layout.
     */
    public void setRecentAccountVisible(boolean visible) {
        if (this.recentAccountButton != null) {
            this.recentAccountButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
