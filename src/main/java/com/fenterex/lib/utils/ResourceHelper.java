/*
 * Resolves resources by name at run time within the running app's package. Each typed getter
 * passes a decoded type name to getResourceId, which calls Resources.getIdentifier and logs under
 * tag when nothing matches. The getters that return ids hand back 0 on a miss. getColor and
 * getDrawable pass that id on to a lookup, and only getString catches the resulting failure.
 */
package com.fenterex.lib.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.AnimRes;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.StringRes;
import android.support.annotation.StyleRes;
import android.util.Log;

import com.melviria.NativeBridge;

public class ResourceHelper {
    private static final String tag = NativeBridge.decodeString(new byte[]{}, new byte[]{});

    @ColorInt
    public static int getColor(Context context, String name) {
        // On a miss id is 0, and both color calls then throw Resources.NotFoundException to the
        // caller.
        int id = getResourceId(context, NativeBridge.decodeString(new byte[]{}, new byte[]{}), name);
        // Context.getColor, added in API 23, applies the context's theme. Older devices fall back
        // to the deprecated Resources call.
        if (Build.VERSION.SDK_INT >= 23) {
            return context.getColor(id);
        }
        return context.getResources().getColor(id);
    }

    @LayoutRes
    public static int getLayoutId(Context context, String name) {
        return getResourceId(context, NativeBridge.decodeString(new byte[]{}, new byte[]{}), name);
    }

    @StyleRes
    public static int getStyleId(Context context, String name) {
        return getResourceId(context, NativeBridge.decodeString(new byte[]{}, new byte[]{}), name);
    }

    public static String getString(Context context, String name) {
        try {
            // A lookup or load failure is logged with the name, and the method returns an empty
            // string instead of throwing.
            return context.getResources().getString(getResourceId(context, NativeBridge.decodeString(new byte[]{}, new byte[]{}), name));
        } catch (Exception ignore) {
            Log.e(tag, NativeBridge.decodeString(new byte[]{}, new byte[]{}) + name);
        }
        return "";
    }

    @StringRes
    public static int getStringId(Context context, String name) {
        return getResourceId(context, NativeBridge.decodeString(new byte[]{}, new byte[]{}), name);
    }

    public static Drawable getDrawable(Context context, String name) {
        int id = getDrawableId(context, name);
        // Same version split as getColor. An id of 0 makes either call throw
        // Resources.NotFoundException.
        if (Build.VERSION.SDK_INT >= 23) {
            return context.getDrawable(id);
        }
        return context.getResources().getDrawable(id);
    }

    @AnimRes
    public static int getAnimId(Context context, String name) {
        return getResourceId(context, NativeBridge.decodeString(new byte[]{}, new byte[]{}), name);
    }

    public static int getResourceId(Context context, String defType, String name) {
        // getIdentifier searches only this app's package and returns 0 when no resource of that
        // type and name exists. 0 is never a valid resource id, so callers can test for it.
        int id = context.getResources().getIdentifier(name, defType, context.getPackageName());
        if (id == 0) {
            Log.e(tag, NativeBridge.decodeString(new byte[]{}, new byte[]{}) + name);
        }
        return id;
    }

    @IdRes
    public static int getViewId(Context context, String name) {
        return getResourceId(context, NativeBridge.decodeString(new byte[]{}, new byte[]{}), name);
    }

    @DrawableRes
    public static int getDrawableId(Context context, String name) {
        return getResourceId(context, NativeBridge.decodeString(new byte[]{}, new byte[]{}), name);
    }

}
