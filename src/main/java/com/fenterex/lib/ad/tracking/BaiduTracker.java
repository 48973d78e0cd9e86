/*
 * Wraps the BaiduAction SDK in a lazily created singleton, so each reporting call does nothing
 * unless four things hold: the SDK class could be found, init has started the SDK, ReferResolver
 * has tracking switched on, and this device falls inside the sample. init must run first. It reads
 * the app id, secret and sample percentage from GameData, settles the sampling decision and starts
 * the SDK. setOaid, logStartup, logEvent, logSession, setPrivacyStatus and onPermissionsResult
 * each pass isEnabled before calling the SDK.
 */
package com.fenterex.lib.ad.tracking;

import android.app.Application;
import android.support.annotation.NonNull;

import com.baidu.mobads.action.BaiduAction;
import com.fenterex.PrefsStore;
import com.fenterex.lib.CoreData;
import com.fenterex.lib.model.ReferResolver;
import com.fenterex.lib.model.init.GameData;
import com.fenterex.lib.utils.DeviceInfoUtils;
import com.fenterex.lib.views.weidgets.PrivacyPolicyDialog;
import com.melviria.NativeBridge;

import java.util.Random;
import java.util.zip.CRC32;

import org.json.JSONException;
import org.json.JSONObject;

class BaiduTracker {
    /**
     * Besides naming the class, TAG is the preferences key under which the sampling decision (1 or
     * 2) is saved.
     */
    private static final String TAG = BaiduTracker.class.getName() + NativeBridge.decode(new byte[]{}, new byte[]{});
    /**
     * Set once by probing for a class by name in the constructor; init and enableLog check it
     * before touching BaiduAction.
     */
    private boolean classAvailable;
    /**
     * Becomes true only after BaiduAction.init returns inside init, so every isEnabled-guarded
     * call is a no-op before that.
     */
    private boolean sdkInitialized;
    /**
     * 0 means no decision has been made in this process yet, 1 means sampled in and 2 means
     * sampled out; it caches what is in preferences.
     */
    private int sampleState = 0;
    /**
     * Stays 0 until init parses it, and while it is 0 or negative isSampled returns true.
     */
    private short samplePercent;

    private BaiduTracker() {
        try {
            Class.forName(NativeBridge.decode(new byte[]{}, new byte[]{}));
            classAvailable = true;
        } catch (ClassNotFoundException e) {
            classAvailable = false;
        }
    }

    public static BaiduTracker getInstance() {
        return Holder.instance;
    }

    private boolean isEnabled() {
        return classAvailable && sdkInitialized && ReferResolver.trackingEnabled && isSampled();
    }

    // Decides once per device whether it takes part; the result is stored as 1 (yes) or 2 (no)
    private boolean isSampled() {
        if (samplePercent > 0) {
            if (sampleState == 0) {
                // A stored 0 means nothing has been saved yet, because only 1 or 2 are ever
                // written under TAG.
                long value = PrefsStore.getLong(CoreData.getInstance().getContext(), TAG, 0);
                if (value == 0) {
                    try {
                        CRC32 crc32 = new CRC32();
                        crc32.update(DeviceInfoUtils.getDeviceId(CoreData.getInstance().getContext()).getBytes());
                        // Gives each device a stable bucket from 0 to 99. For example, a CRC of
                        // 12345 gives 45, and with samplePercent 30 the check 45 >= 30 makes the
                        // state 1.
                        value = crc32.getValue() % 100;
                    } catch (Exception e) {
                        try {
                            // Reached if reading or hashing the device id throws. The random
                            // bucket is still saved below, so later launches reuse the same
                            // decision.
                            value = new Random().nextInt(100);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        e.printStackTrace();
                    }
                    boolean sampled = value >= samplePercent;
                    sampleState = sampled ? 1 : 2;
                    PrefsStore.putLong(CoreData.getInstance().getContext(), TAG, sampleState);
                    return sampled;
                } else {
                    // Any stored value other than 1 is treated as 2.
                    sampleState = value == 1 ? 1 : 2;
                    return value == 1;
                }
            } else {
                return sampleState == 1;
            }
        } else {
            return true;
        }
    }

    void init(Application application) {
        if (!classAvailable) return;
        GameData gameData = GameData.get(application);
        String baiduAppId = gameData.getProperty(NativeBridge.decode(new byte[]{}, new byte[]{}));
        String baiduAppSecret = gameData.getProperty(NativeBridge.decode(new byte[]{}, new byte[]{}));
        if (baiduAppId == null || baiduAppSecret == null) return;
        // The second argument is passed as the default string. A value that is not a short throws
        // NumberFormatException out of init before the SDK starts.
        samplePercent = Short.parseShort(gameData.getProperty(NativeBridge.decode(new byte[]{}, new byte[]{}), NativeBridge.decode(new byte[]{}, new byte[]{})));
        // Unsampled devices return here without starting the SDK, so sdkInitialized stays false
        // and every later call is skipped.
        if (!isSampled()) return;
        BaiduAction.setPrintLog(gameData.getDebug() == 1);
        BaiduAction.init(application, Long.parseLong(baiduAppId.trim()), baiduAppSecret.trim());
        sdkInitialized = true;
        // Clip stays disabled until the privacy policy is agreed; setPrivacyStatus(1) turns it
        // back on later.
        if (!PrivacyPolicyDialog.isAgreedPrivacyPolicy(application)) {
            BaiduAction.enableClip(false);
        }
    }

    void setOaid(@NonNull String oaid) {
        if (!isEnabled()) return;
        BaiduAction.setOaid(oaid);
    }

    void logStartup() {
        if (!isEnabled()) return;
        BaiduAction.logAction(NativeBridge.decode(new byte[]{}, new byte[]{}));
    }

    void logEvent(int eventId) {
        if (!isEnabled()) return;
        try {
            JSONObject json = new JSONObject();
            json.put(NativeBridge.decode(new byte[]{}, new byte[]{}), eventId);
            BaiduAction.logAction(NativeBridge.decode(new byte[]{}, new byte[]{}), json);
            // Runs only after the SDK call; a JSONException from put skips both reports.
            ActionLogImp.reportEvent(eventId, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    void logSession() {
        if (!isEnabled()) return;
        BaiduAction.logAction(NativeBridge.decode(new byte[]{}, new byte[]{}));
    }

    void setPrivacyStatus(int privacyState) {
        if (!isEnabled()) return;
        BaiduAction.setPrivacyStatus(privacyState);
        if (privacyState == 1) {
            BaiduAction.enableClip(true);
        }
    }

    /**
     * Checks only classAvailable, so it works even before init or on unsampled devices.
     */
    public void enableLog() {
        if (classAvailable) {
            BaiduAction.setPrintLog(true);
        }
    }

    public void onPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (!isEnabled()) return;
        BaiduAction.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    static class Holder {
        /**
         * Created on the first getInstance call; class initialisation makes the creation
         * thread-safe without locking.
         */
        static final BaiduTracker instance = new BaiduTracker();
    }
}
