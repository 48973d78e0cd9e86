/*
 * Holds the process-wide OAID in a lazily created singleton and persists it through PrefsStore.
 * init asks the supplier chosen by SupplierFactory to fetch the identifier; a wrapper callback
 * records the result on the singleton, saves it on success, and forwards it to the caller. getOaid
 * answers from memory and falls back to the stored value while no fetch has finished.
 */
package com.fenterex;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.melviria.NativeBridge;

public final class OaidStore implements ResultCallback {

    private boolean initialized;
    private String oaid;

    private static class Holder {

        static final OaidStore INSTANCE = new OaidStore();
    }

    private OaidStore() {

    }

    @NonNull
    public static String getOaid(Context context) {
        // Preferences are read only while no fetch has finished; once initialized is set they are
        // no longer consulted.
        if (TextUtils.isEmpty(Holder.INSTANCE.oaid) && !Holder.INSTANCE.initialized) {
            Holder.INSTANCE.oaid = PrefsStore.getString(context, NativeBridge.decryptString(new byte[]{}, new byte[]{}), "");
        }
        return Holder.INSTANCE.oaid == null ? "" : Holder.INSTANCE.oaid;
    }

    public static void init(@NonNull final Context context, @Nullable final ResultCallback callback) {
        // After a finished fetch, init replays the result instead of fetching again, reporting a
        // null oaid as an error and anything else as success; calls made while a fetch is still
        // running start another one, since initialized is set only when a result arrives.
        if (Holder.INSTANCE.initialized) {
            if (callback == null) {
                return;
            }
            if (Holder.INSTANCE.oaid == null) {
                callback.onError(new IdException(NativeBridge.decryptString(new byte[]{}, new byte[]{})));
            } else {
                callback.onSuccess(Holder.INSTANCE.oaid);
            }
            return;
        }

        ResultCallback wrap = new ResultCallback() {
            @Override
            public void onSuccess(@NonNull String oaid) {
                // The singleton is updated before the value is saved and the caller notified, so
                // getOaid already sees it inside callback.onSuccess.
                Holder.INSTANCE.onSuccess(oaid);

                PrefsStore.putString(context, NativeBridge.decryptString(new byte[]{}, new byte[]{}), oaid);

                if (callback != null) {
                    callback.onSuccess(oaid);
                }
            }

            @Override
            public void onError(@NonNull Exception error) {
                Holder.INSTANCE.onError(error);

                if (callback != null) {
                    callback.onError(error);
                }
            }
        };

        SupplierFactory.getSupplier(context).fetch(wrap);
    }

    @Override
    public void onError(@NonNull Exception error) {
        // A failure still marks the store initialized, so later init calls replay the stored state
        // instead of fetching again.
        initialized = true;
    }

    @Override
    public void onSuccess(@NonNull String oaid) {
        this.oaid = oaid;
        initialized = true;
    }
}
