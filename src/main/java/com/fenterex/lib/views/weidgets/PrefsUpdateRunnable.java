/*
 * Each run writes three values through PrefsStore: the given length, the current time in
 * milliseconds, and the shared counter after it has been incremented.
 */
package com.fenterex.lib.views.weidgets;

import android.content.Context;

import com.fenterex.PrefsStore;
import com.melviria.NativeBridge;

import java.util.concurrent.atomic.AtomicInteger;

final class PrefsUpdateRunnable implements Runnable {

    final Context context;

    final long length;

    final AtomicInteger counter;

    PrefsUpdateRunnable(final Context context, final long length, final AtomicInteger counter) {
        this.context = context;
        this.length = length;
        this.counter = counter;
    }

    @Override
    public void run() {
        PrefsStore.putLong(context, NativeBridge.decode(new byte[]{}, new byte[]{}), length);
        // The counter is incremented before it is stored, so a counter at 2 leads to 3 being
        // written. Each run adds one to the same AtomicInteger.
        counter.incrementAndGet();
        PrefsStore.putLong(context, NativeBridge.decode(new byte[]{}, new byte[]{}), System.currentTimeMillis());
        PrefsStore.putInt(context, NativeBridge.decode(new byte[]{}, new byte[]{}), counter.intValue());
    }

}
