/*
 * Base for platform integrations, holding the context, game data and listener given to the
 * constructor, which also starts action logging. Public ILSApi calls route to subclass hooks:
 * login() calls loginPlatform with the stored listener, and pay with explicit pay data calls
 * payPlatform. The two-argument pay instead goes to PayManager with the shared static pdata.
 * Logout and exit clear state or report an event, then notify the stored listener, and the pause,
 * resume and destroy callbacks drive ActionLogImp with the stored context. Many interface methods
 * have empty bodies that subclasses may override.
 */
package com.fenterex.lib.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.fenterex.AccountInfo;
import com.fenterex.LoginManager;
import com.fenterex.PayManager;
import com.fenterex.PrefsStore;
import com.fenterex.SessionStore;
import com.fenterex.lib.CoreData;
import com.fenterex.lib.ILSApi;
import com.fenterex.lib.LSListener;
import com.fenterex.lib.ad.tracking.ActionLogImp;
import com.fenterex.lib.bean.LSLogActionData;
import com.fenterex.lib.bean.PartnerLoginBean;
import com.fenterex.lib.http.Callback;
import com.fenterex.lib.model.init.GameData;
import com.fenterex.lib.model.order.LSOrder;
import com.fenterex.lib.utils.EventReporter;
import com.melviria.NativeBridge;

import org.json.JSONObject;

public abstract class BasePlatform implements ILSApi {
    /**
     * Static, so one value is shared by every platform instance and sent as pay data by
     * pay(Context, LSOrder).
     */
    public static String pdata = "";
    /**
     * Starts as an empty object and is replaced wholesale by reportData.
     */
    public JSONObject gameInfo = new JSONObject();
    public Context context;
    public GameData gameData;
    public LSListener lsListener;

    @Override
    public void addCallback(LSListener listener) {
    }

    @Override
    public void exit(Context context) {
        EventReporter.getInstance().report(1);
        this.lsListener.exit();
    }

    @Override
    public void init(Activity activity) {
    }

    @Override
    public void init(Context context) {
    }

    public abstract void initPlatform(Context context);

    @Override
    public boolean isLogin(Context context) {
        // A user object whose account is empty still counts as logged out.
        AccountInfo user = CoreData.getInstance().getUser();
        return user != null && !TextUtils.isEmpty(user.getAccount());
    }

    @Override
    public void logAction(Context context, LSLogActionData data) {
    }

    @Override
    public void login(Context context) {
        loginPlatform(context, this.lsListener);
    }

    protected abstract void loginPlatform(Context context, LSListener listener);

    @Override
    public void logout(Context context) {
        // Auto-login is turned off, the current user and session are cleared, timers are cancelled
        // and a broadcast is sent; any failure is printed and the remaining steps are skipped.
        try {
            PrefsStore.setAutoLogin(context, false);
            CoreData.getInstance().setUser(null);
            SessionStore.getInstance().clear();
            LoginManager.getInstance().cancelTimers();
            context.sendBroadcast(new Intent(NativeBridge.decode(new byte[]{}, new byte[]{})));
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            // The finally block tells the listener about the logout even when cleanup throws
            // partway.
            this.lsListener.logout();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }

    @Override
    public void onDestroy() {
        // Uses the context captured in the constructor, not one passed by the caller, and cancels
        // login timers as logout does.
        ActionLogImp.onDestroy(this.context);
        LoginManager.getInstance().cancelTimers();
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onPause() {
        ActionLogImp.onPause(this.context);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onResume() {
        ActionLogImp.onResume(this.context);
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void pay(Context context, LSOrder order) {
        // This overload does not call payPlatform itself; it hands the order and static pdata to
        // PayManager.
        PayManager.getInstance().pay(context, order, pdata);
    }

    public void pay(Context context, LSOrder order, String payData) {
        String payDataText = NativeBridge.decode(new byte[]{}, new byte[]{}) + payData;
        // The subclass hook receives the raw payData together with the stored listener.
        payPlatform(context, order, payData, this.lsListener);
    }

    protected abstract void payPlatform(Context context, LSOrder order, String payData, LSListener listener);

    @Override
    public void reportData(JSONObject gameInfo) {
        this.gameInfo = gameInfo;
    }

    @Override
    public void setContext(Context context) {
    }

    @Deprecated
    protected void loginDataCallBack(Context context, String loginData, @Nullable String token) {
        // Same as the four-argument overload called with a null callback.
        LoginManager.getInstance().loginByAccount(context, loginData, token, null);
    }

    protected void loginByPartner(Context context, PartnerLoginBean partnerLoginBean) {
        // Delegates with a null callback.
        loginByPartner(context, partnerLoginBean, null);
    }

    protected void loginByPartner(Context context, PartnerLoginBean partnerLoginBean, Callback callback) {
        // The bean supplies both the login payload, as JSON, and the token from getPtoken.
        LoginManager.getInstance().loginByAccount(context, partnerLoginBean.toJson(), partnerLoginBean.getPtoken(), callback);
    }

    @Deprecated
    protected void loginDataCallBack(Context context, String loginData, @Nullable String token, Callback callback) {
        LoginManager.getInstance().loginByAccount(context, loginData, token, callback);
    }

    public BasePlatform(Context context, GameData gameData, LSListener listener) {
        this.context = context;
        this.gameData = gameData;
        this.lsListener = listener;
        // Action logging starts at construction, pairing with the onPause, onResume and onDestroy
        // calls above.
        ActionLogImp.onCreate(context);
    }
}
