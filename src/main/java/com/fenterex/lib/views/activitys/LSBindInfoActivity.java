/*
 * Runs the account-binding screen, which asks the signed-in user to bind a phone number, finish
 * real-name verification, or both, as set by the static flags in ReferResolver. onCreate may first
 * let the user pick one task in a dialog, and then initViews shows the first pane, wires only the
 * widgets that pane set needs, and builds a step indicator. Every click goes through onClick,
 * which hands phone, code and identity input to AccountBinder; on success it clears the matching
 * flags and either moves on with switchPane or calls AccountBinder.finish. A 60-second countdown
 * gates code resends, and onDestroy reports to the login side when the screen was opened from
 * login.
 */
package com.fenterex.lib.views.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenterex.lib.CoreData;
import com.fenterex.lib.model.ReferResolver;
import com.fenterex.lib.utils.DeviceInfoUtils;
import com.fenterex.lib.utils.ResourceHelper;
import com.fenterex.lib.utils.StateHolder;
import com.fenterex.lib.utils.ToastUtil;
import com.fenterex.lib.views.weidgets.CodeEditView;
import com.fenterex.lib.views.weidgets.ProgressWebView;
import com.fenterex.LoginManager;
import com.fenterex.AccountInfo;
import com.fenterex.AccountBinder;
import com.fenterex.StepIndicator;
import com.melviria.NativeBridge;

import java.util.Locale;

public class LSBindInfoActivity extends Activity implements View.OnClickListener {

    private EditText nameEdit;
    private Button bindPhoneButton;
    private TextView phoneText;
    /**
     * Created once in initButtons and never set back to null, so a non-null value only means the
     * phone widgets were wired, not that a countdown is running.
     */
    private CountDownTimer countDownTimer;
    /**
     * Phone number the last code was sent to. It is set only when sendBindCode succeeds, and it is
     * what the resend link and the success broadcast use.
     */
    private String boundPhone;
    private AccountBinder accountBinder;
    private CodeEditView codeEditView;
    private Button submitButton;
    private TextView countdownView;
    private EditText idCardEdit;
    private EditText phoneEdit;
    private LinearLayout phonePane;
    private LinearLayout codePane;
    private LinearLayout realNamePane;
    private View backView;
    private TextView accountText;
    private TextView switchLink;
    private TranslateAnimation inAnimation;
    private boolean fromLogin;
    private TextView messageView;
    private TranslateAnimation outAnimation;
    /**
     * Animation played on tipsContainer each time input or a server call is rejected; one instance
     * is shared by every failure path.
     */
    private final StateHolder shakeAnimation = new StateHolder();
    private RelativeLayout tipsContainer;
    private StepIndicator tipsView;
    private Button sendCodeButton;
    /**
     * Set only by the finish() override, so onDestroy can tell an explicit finish from a destroy
     * that did not go through finish().
     */
    private boolean finishing;

    /**
     * Adds a StepIndicator with one label per step below a header view, with 27dp side margins and
     * a 14dp top margin. Each margin is converted to pixels and truncated by the int cast: at
     * density 2.0, 27dp becomes 54px and 14dp becomes 28px. It must run after tipsContainer is
     * looked up in initViews.
     */
    private void showTips(String... strArr) {
        this.tipsView = new StepIndicator(this, strArr);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.BELOW, ResourceHelper.getViewId(this, NativeBridge.decode(new byte[]{}, new byte[]{})));
        layoutParams.setMargins((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 27.0f, getResources().getDisplayMetrics()), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14.0f, getResources().getDisplayMetrics()), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 27.0f, getResources().getDisplayMetrics()), 0);
        this.tipsContainer.addView(this.tipsView, layoutParams);
    }

    @Override
    public void onClick(View view) {
        // Ignores every click while the step indicator is animating, so a pane switch cannot start
        // again before the last one has settled.
        if (this.tipsView != null && this.tipsView.isAnimating()) {
            return;
        }
        int secondsLeft;
        if (view == this.sendCodeButton) {
            final String phone = this.phoneEdit.getText().toString();
            // Reads the seconds left from the countdown label instead of from the timer. The last
            // character is dropped before parsing, so a label of digits plus a one-character
            // suffix yields those digits. Any other label, including an empty one, throws; the
            // exception is caught and counts as zero.
            if (this.countDownTimer != null) {
                // seconds left on the running countdown, read from its label
                String label = this.countdownView.getText().toString();
                try {
                    secondsLeft = Integer.parseInt(label.substring(0, label.length() - 1));
                } catch (Exception e) {
                    e.printStackTrace();
                    secondsLeft = 0;
                }
            } else {
                secondsLeft = 0;
            }
            // While a countdown is still running, a code is never re-sent. If the number is
            // unchanged, the user goes straight back to the code pane. If the number differs, a
            // toast reports the seconds left and the input shakes.
            if (secondsLeft > 0) {
                if (phone.equals(this.boundPhone)) {
                    switchPane(this.phonePane, this.codePane, ReferResolver.bindPhoneForced);
                } else {
                    ToastUtil.toast(this, NativeBridge.decode(new byte[]{}, new byte[]{}) + secondsLeft + NativeBridge.decode(new byte[]{}, new byte[]{}));
                    this.tipsContainer.startAnimation(this.shakeAnimation);
                }
            } else if (TextUtils.isEmpty(phone)) {
                ToastUtil.toast(this, ResourceHelper.getString(this, NativeBridge.decode(new byte[]{}, new byte[]{})));
                this.tipsContainer.startAnimation(this.shakeAnimation);
            } else {
                // Only a successful send moves to the code pane, records boundPhone, fills
                // phoneText with it, disables the resend link and starts the countdown. A failure
                // shows the server message and stays on the phone pane.
                this.accountBinder.sendBindCode(phone, new AccountBinder.BindListener() {

                    @Override
                    public void onSuccess() {
                        LSBindInfoActivity.this.switchPane(LSBindInfoActivity.this.phonePane, LSBindInfoActivity.this.codePane, ReferResolver.bindPhoneForced);
                        // Focus must be made possible before requestFocus, otherwise the code
                        // field would not take focus after its pane becomes visible.
                        LSBindInfoActivity.this.codeEditView.getEditText().setFocusable(true);
                        LSBindInfoActivity.this.codeEditView.getEditText().setFocusableInTouchMode(true);
                        LSBindInfoActivity.this.codeEditView.getEditText().requestFocus();
                        LSBindInfoActivity.this.boundPhone = phone;
                        LSBindInfoActivity.this.phoneText.setText(String.format(Locale.CHINA, LSBindInfoActivity.this.getString(ResourceHelper.getStringId(LSBindInfoActivity.this, NativeBridge.decode(new byte[]{}, new byte[]{}))), LSBindInfoActivity.this.boundPhone));
                        LSBindInfoActivity.this.countdownView.setEnabled(false);
                        LSBindInfoActivity.this.countdownView.setTextColor(ResourceHelper.getColor(LSBindInfoActivity.this, NativeBridge.decode(new byte[]{}, new byte[]{})));
                        LSBindInfoActivity.this.countDownTimer.start();
                    }

                    @Override
                    public void onFailure(String message) {
                        LSBindInfoActivity.this.messageView.setText(message);
                        LSBindInfoActivity.this.tipsContainer.startAnimation(LSBindInfoActivity.this.shakeAnimation);
                    }
                });
                return;
            }
        } else if (view == this.bindPhoneButton) {
            // Binds the number currently in phoneEdit with the entered code. The success
            // broadcast, however, sends boundPhone, the number the code was sent to.
            this.accountBinder.bindPhone(this.phoneEdit.getText().toString(), this.codeEditView.getText(), new AccountBinder.BindListener() {

                @Override
                public void onSuccess() {
                    ProgressWebView.sendMessageBroadcast(LSBindInfoActivity.this, LSBindInfoActivity.this.boundPhone);
                    // Clears all three phone flags first, so that onBackPressed and later screens
                    // no longer treat phone binding as pending or forced.
                    ReferResolver.bindPhoneNeeded = false;
                    ReferResolver.bindPhoneForced = false;
                    ReferResolver.bindEither = false;
                    // When real-name verification is also pending, the flow moves on to that pane,
                    // keeping its own forced flag for the back button. Otherwise binding is
                    // complete and AccountBinder.finish ends the flow.
                    if (ReferResolver.realNameNeeded) {
                        LSBindInfoActivity.this.switchPane(LSBindInfoActivity.this.codePane, LSBindInfoActivity.this.realNamePane, ReferResolver.realNameForced);
                        LSBindInfoActivity.this.nameEdit.setFocusable(true);
                        LSBindInfoActivity.this.nameEdit.setFocusableInTouchMode(true);
                        LSBindInfoActivity.this.nameEdit.requestFocus();
                        return;
                    }
                    LSBindInfoActivity.this.accountBinder.finish();
                }

                @Override
                public void onFailure(String message) {
                    // Empties the code boxes on failure so that the user re-enters all digits;
                    // through the input callback this also disables the bind button again.
                    LSBindInfoActivity.this.codeEditView.clear();
                    LSBindInfoActivity.this.tipsContainer.startAnimation(LSBindInfoActivity.this.shakeAnimation);
                    LSBindInfoActivity.this.messageView.setText(message);
                }
            });
        } else if (view == this.submitButton) {
            final String name = this.nameEdit.getText().toString();
            final String idCard = this.idCardEdit.getText().toString();
            // Sends the name and ID exactly as typed. The submit button is enabled only when both
            // are non-empty, so neither is blank here.
            this.accountBinder.bindIdCard(name, idCard, new AccountBinder.BindListener() {

                @Override
                public void onSuccess() {
                    ProgressWebView.sendDataBroadcast(LSBindInfoActivity.this, idCard, name);
                    ReferResolver.realNameNeeded = false;
                    ReferResolver.realNameForced = false;
                    ReferResolver.bindEither = false;
                    // This mirrors the phone branch: after real-name success the phone pane
                    // follows if a phone binding is still pending. Otherwise the flow ends.
                    if (ReferResolver.bindPhoneNeeded) {
                        LSBindInfoActivity.this.switchPane(LSBindInfoActivity.this.realNamePane, LSBindInfoActivity.this.phonePane, ReferResolver.bindPhoneForced);
                    } else {
                        LSBindInfoActivity.this.accountBinder.finish();
                    }
                }

                @Override
                public void onFailure(String message) {
                    LSBindInfoActivity.this.messageView.setText(message);
                    LSBindInfoActivity.this.tipsContainer.startAnimation(LSBindInfoActivity.this.shakeAnimation);
                }
            });
        } else if (view == this.backView) {
            onBackPressed();
        } else if (view == this.switchLink) {
            // Goes back from the code pane to the phone pane. It clears the code, slides the phone
            // pane in from the left and steps the indicator back, which reverses what switchPane
            // does.
            this.codeEditView.clear();
            this.codePane.setVisibility(View.GONE);
            this.phonePane.setVisibility(View.VISIBLE);
            if (this.inAnimation == null) {
                // Built lazily on first use because the reference view's width is only known after
                // layout. A start of minus that width means the pane slides in from the left edge.
                this.inAnimation = new TranslateAnimation(-findViewById(ResourceHelper.getViewId(this, NativeBridge.decode(new byte[]{}, new byte[]{}))).getWidth(), 0.0f, 0.0f, 0.0f);
                this.inAnimation.setDuration(200);
            }
            this.phonePane.startAnimation(this.inAnimation);
            if (this.tipsView != null) {
                this.tipsView.previousStep();
            }
            this.messageView.setText("");
            this.phoneEdit.setFocusable(true);
            this.phoneEdit.setFocusableInTouchMode(true);
            this.phoneEdit.requestFocus();
        } else if (view == this.countdownView) {
            // Disabled before the request so that taps cannot send twice. Only a failure enables
            // it again; on success the running countdown keeps it disabled until onFinish.
            this.countdownView.setEnabled(false);
            // Resends to boundPhone rather than to the current text in phoneEdit, so the code goes
            // to the number shown on the code pane.
            this.accountBinder.sendBindCode(this.boundPhone, new AccountBinder.BindListener() {

                @Override
                public void onSuccess() {
                    LSBindInfoActivity.this.countdownView.setTextColor(ResourceHelper.getColor(LSBindInfoActivity.this, NativeBridge.decode(new byte[]{}, new byte[]{})));
                    LSBindInfoActivity.this.countDownTimer.start();
                }

                @Override
                public void onFailure(String message) {
                    LSBindInfoActivity.this.countdownView.setEnabled(true);
                    LSBindInfoActivity.this.messageView.setText(message);
                }
            });
        }
    }

    /**
     * Wires the real-name pane. It is called only when real-name verification is needed, so
     * nameEdit, idCardEdit and submitButton stay null otherwise.
     */
    private void initInputs() {
        TextView textView = findViewById(ResourceHelper.getViewId(this, NativeBridge.decode(new byte[]{}, new byte[]{})));
        String html = ResourceHelper.getString(this, NativeBridge.decode(new byte[]{}, new byte[]{}));
        // FROM_HTML_MODE_LEGACY needs API 24. Older devices use the one-argument fromHtml, which
        // parses in the same legacy way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            textView.setText(Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY));
        } else {
            textView.setText(Html.fromHtml(html));
        }
        this.submitButton = findViewById(ResourceHelper.getViewId(this, NativeBridge.decode(new byte[]{}, new byte[]{})));
        this.submitButton.setOnClickListener(this);
        this.nameEdit = findViewById(ResourceHelper.getViewId(this, NativeBridge.decode(new byte[]{}, new byte[]{})));
        this.nameEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Submit is enabled only while both the name and the ID are non-empty. The
                // background is swapped only when the enabled state actually changes, so typing a
                // letter does not reload the drawable each time.
                if (editable.length() <= 0 || LSBindInfoActivity.this.idCardEdit.getText().length() <= 0) {
                    if (LSBindInfoActivity.this.submitButton.isEnabled()) {
                        LSBindInfoActivity.this.submitButton.setBackgroundResource(ResourceHelper.getDrawableId(LSBindInfoActivity.this, NativeBridge.decode(new byte[]{}, new byte[]{})));
                        LSBindInfoActivity.this.submitButton.setEnabled(false);
                    }
                } else if (!LSBindInfoActivity.this.submitButton.isEnabled()) {
                    LSBindInfoActivity.this.submitButton.setBackgroundResource(ResourceHelper.getDrawableId(LSBindInfoActivity.this, NativeBridge.decode(new byte[]{}, new byte[]{})));
                    LSBindInfoActivity.this.submitButton.setEnabled(true);
                }
            }
        });
        this.idCardEdit = findViewById(ResourceHelper.getViewId(this, NativeBridge.decode(new byte[]{}, new byte[]{})));
        // Limits the ID field to the characters listed in a string resource; any key outside that
        // set is rejected while typing.
        this.idCardEdit.setKeyListener(DigitsKeyListener.getInstance(ResourceHelper.getString(this, NativeBridge.decode(new byte[]{}, new byte[]{}))));
        this.idCardEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Done on the keyboard submits only when the button is already enabled. Returning
                // false lets the default editor action handle the other cases.
                if (actionId != EditorInfo.IME_ACTION_DONE || !LSBindInfoActivity.this.submitButton.isEnabled()) {
                    return false;
                }
                LSBindInfoActivity.this.submitButton.performClick();
                return true;
            }
        });
        this.idCardEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // This is the same rule as the name watcher, checked from the other field, so it
                // holds no matter which field the user edits last.
                if (editable.length() <= 0 || LSBindInfoActivity.this.nameEdit.getText().length() <= 0) {
                    if (LSBindInfoActivity.this.submitButton.isEnabled()) {
                        LSBindInfoActivity.this.submitButton.setBackgroundResource(ResourceHelper.getDrawableId(LSBindInfoActivity.this, NativeBridge.decode(new byte[]{}, new byte[]{})));
                        LSBindInfoActivity.this.submitButton.setEnabled(false);
                    }
                } else if (!LSBindInfoActivity.this.submitButton.isEnabled()) {
                    LSBindInfoActivity.this.submitButton.setBackgroundResource(ResourceHelper.getDrawableId(LSBindInfoActivity.this, NativeBridge.decode(new byte[]{}, new byte[]{})));
                    LSBindInfoActivity.this.submitButton.setEnabled(true);
                }
            }
        });
    }

    /**
     * Wires the phone and code panes and creates the countdown. It is called only when phone
     * binding is needed, so these fields stay null otherwise.
     */
    private void initButtons() {
        this.sendCodeButton = findViewById(ResourceHelper.getViewId(this, NativeBridge.decode(new byte[]{}, new byte[]{})));
        this.sendCodeButton.setOnClickListener(this);
        this.bindPhoneButton = findViewById(ResourceHelper.getViewId(this, NativeBridge.decode(new byte[]{}, new byte[]{})));
        this.bindPhoneButton.setOnClickListener(this);
        this.phoneText = findViewById(ResourceHelper.getViewId(this, NativeBridge.decode(new byte[]{}, new byte[]{})));
        this.switchLink = findViewById(ResourceHelper.getViewId(this, NativeBridge.decode(new byte[]{}, new byte[]{})));
        this.switchLink.setOnClickListener(this);
        this.phoneEdit = findViewById(ResourceHelper.getViewId(this, NativeBridge.decode(new byte[]{}, new byte[]{})));
        this.phoneEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // The keyboard's Next action on the phone field sends the code, but only once the
                // send button has been enabled by the length check below.
                if (actionId != EditorInfo.IME_ACTION_NEXT || !LSBindInfoActivity.this.sendCodeButton.isEnabled()) {
                    return false;
                }
                LSBindInfoActivity.this.sendCodeButton.performClick();
                return true;
            }
        });
        this.countdownView = findViewById(ResourceHelper.getViewId(this, NativeBridge.decode(new byte[]{}, new byte[]{})));
        this.countdownView.setOnClickListener(this);
        // Runs for 60500 ms, ticking every 1000 ms. The first tick arrives with about 60500 ms
        // left, and integer division shows 60 rather than 59. The extra half second keeps the full
        // minute visible despite scheduling delay.
        this.countDownTimer = new CountDownTimer(60500, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Disables the link again on the first tick in case it was enabled, so it cannot
                // be tapped while the count is shown.
                if (LSBindInfoActivity.this.countdownView.isEnabled()) {
                    LSBindInfoActivity.this.countdownView.setEnabled(false);
                    LSBindInfoActivity.this.countdownView.setTextColor(ResourceHelper.getColor(LSBindInfoActivity.this, NativeBridge.decode(new byte[]{}, new byte[]{})));
                }
                LSBindInfoActivity.this.countdownView.setText((millisUntilFinished / 1000) + NativeBridge.decode(new byte[]{}, new byte[]{}));
            }

            @Override
            public void onFinish() {
                // When the count ends, the link is enabled again and shows resend text. The label
                // no longer parses as a number, so onClick then reads zero seconds left.
                LSBindInfoActivity.this.countdownView.setEnabled(true);
                LSBindInfoActivity.this.countdownView.setText(ResourceHelper.getString(LSBindInfoActivity.this, NativeBridge.decode(new byte[]{}, new byte[]{})));
                LSBindInfoActivity.this.countdownView.setTextColor(ResourceHelper.getColor(LSBindInfoActivity.this, NativeBridge.decode(new byte[]{}, new byte[]{})));
            }
        };
        this.phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Send-code is enabled only when the phone field holds exactly 11 characters.
                // Shorter or longer input, including an empty field, keeps the button disabled.
                if (editable.length() != 11) {
                    if (LSBindInfoActivity.this.sendCodeButton.isEnabled()) {
                        LSBindInfoActivity.this.sendCodeButton.setBackgroundResource(ResourceHelper.getDrawableId(LSBindInfoActivity.this, NativeBridge.decode(new byte[]{}, new byte[]{})));
                        LSBindInfoActivity.this.sendCodeButton.setEnabled(false);
                    }
                } else if (!LSBindInfoActivity.this.sendCodeButton.isEnabled()) {
                    LSBindInfoActivity.this.sendCodeButton.setBackgroundResource(ResourceHelper.getDrawableId(LSBindInfoActivity.this, NativeBridge.decode(new byte[]{}, new byte[]{})));
                    LSBindInfoActivity.this.sendCodeButton.setEnabled(true);
                }
            }
        });
        this.codeEditView = findViewById(ResourceHelper.getViewId(this, NativeBridge.decode(new byte[]{}, new byte[]{})));
        // Combines two flags: no full-screen extract editor in landscape, and a Done action key
        // that the listener below handles.
        this.codeEditView.getEditText().setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
        this.codeEditView.getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_DONE && LSBindInfoActivity.this.bindPhoneButton.isEnabled()) {
                    LSBindInfoActivity.this.bindPhoneButton.performClick();
                    return true;
                }
                return false;
            }
        });
        this.codeEditView.setOnInputEndCallBack(new CodeEditView.InputCallback() {
            @Override
            public void onInputChanged(String content) {
                // Bind is enabled only when exactly four code characters are entered. Every other
                // length sets the disabled background and disables the button.
                if (content.length() == 4) {
                    LSBindInfoActivity.this.bindPhoneButton.setBackgroundResource(ResourceHelper.getDrawableId(LSBindInfoActivity.this, NativeBridge.decode(new byte[]{}, new byte[]{})));
                    LSBindInfoActivity.this.bindPhoneButton.setEnabled(true);
                    return;
                }
                LSBindInfoActivity.this.bindPhoneButton.setBackgroundResource(ResourceHelper.getDrawableId(LSBindInfoActivity.this, NativeBridge.decode(new byte[]{}, new byte[]{})));
                LSBindInfoActivity.this.bindPhoneButton.setEnabled(false);
            }

            @Override
            public void onInputComplete(String s) {
            }
        });
    }

    /**
     * Builds the launch intent. The fromLogin flag goes into an extra that onCreate reads back,
     * with false as the default, and it decides what onDestroy reports.
     */
    public static Intent newIntent(Context packageContext, boolean fromLogin) {
        Intent intent = new Intent(packageContext, LSBindInfoActivity.class);
        intent.putExtra(NativeBridge.decode(new byte[]{}, new byte[]{}), fromLogin);
        return intent;
    }

    /**
     * Moves forward one step: it hides one pane, shows the next, and shows the back view unless
     * the new step is forced. The shown pane slides in from the right, the step indicator advances
     * and the old message is cleared.
     */
    private void switchPane(View paneToHide, View paneToShow, boolean hideBack) {
        paneToHide.setVisibility(View.GONE);
        paneToShow.setVisibility(View.VISIBLE);
        this.backView.setVisibility(hideBack ? View.INVISIBLE : View.VISIBLE);
        if (this.outAnimation == null) {
            // Created lazily and then reused. Its start is the full width of the reference view,
            // so the pane enters from the right edge.
            this.outAnimation = new TranslateAnimation(findViewById(ResourceHelper.getViewId(this, NativeBridge.decode(new byte[]{}, new byte[]{}))).getWidth(), 0.0f, 0.0f, 0.0f);
            this.outAnimation.setDuration(200);
        }
        paneToShow.startAnimation(this.outAnimation);
        if (this.tipsView != null) {
            this.tipsView.nextStep();
        }
        this.messageView.setText("");
    }

    private void initViews() {
        setContentView(ResourceHelper.getLayoutId(this, NativeBridge.decode(new byte[]{}, new byte[]{})));
        // A touch outside the window will not close the screen, so leaving only goes through back
        // handling or AccountBinder.
        setFinishOnTouchOutside(false);
        this.phonePane = findViewById(ResourceHelper.getViewId(this, NativeBridge.decode(new byte[]{}, new byte[]{})));
        this.codePane = findViewById(ResourceHelper.getViewId(this, NativeBridge.decode(new byte[]{}, new byte[]{})));
        this.realNamePane = findViewById(ResourceHelper.getViewId(this, NativeBridge.decode(new byte[]{}, new byte[]{})));
        this.accountText = findViewById(ResourceHelper.getViewId(this, NativeBridge.decode(new byte[]{}, new byte[]{})));
        // The account line stays unset when there is no current user.
        AccountInfo user = CoreData.getInstance().getUser();
        if (user != null) {
            this.accountText.setText(user.getAccount());
        }
        this.backView = findViewById(ResourceHelper.getViewId(this, NativeBridge.decode(new byte[]{}, new byte[]{})));
        this.backView.setOnClickListener(this);
        this.tipsContainer = findViewById(ResourceHelper.getViewId(this, NativeBridge.decode(new byte[]{}, new byte[]{})));
        this.messageView = findViewById(ResourceHelper.getViewId(this, NativeBridge.decode(new byte[]{}, new byte[]{})));
        // When both tasks are pending, both widget sets are wired. A forced phone binding comes
        // first, even if real-name is also forced; otherwise a forced real-name comes first. With
        // neither forced, phone comes first and the back view is shown. The step labels follow the
        // same order as the panes.
        if (ReferResolver.bindPhoneNeeded && ReferResolver.realNameNeeded) {
            initButtons();
            initInputs();
            String phoneStep = getString(ResourceHelper.getStringId(this, NativeBridge.decode(new byte[]{}, new byte[]{})));
            String codeStep = getString(ResourceHelper.getStringId(this, NativeBridge.decode(new byte[]{}, new byte[]{})));
            String realNameStep = getString(ResourceHelper.getStringId(this, NativeBridge.decode(new byte[]{}, new byte[]{})));
            if (ReferResolver.bindPhoneForced) {
                this.phonePane.setVisibility(View.VISIBLE);
                this.backView.setVisibility(View.INVISIBLE);
                showTips(phoneStep, codeStep, realNameStep);
                return;
            } else if (ReferResolver.realNameForced) {
                this.realNamePane.setVisibility(View.VISIBLE);
                this.backView.setVisibility(View.INVISIBLE);
                showTips(realNameStep, phoneStep, codeStep);
                return;
            } else {
                this.phonePane.setVisibility(View.VISIBLE);
                this.backView.setVisibility(View.VISIBLE);
                showTips(phoneStep, codeStep, realNameStep);
                return;
            }
        } else if (ReferResolver.bindPhoneNeeded) {
            this.phonePane.setVisibility(View.VISIBLE);
            initButtons();
            showTips(new String[] { getString(ResourceHelper.getStringId(this, NativeBridge.decode(new byte[]{}, new byte[]{}))), getString(ResourceHelper.getStringId(this, NativeBridge.decode(new byte[]{}, new byte[]{}))) });
            if (ReferResolver.bindPhoneForced) {
                this.backView.setVisibility(View.INVISIBLE);
                return;
            } else {
                this.backView.setVisibility(View.VISIBLE);
                return;
            }
        } else if (ReferResolver.realNameNeeded) {
            this.realNamePane.setVisibility(View.VISIBLE);
            initInputs();
            if (ReferResolver.realNameForced) {
                this.backView.setVisibility(View.INVISIBLE);
                return;
            } else {
                this.backView.setVisibility(View.VISIBLE);
                return;
            }
        } else {
            // With no flag set, no pane is made visible.
            return;
        }
    }

    @Override
    public void finish() {
        this.finishing = true;
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // isShown is true only when the view and all its ancestors are visible, so this tests
        // which pane the user is on now.
        boolean bindingPhone = this.phonePane.isShown() || this.codePane.isShown();
        // On a forced step, back only shows a toast and the screen stays. Otherwise the default
        // handling closes it through finish().
        if (bindingPhone && ReferResolver.bindPhoneForced) {
            ToastUtil.toast(this, ResourceHelper.getString(this, NativeBridge.decode(new byte[]{}, new byte[]{})));
        } else if (this.realNamePane.isShown() && ReferResolver.realNameForced) {
            ToastUtil.toast(this, ResourceHelper.getString(this, NativeBridge.decode(new byte[]{}, new byte[]{})));
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the current keyboard state when the window opens instead of forcing it open or
        // closed.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        this.accountBinder = new AccountBinder(this);
        this.fromLogin = getIntent().getBooleanExtra(NativeBridge.decode(new byte[]{}, new byte[]{}), false);
        // When either task alone is enough, a non-cancellable dialog makes the user choose. The
        // positive button sets up real-name only and the negative button sets up phone only.
        // initViews runs only after a choice, so no pane exists until then.
        if (ReferResolver.bindEither) {
            new AlertDialog.Builder(this).setMessage(ResourceHelper.getString(this, NativeBridge.decode(new byte[]{}, new byte[]{}))).setCancelable(false).setPositiveButton(NativeBridge.decode(new byte[]{}, new byte[]{}), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    ReferResolver.bindPhoneNeeded = false;
                    ReferResolver.realNameNeeded = true;
                    LSBindInfoActivity.this.initViews();
                }
            }).setNegativeButton(NativeBridge.decode(new byte[]{}, new byte[]{}), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    ReferResolver.bindPhoneNeeded = true;
                    ReferResolver.realNameNeeded = false;
                    LSBindInfoActivity.this.initViews();
                }
            }).show();
        } else {
            initViews();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the countdown so that its callbacks stop touching views after the screen is
        // gone.
        if (this.countDownTimer != null) {
            this.countDownTimer.cancel();
        }
        // Screens not opened from login report nothing more.
        if (!this.fromLogin) {
            return;
        }
        ActivityInfo mainActivityInfo = DeviceInfoUtils.getMainActivityInfo(this);
        // Reports a login result of -1 only when the screen was destroyed without finish() and the
        // main activity uses singleTask launch mode. Every other close from login goes to
        // LoginManager.checkLogin.
        if (!finishing && mainActivityInfo != null && mainActivityInfo.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK) {
            CoreData.getInstance().getListener().login(-1, NativeBridge.decode(new byte[]{}, new byte[]{}));
        } else {
            LoginManager.getInstance().checkLogin();
        }
    }
}
