/*
 * Decides how an exit request is handled and does it on the main thread: either the platform SDK
 * exits directly or a confirmation dialog is shown. requestExit picks message 102 when
 * GameCore.sdkapi is set and the game data's platform-exit flag is 1, and 100 otherwise. The
 * handler then calls sdkapi.exit for 102, or shows the dialog. The single shared instance holds
 * one cached dialog and reuses it while the context matches. Confirming the dialog passes the exit
 * to the listener, to superExit, or to sdkapi.exit.
 */
package com.fenterex;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ContextThemeWrapper;

import com.fenterex.lib.CoreData;
import com.fenterex.lib.ILSApi;
import com.fenterex.lib.core.GameCore;
import com.fenterex.lib.model.init.GameData;
import com.fenterex.lib.platform.CorePlatform;
import com.melviria.NativeBridge;

public class ExitDialogHelper {
    private AlertDialog dialog;

    // 100: show the exit confirmation dialog, 102: let the platform SDK handle the exit
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final Context context;
            switch (msg.what) {
                case 100:
                    // A message whose obj is not a Context is dropped without any dialog or exit.
                    if (!(msg.obj instanceof Context)) {
                        return;
                    }
                    context = (Context) msg.obj;
                    break;
                case 102:
                    if (!(msg.obj instanceof Context)) {
                        return;
                    }
                    context = (Context) msg.obj;
                    ILSApi sdkapi = GameCore.sdkapi;
                    if (sdkapi != null) {
                        sdkapi.exit(context);
                        return;
                    }
                    // If sdkapi became null after requestExit queued message 102, the switch falls
                    // through and the dialog is shown instead.
                    break;
                default:
                    return;
            }
            showExitDialog(context);
        }
    };

    private ExitDialogHelper() {

    }

    private static ExitDialogHelper instance;

    /**
     * Lazily created; synchronized so that concurrent first calls still produce just one instance.
     */
    public static synchronized ExitDialogHelper getInstance() {
        if (instance == null) {
            instance = new ExitDialogHelper();
        }
        return instance;
    }

    public void showExitDialog(final Context context) {
        // Rebuild the dialog when it was created for a different context
        if (dialog == null ||
                (dialog.getContext() != context
                        && (!(dialog.getContext() instanceof ContextThemeWrapper)
                        || ((ContextThemeWrapper) dialog.getContext()).getBaseContext() != context))) {
            // The click listener captures this call's context, so a cached dialog keeps exiting
            // with the context it was built for, which is either the same context or a wrapper
            // around it.
            dialog = new AlertDialog.Builder(context,
                    android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth)
                    .setMessage(NativeBridge.decode(new byte[]{}, new byte[]{}))
                    .setPositiveButton(NativeBridge.decode(new byte[]{}, new byte[]{}), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // sdkapi is read at click time, not at build time, so a cached dialog
                            // follows the current value.
                            ILSApi sdkapi = GameCore.sdkapi;
                            if (sdkapi == null) {
                                // With no sdkapi and no listener, confirming only dismisses the
                                // dialog.
                                if (CoreData.getInstance().getListener() != null) {
                                    CoreData.getInstance().getListener().exit();
                                }
                            } else if (sdkapi instanceof CorePlatform) {
                                ((CorePlatform) sdkapi).superExit(context);
                            } else {
                                // CorePlatform instances go through superExit above, and any other
                                // implementation gets the plain exit call.
                                sdkapi.exit(context);
                            }
                        }
                    })
                    .setNegativeButton(NativeBridge.decode(new byte[]{}, new byte[]{}), null)
                    .create();
        }
        // Called on every request, whether the dialog was rebuilt or reused.
        dialog.show();
    }

    /**
     * Safe to call from any thread, because it only posts to the main-looper handler and returns
     * before anything is shown.
     */
    public void requestExit(Context context) {
        if (GameCore.sdkapi != null && GameData.get(context).getUsePlatformExit() == 1) {
            handler.obtainMessage(102, context).sendToTarget();
        } else {
            handler.obtainMessage(100, context).sendToTarget();
        }
    }
}
