package com.fenterex.lib.http;

import android.content.Context;
import android.support.annotation.Nullable;

import com.fenterex.ResourceConfig;
import com.melviria.NativeBridge;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * The SDK's own requests: role-data reports, account login and the privacy denial.
 */
public class HttpHelper {
    private static HttpHelper instance;

    private HttpHelper() {
    }

    public static synchronized HttpHelper getInstance() {
        if (instance == null) {
            instance = new HttpHelper();
        }
        return instance;
    }

    /** The login, config and privacy paths are hidden: like every ResourceConfig address they are the root. */
    public static String rootUrl() {
        return ResourceConfig.baseUrl + "/";
    }

    /** Reports the game's role data (create, enter, level up), as GameCore.ael does. */
    public void report(Context context, JSONObject data, @Nullable Callback callback) {
        try {
            HttpManager.getInstance().request(context, ResourceConfig.eventUrl, data, callback, false, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Logs in with account (or phone) and password; the callback gets the server's reply. */
    public void postCode(Context context, String account, String password, boolean needDialog, Callback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put(NativeBridge.decode(new byte[]{}, new byte[]{}), account);
        params.put(NativeBridge.decode(new byte[]{}, new byte[]{}), password);
        HttpManager.getInstance().postMap(context, rootUrl(), params, callback, needDialog, true);
    }

    /** Tells the back end the user denied the privacy policy; the callback runs whatever the reply. */
    public void reportPrivacyDenied(Context context, Callback callback) {
        HttpManager.getInstance().request(context, rootUrl(), new JSONObject(), callback, false, 0);
    }
}
