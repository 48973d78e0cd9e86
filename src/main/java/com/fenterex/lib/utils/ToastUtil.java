/*
 * Shows toasts from any thread by posting messages to a handler on the main looper. toast sends
 * what=1 with the Context as obj and the text in the message data, and the handler builds a short
 * toast from it. mctoast inflates a custom layout on the calling thread and sets the text and a
 * long duration. It then sends the finished Toast as what=2 after an optional delay. Messages with
 * an unexpected obj type or an unknown what are dropped.
 */
package com.fenterex.lib.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.melviria.NativeBridge;

public class ToastUtil {

    /**
     * Static and created with the main looper, so every show runs on the UI thread whatever thread
     * sends the message.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            Toast toast = null;
            switch (msg.what) {
                case 1: {
                    Object o = msg.obj;
                    if (!(o instanceof Context)) {
                        return;
                    }
                    // Uses the application context, so the toast does not depend on the lifetime
                    // of the passed Context.
                    toast = Toast.makeText(((Context) o).getApplicationContext(), msg.getData().getCharSequence(NativeBridge.decode(new byte[]{}, new byte[]{})), Toast.LENGTH_SHORT);
                    break;
                }
                case 2:
                    Object o = msg.obj;
                    if (!(o instanceof Toast)) {
                        return;
                    }
                    toast = (Toast) o;
                    break;

                default:
                    break;
            }

            if (null == toast) {
                return;
            }
            toast.show();
        }
    };

    /**
     * 提示
     */
    public static void toast(Context context, String text) {
        // Null or empty text sends no message.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        Message msg = mainHandler.obtainMessage(1, context);
        msg.getData().putCharSequence(NativeBridge.decode(new byte[]{}, new byte[]{}), text);
        msg.sendToTarget();
    }

    public static void mctoast(Context context, String message) {
        mctoast(context, message, 0L);
    }

    public static void mctoast(Context context, String message, long delay) {
        Toast toast = new Toast(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        // The layout and the text view are looked up by name through ResourceHelper at each call.
        int resId = ResourceHelper.getLayoutId(context, NativeBridge.decode(new byte[]{}, new byte[]{}));
        View toastRoot = inflater.inflate(resId, null);
        int textId = ResourceHelper.getViewId(context, NativeBridge.decode(new byte[]{}, new byte[]{}));
        TextView tv = toastRoot.findViewById(textId);
        tv.setText(message);
        toast.setView(toastRoot);
        toast.setDuration(Toast.LENGTH_LONG);
        // The delay is in milliseconds; zero shows the toast on the next pass of the main loop.
        mainHandler.sendMessageDelayed(mainHandler.obtainMessage(2, toast), delay);
    }
}
