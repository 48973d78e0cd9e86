package com.fenterex;

import android.content.Context;

import com.fenterex.lib.core.GameCore;
import com.fenterex.lib.model.ReferResolver;
import com.fenterex.lib.utils.DeviceInfoUtils;
import com.melviria.NativeBridge;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The params every SDK request carries (as SDKCommonParams names them: channel, SDK version, device id).
 */
public class RequestParams {

    /** A copy of the data with the common params added (the caller's data stays as it was). */
    public static JSONObject build(Context context, JSONObject data) {
        JSONObject params = new JSONObject();
        try {
            params = new JSONObject(data.toString());
            params.put(NativeBridge.decode(new byte[]{}, new byte[]{}), ReferResolver.resolveRefer(context));
            params.put(NativeBridge.decode(new byte[]{}, new byte[]{}), GameCore.getSDKVersion());
            params.put(NativeBridge.decode(new byte[]{}, new byte[]{}), DeviceInfoUtils.getDeviceId(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }
}
