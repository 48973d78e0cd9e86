/*
 * Loading dialog whose content is inflated from a layout, with the layout and the theme both
 * looked up by name. show wraps the platform show. It keeps the window unfocusable while
 * PrefsStore.applyWindowStyle runs, then restores focus. OnDialogReadyListener is a callback type
 * that receives a LoadingDialog.
 */
package com.fenterex.lib.views.weidgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.fenterex.PrefsStore;
import com.fenterex.lib.utils.ResourceHelper;
import com.melviria.NativeBridge;

public class LoadingDialog extends Dialog {
    /**
     * Kept apart from getContext(), which returns a theme wrapper. Layout and view ids are
     * resolved against the context the caller passed in.
     */
    private Context context;

    public LoadingDialog(Context context) {
        this(context, ResourceHelper.getStyleId(context,
                NativeBridge.decrypt(new byte[]{},
                        new byte[]{})));
        this.context = context;
    }

    LoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setAttributes(getWindow().getAttributes());
        super.onCreate(savedInstanceState);

        // The service name comes from NativeBridge.decrypt, and the cast requires that service to
        // be a LayoutInflater.
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(NativeBridge.decrypt(new byte[]{},
                        new byte[]{}));
        // Inflating with a null parent drops the layout root's own params, so the MATCH_PARENT
        // params given to setContentView apply instead.
        View view = inflater.inflate(ResourceHelper.getLayoutId(context,
                NativeBridge.decrypt(new byte[]{},
                        new byte[]{})),
                null);
        TextView loadingTv = view.findViewById(ResourceHelper.getViewId(context,
                NativeBridge.decrypt(new byte[]{},
                        new byte[]{})));
        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void show() {
        // Show without focus first so the window style applied below is kept
        if (getWindow() != null) {
            // The mask equals the flag, so only the not-focusable bit changes.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
        super.show();
        // Runs after super.show, once the window has been added to the window manager.
        PrefsStore.applyWindowStyle(getWindow());

        if (getWindow() != null) {
            // Clearing the flag lets the dialog take focus, and so key input, again.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    public interface OnDialogReadyListener {
        void onDialogReady(LoadingDialog dialog);
    }
}
