package com.fenterex;

import android.support.annotation.NonNull;

import com.melviria.NativeBridge;

public final class DebugLog {
    public static void log(@NonNull Object object) {
        // the message is built but not written anywhere
        String message = NativeBridge.decode(new byte[]{},new byte[]{}) + object.toString();
    }
}
