/*
 * Forwards lifecycle and progress events to the GDT action SDK through a background HandlerThread,
 * inside a lazily created singleton. init reads an app id and secret from game data, starts the
 * thread and GdtActionHandler once, and initializes the SDK. Each send method then posts a message
 * code from 0 to 3, which the handler processes off the caller's thread. Sends are dropped unless
 * the SDK class was found, init succeeded, tracking is enabled and a handler exists.
 */
package com.fenterex.lib.ad.tracking;

import android.app.Application;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.fenterex.lib.model.ReferResolver;
import com.fenterex.lib.model.init.GameData;
import com.melviria.NativeBridge;
import com.qq.gdt.action.GDTAction;

public class GdtTracker {
    private Handler handler;
    private static volatile GdtTracker instance;
    /**
     * initialized and sdkAvailable are static but set only through the instance, so both read
     * false until getInstance and init have run.
     */
    private static boolean initialized;
    private static boolean sdkAvailable;
    /**
     * Stays true until a successful init replaces it with the result of the configured-property
     * comparison.
     */
    boolean omitValue = true;

    public void init(Application application) {
        if (sdkAvailable && ReferResolver.trackingEnabled) {
            GameData gameData = GameData.get(application);
            String appId = gameData.getProperty(NativeBridge.decode(new byte[]{}, new byte[]{}));
            String secret = gameData.getProperty(NativeBridge.decode(new byte[]{}, new byte[]{}));
            if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(secret)) {
                boolean configMatches = NativeBridge.decode(new byte[]{}, new byte[]{}).equals(gameData.getProperty(NativeBridge.decode(new byte[]{}, new byte[]{})));
                if (handler == null) {
                    HandlerThread handlerThread = new HandlerThread(NativeBridge.decode(new byte[]{}, new byte[]{}));
                    handlerThread.start();
                    // The handler is kept across repeated init calls, so only one thread is
                    // started while it exists.
                    handler = new GdtActionHandler(this, handlerThread.getLooper());
                }
                try {
                    GDTAction.init(application, appId, secret);
                    initialized = true;
                    omitValue = configMatches;
                } catch (Exception e) {
                    // If the SDK never initialized, the thread's looper is stopped and the handler
                    // dropped so that no messages queue up; after an earlier success the handler
                    // is kept.
                    if (!initialized) {
                        handler.getLooper().quit();
                        handler = null;
                    }
                }
            }
        }
    }

    private GdtTracker() {
        try {
            Class.forName(NativeBridge.decode(new byte[]{}, new byte[]{}));
            sdkAvailable = true;
        } catch (ClassNotFoundException e) {
            sdkAvailable = false;
        }
    }

    public static GdtTracker getInstance() {
        if (instance == null) {
            synchronized (GdtTracker.class) {
                if (instance == null) {
                    instance = new GdtTracker();
                }
            }
        }
        return instance;
    }

    public void sendStartEvent() {
        if (sdkAvailable && initialized && ReferResolver.trackingEnabled && handler != null) {
            handler.sendEmptyMessage(0);
        }
    }

    public void sendStopEvent() {
        if (sdkAvailable && initialized && ReferResolver.trackingEnabled && handler != null) {
            handler.sendEmptyMessage(1);
        }
    }

    public void clearPendingEvents() {
        if (handler != null) {
            // Removes every queued message and callback, regardless of the availability flags.
            handler.removeCallbacksAndMessages(null);
        }
    }

    public void sendProgress(int progress) {
        if (sdkAvailable && initialized && ReferResolver.trackingEnabled && handler != null) {
            // progress is passed as both arg1 and arg2 of message code 3.
            handler.obtainMessage(3, progress, progress).sendToTarget();
        }
    }

    public void sendPauseEvent() {
        if (sdkAvailable && initialized && ReferResolver.trackingEnabled && handler != null) {
            handler.sendEmptyMessage(2);
        }
    }
}
