// Stand-in for the outside ad-attribution SDK (not served by Maven Central): it records what it was told and does no network work.
package com.baidu.mobads.action;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class BaiduAction {

    public static final List<String> actions = new ArrayList<>();

    public static boolean printLog;

    public static boolean clipEnabled = true;

    public static long appId;

    public static String oaid;

    public static int privacyStatus;

    public static int permissionRequestCode;

    public static void setPrintLog(boolean enabled) {
        printLog = enabled;
    }

    public static void init(Context context, long id, String secret) {
        appId = id;
    }

    public static void enableClip(boolean enabled) {
        clipEnabled = enabled;
    }

    public static void setOaid(String id) {
        oaid = id;
    }

    public static void logAction(String action) {
        actions.add(action);
    }

    /**
     * This stub drops params and records only the action name, whereas the real SDK reports the
     * action together with its params.
     */
    public static void logAction(String action, JSONObject params) {
        actions.add(action);
    }

    public static void setPrivacyStatus(int status) {
        privacyStatus = status;
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        permissionRequestCode = requestCode;
    }
}
