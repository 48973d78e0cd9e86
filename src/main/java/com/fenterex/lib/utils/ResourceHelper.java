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
        int i = getResourceId(context, NativeBridge.decodeString(new byte[]{}, new byte[]{}), name);
        if (Build.VERSION.SDK_INT >= 23) {
            return context.getColor(i);
        }
        return context.getResources().getColor(i);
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
        int i = getDrawableId(context, name);
        if (Build.VERSION.SDK_INT >= 23) {
            return context.getDrawable(i);
        }
        return context.getResources().getDrawable(i);
    }

    @AnimRes
    public static int getAnimId(Context context, String name) {
        return getResourceId(context, NativeBridge.decodeString(new byte[]{}, new byte[]{}), name);
    }

    public static int getResourceId(Context context, String defType, String name) {
        int layoutId = context.getResources().getIdentifier(name, defType, context.getPackageName());
        if (layoutId == 0) {
            Log.e(tag, NativeBridge.decodeString(new byte[]{}, new byte[]{}) + name);
        }
        return layoutId;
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
