/*
 * Runs report saving and cache cleanup on one background HandlerThread, reached through a lazily
 * created process-wide instance. saveReport and cleanup each pack their arguments into a Message.
 * The handler on the worker's looper handles these one at a time in queue order, so a save and a
 * later cleanup never overlap. A save writes type, url and error into a Properties object for
 * PropertiesWriter and then runs IdCacheHelper.cleanup; a cleanup message runs only that last
 * step.
 */
package com.fenterex;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.melviria.NativeBridge;

import java.util.Properties;

public class InfoCacheWorker {

    private final HandlerThread thread;
    private final Handler handler;

    private static InfoCacheWorker instance;

    public static InfoCacheWorker getInstance() {

        if (instance == null) {
            synchronized (InfoCacheWorker.class) {
                // Checked again inside the lock so that two threads passing the first test
                // together still create only one worker.
                if (instance == null) {
                    instance = new InfoCacheWorker();
                }
            }
        }
        return instance;
    }

    private InfoCacheWorker() {
        thread = new HandlerThread(NativeBridge.decode(new byte[]{}, new byte[]{}));
        // The thread is started before getLooper is called, because the handler below is bound to
        // that thread's looper.
        thread.start();

        handler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0x1:
                        Context context = (Context) msg.obj;

                        Properties properties = new Properties();

                        // Bundle.getString with a default also returns the default when the stored
                        // value is null, so a null url or error passed to saveReport arrives here
                        // as an empty string.
                        String type = msg.getData().getString(NativeBridge.decode(new byte[]{}, new byte[]{}), NativeBridge.decode(new byte[]{}, new byte[]{}));
                        String url = msg.getData().getString(NativeBridge.decode(new byte[]{}, new byte[]{}), "");
                        String error = msg.getData().getString(NativeBridge.decode(new byte[]{}, new byte[]{}), "");
                        properties.put(NativeBridge.decode(new byte[]{}, new byte[]{}), type);
                        properties.put(NativeBridge.decode(new byte[]{}, new byte[]{}), url);
                        properties.put(NativeBridge.decode(new byte[]{}, new byte[]{}), error);
                        PropertiesWriter.saveProperties(context, properties);

                        // Runs in the same message after saveProperties returns, so every saved
                        // report is followed by a cleanup.
                        IdCacheHelper.cleanup(context);
                        break;
                    case 0x2:
                        IdCacheHelper.cleanup((Context)msg.obj);
                        break;
                    default:
                        break;
                }
            }
        };

    }

    public void cleanup(Context context) {
        // init runs synchronously on the caller's thread and completes before the 0x2 message is
        // queued; the cleanup itself runs later on the worker thread.
        IdCacheHelper.init(context);
        handler.obtainMessage(0x2, context).sendToTarget();
    }

    public void saveReport(@NonNull Context context, @NonNull String type, @Nullable String url, @Nullable String error) {
        // The context travels in msg.obj and the strings in the message's Bundle, matching how
        // case 0x1 unpacks them.
        Message message = handler.obtainMessage(0x1, context);
        Bundle bundle = message.getData();
        bundle.putString(NativeBridge.decode(new byte[]{}, new byte[]{}), type);
        bundle.putString(NativeBridge.decode(new byte[]{}, new byte[]{}), url);
        bundle.putString(NativeBridge.decode(new byte[]{}, new byte[]{}), error);
        message.sendToTarget();
    }
}
