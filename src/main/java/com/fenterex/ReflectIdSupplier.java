/*
 * Supplies an identifier obtained by reflection: the constructor loads a class whose name comes
 * from NativeBridge.decodeString and creates an instance with its no-argument constructor, and
 * fetch() invokes a method on it that takes the stored Context. A construction failure is logged
 * and leaves the fields null, which isSupported() and fetch() both check. fetch() reports success
 * or failure through the callback synchronously on the caller's thread.
 */
package com.fenterex;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;

import com.melviria.NativeBridge;

import java.lang.reflect.InvocationTargetException;

class ReflectIdSupplier implements IdSupplier {
    private final Context context;
    private Class<?> helperClass;
    private Object helperInstance;

    @SuppressLint("PrivateApi")
    public ReflectIdSupplier(Context context) {
        this.context = context;
        try {
            // If loading or instantiation throws, the exception is logged and helperInstance stays
            // null, though helperClass may already be set.
            helperClass = Class.forName(NativeBridge.decodeString(new byte[]{}, new byte[]{}));

            helperInstance = helperClass.newInstance();
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }
    private String readId() throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        // The method is looked up on every call; a non-String result throws ClassCastException,
        // which fetch() passes to onError.
        return (String) helperClass.getMethod(NativeBridge.decodeString(new byte[]{},
                new byte[]{}), Context.class).invoke(helperInstance, context);
    }
    @Override
    public void fetch(@NonNull ResultCallback callback) {
        if (helperClass == null || helperInstance == null) {
            callback.onError(new IdException(NativeBridge.decodeString(new byte[]{}, new byte[]{})));
            return;
        }
        try {
            String id = readId();
            if (id == null || id.length() == 0) {
                // Thrown into the catch below so an empty result follows the same log-and-onError
                // path as any other failure.
                throw new IdException(NativeBridge.decodeString(new byte[]{}, new byte[]{}));
            }
            DebugLog.log(NativeBridge.decodeString(new byte[]{}, new byte[]{}) + id);
            callback.onSuccess(id);
        } catch (Exception e) {
            DebugLog.log(e);
            callback.onError(e);
        }
    }
    @Override
    public boolean isSupported() {
        // Checking the instance alone suffices, because it can only be set after helperClass
        // loaded.
        return helperInstance != null;
    }
}
