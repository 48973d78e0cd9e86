// Stand-in for the outside ad-attribution SDK (not served by Maven Central): it records what it was told and does no network work.
package com.bytedance.applog;

import android.content.Context;

public class AppLog {

    public static InitConfig config;

    public static int resumed;

    public static int paused;

    public static void init(Context context, InitConfig initConfig) {
        config = initConfig;
    }

    public static void onResume(Context context) {
        resumed++;
    }

    public static void onPause(Context context) {
        paused++;
    }

    public static String getSsid() {
        return "";
    }

    public static String getDid() {
        return "";
    }

    public static String getIid() {
        return "";
    }
}
