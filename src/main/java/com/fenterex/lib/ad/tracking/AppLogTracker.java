/*
 * Wraps the AppLog game reporting SDK in a lazily created singleton, so calls do nothing when the
 * SDK is absent, tracking is off or init has not succeeded. The constructor probes for an SDK
 * class by name. init then builds the SDK configuration from game data and the refer string and
 * marks the tracker initialized. Each event method checks isAvailable on every call and swallows
 * SDK exceptions, so reporting never interrupts the caller. Purchases are also forwarded to
 * ActionLogImp together with the SDK's session and device identifiers.
 */
package com.fenterex.lib.ad.tracking;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.bytedance.applog.ILogger;
import com.bytedance.applog.InitConfig;
import com.fenterex.AppConfig;
import com.fenterex.lib.core.GameCore;
import com.fenterex.lib.model.ReferResolver;
import com.fenterex.lib.model.init.GameData;
import com.fenterex.lib.utils.Logger;
import com.melviria.NativeBridge;

import java.util.HashMap;

class AppLogTracker {
    private boolean initialized = false;
    private boolean appLogAvailable;
    /**
     * volatile so that the double-checked locking in getInstance publishes a fully built instance
     * to other threads.
     */
    private static volatile AppLogTracker instance;

    private AppLogTracker() {
        try {
            // Class.forName only checks that the SDK is on the classpath; a ClassNotFoundException
            // leaves every report disabled for the life of the singleton.
            Class.forName(NativeBridge.decode(new byte[]{}, new byte[]{}));
            appLogAvailable = true;
        } catch (ClassNotFoundException e) {
            appLogAvailable = false;
        }
    }

    public static AppLogTracker getInstance() {
        if (instance == null) {
            synchronized (AppLogTracker.class) {
                if (instance == null) {
                    instance = new AppLogTracker();
                }
            }
        }
        return instance;
    }

    private boolean isAvailable() {
        // ReferResolver.trackingEnabled is read on each call, so turning it off after init
        // silences further events without any teardown.
        return appLogAvailable && initialized && ReferResolver.trackingEnabled;
    }

    public void onPause(Context context) {
        if (isAvailable()) {
            AppLog.onPause(context);
        }
    }

    public void updateLevel(String lv) {
        if (isAvailable()) {
            try {
                // A level that is not an integer string, such as "abc", throws
                // NumberFormatException here and is dropped after the trace is printed.
                GameReportHelper.onEventUpdateLevel(Integer.parseInt(lv));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void checkOut(int amount) {
        if (isAvailable()) {
            try {
                // The amount is divided by 100 with integer division, so 199 becomes 1 and 99
                // becomes 0.
                GameReportHelper.onEventCheckOut("", "", "", 1, true, "", NativeBridge.decode(new byte[]{}, new byte[]{}), true, amount / 100);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void init(Context context) {
        if (appLogAvailable && ReferResolver.trackingEnabled) {
            GameData gameData = GameData.get(context);
            String volcId = gameData.getProperty(NativeBridge.decode(new byte[]{}, new byte[]{}));
            // Without an app id, initialized stays false and every event method stays a no-op.
            if (!TextUtils.isEmpty(volcId)) {

                InitConfig config = new InitConfig(volcId, gameData.getProperty(NativeBridge.decode(new byte[]{}, new byte[]{}), GameCore.getRefer(context)));
                config.setUriConfig(0);
                config.setLogger(new ILogger() {
                    @Override
                    public void log(String msg, Throwable e) {
                        // The fixed message is always logged; the SDK's own text and throwable
                        // reach Logcat only when AppConfig.debug is set.
                        Logger.i(NativeBridge.decode(new byte[]{}, new byte[]{}));
                        if (AppConfig.debug) {
                            Log.d(NativeBridge.decode(new byte[]{}, new byte[]{}), msg, e);
                        }
                    }
                });
                config.setEnablePlay(true);
                config.setAutoStart(true);
                AppLog.init(context, config);
                initialized = true;
            }
        }

    }

    public void createGameRole(String role) {
        if (isAvailable()) {
            try {
                GameReportHelper.onEventCreateGameRole(role);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void purchase(String smsMsg, String itemName, String itemId, int count, String paymentChannel, String currency, boolean success, int amount) {
        if (isAvailable()) {
            try {
                // The SDK gets the amount divided by 100, while ActionLogImp below receives the
                // undivided amount.
                GameReportHelper.onEventPurchase(smsMsg, itemName, itemId, count, paymentChannel, currency, success, amount / 100);
                HashMap<String, Object> trackParams = new HashMap<>();
                trackParams.put(NativeBridge.decode(new byte[]{}, new byte[]{}), AppLog.getSsid());
                trackParams.put(NativeBridge.decode(new byte[]{}, new byte[]{}), AppLog.getDid());
                trackParams.put(NativeBridge.decode(new byte[]{}, new byte[]{}), AppLog.getIid());
                ActionLogImp.reportEvent(amount, trackParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void register(String method, boolean success) {
        if (isAvailable()) {
            try {
                GameReportHelper.onEventRegister(method, success);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void onResume(Context context) {
        if (isAvailable()) {
            AppLog.onResume(context);
        }
    }
}
