package com.fenterex.lib.utils;

import android.content.Context;
import android.os.Build;
import android.support.annotation.WorkerThread;

import com.fenterex.PrefsStore;
import com.fenterex.ResourceConfig;
import com.fenterex.lib.http.HttpManager;
import com.melviria.NativeBridge;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads the device's details once the user has agreed to the privacy policy.
 */
public class DeviceReporter {

    @WorkerThread
    public static void report(Context context) {
        JSONObject data = new JSONObject();
        try {
            data.put(NativeBridge.decode(new byte[]{}, new byte[]{}), Build.BRAND);
            data.put(NativeBridge.decode(new byte[]{}, new byte[]{}), Build.MODEL);
            data.put(NativeBridge.decode(new byte[]{}, new byte[]{}), Build.MANUFACTURER);
            data.put(NativeBridge.decode(new byte[]{}, new byte[]{}), PrefsStore.getScreenWidth(context));
            data.put(NativeBridge.decode(new byte[]{}, new byte[]{}), PrefsStore.getScreenHeight(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // device id, channel, versions and network are added on the way
        HttpManager.getInstance().sendWithDeviceInfo(context, ResourceConfig.eventUrl, data, true);
    }
}
