// Stand-in for the outside ad-attribution SDK (not served by Maven Central): it records what it was told and does no network work.
package com.qq.gdt.action;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class GDTAction {

    public static final List<String> actions = new ArrayList<>();

    public static String appId;

    public static void init(Context context, String id, String secret) {
        appId = id;
    }

    public static void logAction(String action) {
        actions.add(action);
    }

    public static void logAction(String action, JSONObject params) {
        actions.add(action);
    }
}
