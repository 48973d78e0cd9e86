/*
 * Holds the SDK's settings in one private SharedPreferences file, always opened through the
 * application context. The typed getters and setters under the named settings share that file.
 * fromJson and toJson map plain beans to and from JSON by reflection over their own instance
 * fields, one key per field name, and PayManager and UserLoginHelper rely on this for orders and
 * login replies. The rest are stateless helpers for dp-to-pixel conversion, window and button
 * styling, the connectivity check and reading unsigned values from a ByteBuffer.
 */
package com.fenterex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.fenterex.lib.moudle.login.view.LoginRegisterActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's preferences (one SharedPreferences file) and the small static helpers that the whole SDK shares.
 */
public class PrefsStore {

    private static final String PREFS_NAME = "ls_sdk_prefs";
    private static final String KEY_ACCOUNT = "saved_account";
    private static final String KEY_PASSWORD = "saved_password";
    private static final String KEY_APP_NAME = "saved_app_name";
    private static final String KEY_AUTO_LOGIN = "auto_login";
    private static final String KEY_SLOT_DEVICE_ID = "slot_device_id";
    private static final String KEY_ANDROID_ID = "android_id";
    private static final String KEY_CONFIG_LEVEL = "config_level";
    private static final String KEY_WEB_DIALOG_URL = "web_dialog_url";
    private static final String KEY_FAILURE_REPORT = "failure_report";
    private static final String KEY_ALLOW_PREFIX = "allow_";

    private static SharedPreferences prefs(Context context) {
        // The application context makes every caller, activity or service, reach the same file.
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    // Typed values. Keys may collide, so a value of another type reads as the default.

    public static String getString(Context context, String key, String def) {
        try {
            String value = prefs(context).getString(key, def);
            // When the lookup yields null, the caller's default is returned instead.
            return value == null ? def : value;
        } catch (ClassCastException e) {
            return def;
        }
    }

    public static void putString(Context context, String key, String value) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // read right after sees the new value.
        prefs(context).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean def) {
        try {
            return prefs(context).getBoolean(key, def);
        } catch (ClassCastException e) {
            return def;
        }
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static long getLong(Context context, String key, long def) {
        try {
            return prefs(context).getLong(key, def);
        } catch (ClassCastException e) {
            return def;
        }
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public static int getInt(Context context, String key, int def) {
        try {
            return prefs(context).getInt(key, def);
        } catch (ClassCastException e) {
            return def;
        }
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    // The saved login and the login screen

    public static String getSavedAccount(Context context) {
        // "" when no account has been saved.
        return getString(context, KEY_ACCOUNT, "");
    }

    public static String getSavedPassword(Context context) {
        return getString(context, KEY_PASSWORD, "");
    }

    public static void setSavedAccount(Context context, String account) {
        putString(context, KEY_ACCOUNT, account);
    }

    public static void setSavedPassword(Context context, String password) {
        putString(context, KEY_PASSWORD, password);
    }

    public static void setSavedAppName(Context context, String appName) {
        putString(context, KEY_APP_NAME, appName);
    }

    public static void setAutoLogin(Context context, boolean autoLogin) {
        putBoolean(context, KEY_AUTO_LOGIN, autoLogin);
    }

    public static void openLoginPage(Context context, int pageType) {
        Intent intent = new Intent(context, LoginRegisterActivity.class);
        intent.putExtra(LoginRegisterActivity.PAGE_TYPE_EXTRA, pageType);
        // Without NEW_TASK, Android refuses to start an activity from a context that is not an
        // Activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    // Device ids, config and switches

    public static void saveSlotDeviceId(Context context, String deviceId) {
        putString(context, KEY_SLOT_DEVICE_ID, deviceId);
    }

    public static void saveAndroidId(Context context, String androidId) {
        putString(context, KEY_ANDROID_ID, androidId);
    }

    public static String getConfigLevel(Context context) {
        return getString(context, KEY_CONFIG_LEVEL, "");
    }

    public static void setConfigLevel(Context context, String level) {
        putString(context, KEY_CONFIG_LEVEL, level);
    }

    public static void saveWebDialogUrl(Context context, String url) {
        putString(context, KEY_WEB_DIALOG_URL, url);
    }

    /** Whether collecting the named device identifier is allowed. */
    public static boolean isAllowed(Context context, String name) {
        // The key is "allow_" plus the name, so name "x" reads "allow_x"; an unset switch means
        // allowed.
        return getBoolean(context, KEY_ALLOW_PREFIX + name, true);
    }

    /** Whether failed requests are saved for the error report. */
    public static boolean isFailureReportEnabled(Context context) {
        // Unset means enabled.
        return getBoolean(context, KEY_FAILURE_REPORT, true);
    }

    // JSON lists of plain beans: one object a bean, one key a field

    public static <T> List<T> fromJson(String json, Class<T> type) throws Exception {
        // Each bean comes from its class's no-arg constructor. Keys with no matching field are
        // ignored, and fields with no key keep their constructor values. Any failure is thrown to
        // the caller.
        JSONArray array = new JSONArray(json);
        ArrayList<T> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            T bean = type.getDeclaredConstructor().newInstance();
            for (Field field : beanFields(type)) {
                if (object.has(field.getName())) {
                    Object value = object.get(field.getName());
                    // long and int fields take any JSON number, so {"uid":5} sets a long uid to
                    // 5L. A string such as "5" throws ClassCastException.
                    if (field.getType() == long.class) {
                        field.setLong(bean, ((Number) value).longValue());
                    } else if (field.getType() == int.class) {
                        field.setInt(bean, ((Number) value).intValue());
                    } else {
                        // Other fields receive the JSON value as it is, so its type must fit the
                        // field.
                        field.set(bean, value);
                    }
                }
            }
            list.add(bean);
        }
        return list;
    }

    public static String toJson(List<?> list) {
        JSONArray array = new JSONArray();
        // An exception stops the loop, and the beans already added are still returned; an empty
        // list gives "[]".
        try {
            for (Object bean : list) {
                JSONObject object = new JSONObject();
                for (Field field : beanFields(bean.getClass())) {
                    // Primitive fields come back boxed, for example a long as a Long.
                    object.put(field.getName(), field.get(bean));
                }
                array.put(object);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return array.toString();
    }

    private static List<Field> beanFields(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        // Only the class's own fields count, not those of its superclasses. Static and synthetic
        // fields are skipped, and setAccessible lets private fields be read and written.
        for (Field field : type.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    // Screen, window and views

    public static int dpToPx(Context context, float dp) {
        // The cast truncates: 3dp at density 2.75 is 8.25px, which becomes 8.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static void applyWindowStyle(Window window) {
        if (window == null) {
            return;
        }
        // Hides the status bar and, with immersive sticky, the navigation bar, which comes back
        // only briefly on a swipe.
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /** A button background: light grey, darker while pressed. */
    public static Drawable getButtonBackground(Context context) {
        // The 3dp radius is converted to pixels once and shared by both states.
        float radius = dpToPx(context, 3);
        GradientDrawable pressed = new GradientDrawable();
        pressed.setCornerRadius(radius);
        pressed.setColor(0xFFC8C8C8);
        GradientDrawable normal = new GradientDrawable();
        normal.setCornerRadius(radius);
        normal.setColor(0xFFEEEEEE);
        StateListDrawable background = new StateListDrawable();
        // The pressed state must be added first, because StateListDrawable uses the first matching
        // entry and the empty state set matches every state.
        background.addState(new int[]{android.R.attr.state_pressed}, pressed);
        background.addState(new int[]{}, normal);
        return background;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service or no active network both give false.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    // Little-endian binary reading of the compiled manifest

    public static int readU16(ByteBuffer buffer) {
        // The mask reads the short as unsigned, so 0xFFFF becomes 65535, not -1. Byte order is
        // whatever the buffer was set to.
        return buffer.getShort() & 0xFFFF;
    }

    public static long readU32(ByteBuffer buffer) {
        // The mask reads the int as unsigned, so 0xFFFFFFFF becomes 4294967295L.
        return buffer.getInt() & 0xFFFFFFFFL;
    }

    public static int toPosition(long position) {
        // Accepts 0 through Integer.MAX_VALUE only; for example 2147483648 throws
        // IllegalArgumentException.
        if (position < 0 || position > Integer.MAX_VALUE) {
            throw new IllegalArgumentException("position out of range: " + position);
        }
        return (int) position;
    }

    public static void skip(ByteBuffer buffer, int count) {
        // Moving past the buffer's limit makes position() throw IllegalArgumentException; a
        // negative count moves back.
        buffer.position(buffer.position() + count);
    }

    public static String join(List<String> parts, String separator) {
        return TextUtils.join(separator, parts);
    }
}
