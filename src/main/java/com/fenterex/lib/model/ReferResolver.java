/*
 * Holds public static flags and settings that any code in the process can read or change, and
 * picks the refer string from up to three sources in turn.
 */
package com.fenterex.lib.model;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.fenterex.lib.core.GameCore;
import com.fenterex.lib.model.init.GameData;
import com.fenterex.DeviceIdentifier;
import com.melviria.NativeBridge;

import org.json.JSONObject;

public class ReferResolver {


    public static int retryCount = 0;
    public static boolean sdkReady;
    public static boolean realNameNeeded;
    public static boolean bindEither;
    public static boolean updatePending;
    public static boolean savedLoginChanged;
    public static boolean bindPhoneNeeded;
    public static boolean trackingEnabled = true;
    public static boolean updateChecked;
    public static boolean realNameForced;
    public static boolean bindPhoneForced;
    public static boolean loggingEnabled = true;
    @Nullable
    public static JSONObject extraConfig;

    /**
     * Set once, when the class is first loaded. Integer division turns milliseconds into whole
     * seconds, which become a decimal string; for example, 12345678 ms gives "12345".
     */
    public static final String launchTimestamp = System.currentTimeMillis() / 1000 + "";

    // Prefers the configured refer, then a valid one read from the package, then the stored one
    public static String resolveRefer(@NonNull Context context) {
        if (GameCore.sdkCommonParams != null && !TextUtils.isEmpty(GameCore.sdkCommonParams.refer)) {
            return GameCore.sdkCommonParams.refer;
        } else {
            String refer = DeviceIdentifier.loadValue(context);
            // String.matches tests the whole value against the decoded pattern. A non-empty value
            // that fails the test is skipped instead of being returned.
            if(!TextUtils.isEmpty(refer) && refer.matches(NativeBridge.decode(new byte[]{}, new byte[]{}))) {
                return refer;
            }else {
                // Reached when no refer is configured and the loaded value is empty or rejected.
                return GameData.get(context).getRefer();
            }

        }
    }

}
