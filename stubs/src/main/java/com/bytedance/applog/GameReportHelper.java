// Stand-in for the outside ad-attribution SDK (not served by Maven Central): it records the events it was told and does no network work.
package com.bytedance.applog;

import java.util.ArrayList;
import java.util.List;

public class GameReportHelper {

    public static final List<String> events = new ArrayList<>();

    public static void onEventUpdateLevel(int level) {
        events.add("update_level " + level);
    }

    public static void onEventCheckOut(String type, String name, String id, int num, boolean isVirtual, String virtualCurrency, String currency, boolean success, int amount) {
        events.add("check_out " + amount);
    }

    public static void onEventCreateGameRole(String role) {
        events.add("create_role " + role);
    }

    public static void onEventPurchase(String type, String name, String id, int num, String channel, String currency, boolean success, int amount) {
        events.add("purchase " + type + " " + name + " " + id + " " + amount);
    }

    public static void onEventRegister(String method, boolean success) {
        events.add("register " + method);
    }
}
