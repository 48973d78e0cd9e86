package com.fenterex;

import android.content.Context;

/**
 * Where the SDK's back end and its web pages are. Their real addresses are hidden with the native library, so the
 * base address is a setting: the system property {@code ls.sdk.host}, with backup hosts after commas for
 * {@link #rotate(String)}. Every address is built on the host in use.
 */
public class ResourceConfig {

    public static final String HOST_PROPERTY = "ls.sdk.host";

    /** Preference key of the web dialog's "dismissed once" flag. */
    public static final String DISMISS_FLAG = "web_dialog_dismissed";

    static String[] hosts = {""};

    public static String eventUrl = "";
    public static String actionLogUrl = "";
    public static String onlineUrl = "";
    public static String smsCodeUrl = "";
    public static String okUrl = "";
    public static String failUrl = "";
    public static String assembledA = "";
    public static String baseUrl = "";
    public static String pathG = "";
    public static String pathL = "";
    public static String pathM = "";
    public static String pathN = "";
    public static String pathO = "";
    public static String pathS = "";

    public static void loadFromContext(Context context) {
        hosts = System.getProperty(HOST_PROPERTY, "").split(",");
        baseUrl = hosts[0];
        String root = hosts[0] + "/";
        eventUrl = actionLogUrl = onlineUrl = smsCodeUrl = root;
        okUrl = failUrl = assembledA = root;
        pathG = pathL = pathM = pathN = pathO = pathS = root;
    }

    /** The same address on the next backup host, or null when there is none. */
    public static String rotate(String url) {
        for (int i = 0; i + 1 < hosts.length; i++) {
            if (!hosts[i].isEmpty() && url != null && url.startsWith(hosts[i])) {
                return hosts[i + 1] + url.substring(hosts[i].length());
            }
        }
        return null;
    }
}
