/*
 * Reads a system property by reflection. Any failure, such as the class or method being
 * unavailable, is logged, and the default is returned.
 */
package com.fenterex;

import android.annotation.SuppressLint;

import java.lang.reflect.Method;

/**
 * Reads a system property through the hidden android.os.SystemProperties.
 */
public final class PropertyReader {

    @SuppressLint("PrivateApi")
    public static String getProperty(String key, String defaultValue) {
        try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method get = systemProperties.getMethod("get", String.class, String.class);
            return (String) get.invoke(null, key, defaultValue);
        } catch (Exception e) {
            DebugLog.log(e);
            return defaultValue;
        }
    }
}
