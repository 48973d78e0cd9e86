/*
 * Reads the device OAID on Android 10 and later by calling a method on a content provider and
 * reports the result through ResultCallback. Every failure ends in callback.onError: an older
 * release, no provider, a null Bundle, a non-zero code or an empty id. Only a code of 0 with a
 * non-empty id reaches onSuccess.
 */
package com.fenterex;

import android.content.ContentProviderClient;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.melviria.NativeBridge;

class ProviderOaidProvider implements IdSupplier {

    private final Context context;

    public ProviderOaidProvider(Context context) {
        this.context = context;
    }

    @Override
    public boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    @Override
    public void fetch(@NonNull final ResultCallback callback) {
        if (!isSupported()) {
            String msg = NativeBridge.decryptString(new byte[]{}, new byte[]{});
            DebugLog.log(msg);
            callback.onError(new IdException(msg));
            return;
        }
        try {
            Uri uri = Uri.parse(NativeBridge.decryptString(new byte[]{}, new byte[]{}));
            // The client is null when no provider answers this URI, and that case is reported
            // without throwing.
            ContentProviderClient client = context.getContentResolver().acquireContentProviderClient(uri);
            if (client == null) {
                callback.onError(new IdException(NativeBridge.decryptString(new byte[]{}, new byte[]{})));
                return;
            }
            Bundle callResult;
            try {
                callResult = client.call(NativeBridge.decryptString(new byte[]{}, new byte[]{}), null, null);
            } finally {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    client.close();
                } else {
                    client.release();
                }
            }
            if (callResult == null) {
                throw new IdException(NativeBridge.decryptString(new byte[]{}, new byte[]{}));
            }
            // A missing code reads as -1, so only an explicit 0 lets the id be read. Any other
            // code leaves oaid null and raises IdException with a message string from the Bundle
            // appended.
            int code = callResult.getInt(NativeBridge.decryptString(new byte[]{}, new byte[]{}), -1);
            String oaid = code != 0 ? null : callResult.getString(NativeBridge.decryptString(new byte[]{}, new byte[]{}));
            if (oaid == null || oaid.length() == 0) {
                throw new IdException(NativeBridge.decryptString(new byte[]{}, new byte[]{})
                        + callResult.getString(NativeBridge.decryptString(new byte[]{}, new byte[]{})));
            }
            DebugLog.log(NativeBridge.decryptString(new byte[]{}, new byte[]{}) + oaid);
            callback.onSuccess(oaid);
        } catch (final Exception e) {
            DebugLog.log(e);
            callback.onError(e);
        }
    }
}
