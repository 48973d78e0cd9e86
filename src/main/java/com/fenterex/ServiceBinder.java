/*
 * Binds to a service once, turns its binder into a string with a caller-supplied transformer, and
 * reports the outcome through ResultCallback. bind starts the binding with BIND_AUTO_CREATE, and a
 * refused bind or any thrown exception goes straight to onError. When onServiceConnected later
 * runs, a null or empty string counts as failure. The connection then unbinds itself whether the
 * query succeeded or failed.
 */
package com.fenterex;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.Nullable;

import com.melviria.NativeBridge;

class ServiceBinder implements ServiceConnection {
    private final Context context;
    private final ResultCallback callback;
    private final BinderTransformer transformer;

    public static void bind(Context context, Intent intent, ResultCallback callback, BinderTransformer transformer) {
        ServiceBinder sb = new ServiceBinder(context, callback, transformer);
        boolean success = false;
        try {
            // When this returns false, no connection callback will follow, so the error has to be
            // reported here.
            success = sb.context.bindService(intent, sb, Context.BIND_AUTO_CREATE);
            if (!success) throw new IdException(NativeBridge.decode(new byte[]{}, new byte[]{}));
            DebugLog.log(NativeBridge.decode(new byte[]{}, new byte[]{}) + intent);
        } catch (Exception e) {
            sb.callback.onError(e);
        }
    }

    private ServiceBinder(Context context, ResultCallback callback, BinderTransformer transformer) {
        // Binding and unbinding both go through this stored context, which unbindService needs in
        // order to find the same connection.
        this.context = context instanceof Application ? context : context.getApplicationContext();
        this.callback = callback;
        this.transformer = transformer;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        DebugLog.log(NativeBridge.decode(new byte[]{}, new byte[]{}) + name.getClassName());
        try {
            // The transformer may throw RemoteException, which reaches onError through the catch
            // below.
            String value = transformer.transform(service);
            // Null and "" are both rejected, so onSuccess only ever receives a non-empty string.
            if (value == null || value.length() == 0)
                throw new IdException(NativeBridge.decode(new byte[]{}, new byte[]{}));
            DebugLog.log(NativeBridge.decode(new byte[]{}, new byte[]{}) + value);
            callback.onSuccess(value);
        } catch (Exception e) {
            DebugLog.log(e);
            callback.onError(e);
        } finally {
            // The connection is only needed for this single query
            try {
                // This runs after onSuccess or onError has already been called, and a failure to
                // unbind is only logged.
                context.unbindService(this);
                DebugLog.log(NativeBridge.decode(new byte[]{}, new byte[]{}) + name.getClassName());
            } catch (Exception e) {
                DebugLog.log(e);
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        DebugLog.log(NativeBridge.decode(new byte[]{}, new byte[]{}) + name.getClassName());
    }

    @FunctionalInterface
    public interface BinderTransformer {
        @Nullable
        String transform(IBinder service) throws RemoteException;
    }
}
