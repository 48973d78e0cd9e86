package com.fenterex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.fenterex.lib.CoreData;
import com.fenterex.lib.http.Callback;
import com.fenterex.lib.http.HttpHelper;
import com.fenterex.lib.http.HttpManager;
import com.fenterex.lib.model.ReferResolver;
import com.fenterex.lib.moudle.login.view.LoginRegisterActivity;
import com.fenterex.lib.utils.ToastUtil;
import com.fenterex.lib.views.activitys.LSBindInfoActivity;
import com.fenterex.lib.views.weidgets.TipDialog;
import com.melviria.NativeBridge;

import java.util.HashMap;

/**
 * The ways to log in, and the end of a login. A request made from the login screen (activity given) shows the
 * loading dialog, closes the screen on success and leaves it open on failure; one made without it opens the
 * login screen on failure.
 */
public class LoginManager {
    // The request's keys are hidden with the SDK's other strings.
    private static final String KEY_ACCOUNT = NativeBridge.decode(new byte[]{}, new byte[]{});
    private static final String KEY_PHONE = NativeBridge.decode(new byte[]{}, new byte[]{});
    private static final String KEY_SMS_CODE = NativeBridge.decode(new byte[]{}, new byte[]{});
    private static final String KEY_LOGIN_DATA = NativeBridge.decode(new byte[]{}, new byte[]{});
    private static final String KEY_TOKEN = NativeBridge.decode(new byte[]{}, new byte[]{});

    private static LoginManager instance;
    private TipDialog messageDialog;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        if (instance == null) {
            synchronized (LoginManager.class) {
                if (instance == null) {
                    instance = new LoginManager();
                }
            }
        }
        return instance;
    }

    /** Account + password login. */
    public void login(final Context context, final String account, final String password, @Nullable final LoginRegisterActivity activity) {
        HttpHelper.getInstance().postCode(context, account, password, activity != null, new Callback() {
            @Override
            public void callback(String result) {
                if (UserLoginHelper.loginFromResponse(context, result, account, password, true)) {
                    finishLogin(context, activity);
                    return;
                }
                PrefsStore.setAutoLogin(context, false);
                ToastUtil.toast(context, UserLoginHelper.message(result));
                if (activity == null) {
                    PrefsStore.openLoginPage(context, 1);
                }
            }
        });
    }

    /** Registers the given random account; from the login screen the registration-success page follows. */
    public void quickLogin(final Context context, final String randomAccount, @Nullable final LoginRegisterActivity activity) {
        HashMap<String, String> params = new HashMap<>();
        params.put(KEY_ACCOUNT, randomAccount);
        HttpManager.getInstance().postMap(context, HttpHelper.rootUrl(), params, new Callback() {
            @Override
            public void callback(String result) {
                if (UserLoginHelper.loginFromResponse(context, result, randomAccount, "", true)) {
                    if (activity != null) {
                        activity.showPage(3, 1);
                    } else {
                        finishLogin(context, null);
                    }
                    return;
                }
                ToastUtil.toast(context, UserLoginHelper.message(result));
                if (activity == null) {
                    PrefsStore.openLoginPage(context, 4);
                }
            }
        }, activity != null, false);
    }

    /** Phone + SMS code login from the login screen; the callback gets every reply (it reports failures). */
    public void loginByPhone(final LoginRegisterActivity activity, final String phone, String smsCode, final Callback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put(KEY_PHONE, phone);
        params.put(KEY_SMS_CODE, smsCode);
        HttpManager.getInstance().postMap(activity, HttpHelper.rootUrl(), params, new Callback() {
            @Override
            public void callback(String result) {
                if (UserLoginHelper.loginFromResponse(activity, result, phone, "", true)) {
                    finishLogin(activity, activity);
                }
                callback.callback(result);
            }
        }, true, false);
    }

    /** Login with what a partner (channel) login handed over; the game hears of a failure. */
    public void loginByAccount(final Context context, String loginData, @Nullable String token, @Nullable final Callback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put(KEY_LOGIN_DATA, loginData);
        params.put(KEY_TOKEN, token);
        HttpManager.getInstance().postMap(context, HttpHelper.rootUrl(), params, new Callback() {
            @Override
            public void callback(String result) {
                if (UserLoginHelper.loginFromResponse(context, result, "", "", false)) {
                    finishLogin(context, null);
                } else {
                    CoreData.getInstance().getListener().login(-1, UserLoginHelper.message(result));
                }
                if (callback != null) {
                    callback.callback(result);
                }
            }
        }, false, false);
    }

    /** Shows the "logging in as ..." banner, which logs in with the saved account after a moment. */
    public void showMessageDialog(Context context, String account, String password) {
        cancelTimers();
        messageDialog = new TipDialog(context).setPhone(account).setCode(password);
        messageDialog.show();
    }

    /** Stops a banner login that has not started yet. */
    public void cancelTimers() {
        if (messageDialog != null) {
            messageDialog.dismiss();
            messageDialog = null;
        }
    }

    /** The last step of a login: the game hears of the session's user. */
    public void checkLogin() {
        AccountInfo user = CoreData.getInstance().getUser();
        if (user == null) {
            CoreData.getInstance().getListener().login(-1, "");
        } else {
            CoreData.getInstance().getListener().login(0, user.getUid());
        }
    }

    /** Closes the login screen, then asks for the bindings the reply asked for, or ends the login. */
    private void finishLogin(Context context, @Nullable LoginRegisterActivity activity) {
        if (activity != null) {
            activity.finish();
        }
        if (ReferResolver.bindPhoneNeeded || ReferResolver.realNameNeeded || ReferResolver.bindEither) {
            Intent intent = LSBindInfoActivity.newIntent(context, true);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } else {
            checkLogin();
        }
    }
}
