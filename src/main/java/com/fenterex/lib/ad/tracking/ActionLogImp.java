/*
 * Static front that forwards SDK lifecycle and business events to three ad trackers (Baidu, GDT
 * and AppLog). onCreate must run first, because it calls the guard's onInit and initialises every
 * tracker from the application context. The static orderAmount links logCompleteOrder to
 * logPurchase, so a purchase is reported with the amount of the most recent checkout. reportEvent
 * goes the other way, sending a tracker's value event to the SDK's own action log through LSCore.
 */
package com.fenterex.lib.ad.tracking;

import android.app.Application;
import android.content.Context;

import com.fenterex.lib.CoreData;
import com.fenterex.lib.bean.SimpleActionLog;
import com.fenterex.lib.core.LSCore;
import com.fenterex.lib.model.LSEventData;

import org.json.JSONObject;

import java.util.Map;

/** The SDK's face to the ad-attribution trackers (Baidu, GDT, AppLog). */
public class ActionLogImp {
    /**
     * The action id that ActivationFileGuard is asked about before the startup event is logged.
     */
    private static final int ACTIVATION = 3;
    private static final ActionHandler.Callback guard = new ActivationFileGuard();
    // Amount (fen) of the last completed order, reported again when it is paid
    private static int orderAmount;

    public static void onCreate(Context context) {
        Application application = (Application) context.getApplicationContext();
        guard.onInit(application);
        BaiduTracker.getInstance().init(application);
        GdtTracker.getInstance().init(application);
        AppLogTracker.getInstance().init(application);
        // Only the Baidu startup event is gated by the guard; the three init calls above run
        // either way.
        if (guard.isAllowed(context, ACTIVATION)) {
            BaiduTracker.getInstance().logStartup();
        }
    }

    public static void onResume(Context context) {
        AppLogTracker.getInstance().onResume(context);
        BaiduTracker.getInstance().logSession();
    }

    public static void onPause(Context context) {
        AppLogTracker.getInstance().onPause(context);
        GdtTracker.getInstance().sendPauseEvent();
    }

    public static void onDestroy(Context context) {
        GdtTracker.getInstance().clearPendingEvents();
    }

    public static void onPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        BaiduTracker.getInstance().onPermissionsResult(requestCode, permissions, grantResults);
    }

    public static void setOaid(String oaid) {
        BaiduTracker.getInstance().setOaid(oaid);
    }

    public static void logRegister(Context context, String method) {
        AppLogTracker.getInstance().register(method, true);
    }

    public static void logCompleteOrder(Context context, int amount) {
        // Kept so that logPurchase, which is given only a channel, can report the amount: for
        // example a checkout of 600 followed by a purchase sends 600 to both AppLog and Baidu.
        // Before any checkout the amount is 0.
        orderAmount = amount;
        AppLogTracker.getInstance().checkOut(amount);
    }

    public static void logPurchase(Context context, String paymentChannel) {
        // Fields other than the quantity 1, the payment channel, the success flag and the amount
        // are sent empty.
        AppLogTracker.getInstance().purchase("", "", "", 1, paymentChannel, "", true, orderAmount);
        BaiduTracker.getInstance().logEvent(orderAmount);
    }

    /** The user agreed to the privacy policy. */
    public static void startSdkServices() {
        BaiduTracker.getInstance().setPrivacyStatus(1);
    }

    public static void dispatchEvent(LSEventData data) {
        // Only role creation (with the role id) and role update (with the level) are forwarded;
        // any other event id is ignored.
        switch (data.getEid()) {
            case LSEventData.EVENT_CREATE_ROLEINFO:
                AppLogTracker.getInstance().createGameRole(data.getDrid());
                break;
            case LSEventData.EVENT_UPDATE_ROLEINFO:
                AppLogTracker.getInstance().updateLevel(data.getDrlevel());
                break;
            default:
                break;
        }
    }

    /** A tracker sent a value event: log it on the SDK's server as well. */
    public static void reportEvent(int value, Map<String, Object> params) {
        // A null params map gives a null label; the timestamp is whole seconds, e.g. 1700000000123
        // ms becomes 1700000000.
        SimpleActionLog log = new SimpleActionLog()
                .setCount(value)
                .setLabel(params == null ? null : new JSONObject(params).toString())
                .setTimestamp(System.currentTimeMillis() / 1000);
        LSCore.getInstance().logAction(CoreData.getInstance().getContext(), log);
    }
}
