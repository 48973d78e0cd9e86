/*
 * Builds and dispatches SDK HTTP requests through one shared HttpManager. sendWithDeviceInfo adds
 * device, app, SDK and token fields to a caller's JSON and hands it to HttpRetryTask, which posts
 * it in the background with no callback. postMap and request pass a JSON body through
 * RequestParams.build and then to HttpRequestManager.requestWithType, which receives the optional
 * Callback and the dialog flag.
 */
package com.fenterex.lib.http;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.support.annotation.Nullable;

import com.fenterex.RequestParams;
import com.fenterex.lib.core.GameCore;
import com.fenterex.lib.model.ReferResolver;
import com.fenterex.lib.utils.DeviceInfoUtils;
import com.melviria.NativeBridge;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 用于管理http的对象
 */
public class HttpManager {

    /**
     * Created lazily by getInstance; the constructor is private, so getInstance is the only way to
     * obtain one.
     */
    private static HttpManager instance;

    public static HttpManager getInstance() {
        // Checked once without the lock and again inside it, so concurrent first callers do not
        // each construct an instance.
        if (instance == null) {
            synchronized (HttpManager.class) {
                if (instance == null) {
                    instance = new HttpManager();
                }
            }
        }
        return instance;
    }


    private HttpManager() {

    }

    /**
     * 附加设备信息后上报数据
     *
     * @param isError 是否包含网络信息
     */
    public void sendWithDeviceInfo(Context context, String url, JSONObject data, boolean isError) {
        // Fields are added to the caller's data object itself; if any lookup or put throws, the
        // remaining fields are skipped, but the request is still sent with whatever was already
        // added.
        try {
            //合并device_id
            data.put(NativeBridge.decrypt(new byte[]{}, new byte[]{}), DeviceInfoUtils.getDeviceId(context));
            data.put(NativeBridge.decrypt(new byte[]{}, new byte[]{}), ReferResolver.resolveRefer(context));
            data.put(NativeBridge.decrypt(new byte[]{}, new byte[]{}), GameCore.getToken(context));
            data.put(NativeBridge.decrypt(new byte[]{}, new byte[]{}), Build.VERSION.RELEASE);
            data.put(NativeBridge.decrypt(new byte[]{}, new byte[]{}), DeviceInfoUtils.getAppVersionName(context));
            // Defaults to 0 so the version-code field is still written when the package lookup
            // fails; the finally block runs the put in both cases.
            int versionCode = 0;
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                versionCode = info.versionCode;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                data.put(NativeBridge.decrypt(new byte[]{}, new byte[]{}), versionCode);
            }
            data.put(NativeBridge.decrypt(new byte[]{}, new byte[]{}), GameCore.getSDKVersion());
            data.put(NativeBridge.decrypt(new byte[]{}, new byte[]{}), DeviceInfoUtils.getTimeZoneName());
            data.put(NativeBridge.decrypt(new byte[]{}, new byte[]{}), NativeBridge.decrypt(new byte[]{}, new byte[]{}));

            // The IP address, network type and Wi-Fi SSID are attached only when isError is true.
            if (isError) {
                data.put(NativeBridge.decrypt(new byte[]{}, new byte[]{}), DeviceInfoUtils.getIpAddress(context));
                data.put(NativeBridge.decrypt(new byte[]{}, new byte[]{}), DeviceInfoUtils.getNetworkTypeName(context));
                data.put(NativeBridge.decrypt(new byte[]{}, new byte[]{}), DeviceInfoUtils.getWifiSsid(context));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        new HttpRequestManager(context, false, false);
        String body = data.toString();

        // The method name chooses the verb in HttpRetryTask.start, and a name it does not
        // recognise makes start return without sending; the fixed apiId 1 is passed through to
        // NativeBridge.request.
        HttpRetryTask.start(NativeBridge.decrypt(new byte[]{}, new byte[]{}), 1, url, body);

    }

    public void postMap(Context context, String path, HashMap<String, String> params, @Nullable Callback callback, boolean needDialog, boolean encrypt) {
        // Each String entry becomes a JSON string property, and the request always uses apiId 0.
        JSONObject json = new JSONObject(params);
        request(context, path, json, callback, needDialog, 0);
    }


    public void request(Context context, String path, JSONObject jsonObject, @Nullable Callback callback, boolean needDialog, int apiId) {
        // The serialised body is whatever RequestParams.build returns, not the caller's original
        // object.
        jsonObject = RequestParams.build(context, jsonObject);

        new HttpRequestManager(context, needDialog, false).requestWithType(apiId, path, jsonObject.toString(), callback);
    }
}
