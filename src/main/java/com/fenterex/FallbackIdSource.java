/*
 * Reports that no identifier is available: isSupported returns false, and fetch always fails the
 * callback with an IdException.
 */
package com.fenterex;

import android.support.annotation.NonNull;

import com.melviria.NativeBridge;

class FallbackIdSource implements IdSupplier {
    @Override
    public void fetch(@NonNull ResultCallback callback) {
        callback.onError(new IdException(NativeBridge.decrypt(new byte[]{}, new byte[]{})));
    }

    @Override
    public boolean isSupported() {
        return false;
    }
}
