/*
 * Shows a full-screen, non-cancelable splash image for a configured time, then dismisses it and
 * reports completion. The image depends on screen orientation, and the background color and delay
 * come from GameData properties. onCreate builds the view and posts a delayed task on the main
 * looper. That task dismisses the dialog and, if a listener was set, hands that listener's
 * controller and CoreData's listener to SplashController. Any listener passed to setListener must
 * also be a SplashOwner, because the task casts it.
 */
package com.fenterex;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenterex.lib.CoreData;
import com.fenterex.lib.model.init.GameData;
import com.fenterex.lib.utils.ResourceHelper;
import com.melviria.NativeBridge;

public class SplashDialog extends Dialog {
    public SplashDialog(Context context) {
        // The dialog theme is resolved by name to a style id at construction.
        super(context, ResourceHelper.getStyleId(context, NativeBridge.decode(new byte[]{}, new byte[]{})));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setWindowAnimations(android.R.style.Animation_Toast);
        boolean portrait = getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        // Orientation is read once here, and the chosen drawable name is resolved to a resource
        // id.
        int resId = ResourceHelper.getDrawableId(getContext(), portrait ? NativeBridge.decode(new byte[]{}, new byte[]{81, -14}) : NativeBridge.decode(new byte[]{}, new byte[]{51, -57}));
        GameData gameData = CoreData.getInstance().getGameData(getContext());
        // Without a window the dialog falls back to a LinearLayout with the drawable as its
        // background, skipping the color, cutout and window styling.
        if (getWindow() != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowManager.LayoutParams attributes = getWindow().getAttributes();
                // From API 28 up, short-edges cutout mode lets the splash extend into the notch
                // area.
                attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                getWindow().setAttributes(attributes);
            }
            String property = gameData.getProperty(NativeBridge.decode(new byte[]{}, new byte[]{}));
            // Black is kept when the property is empty or unparseable; for example "#FF0000" gives
            // red, while "red1" makes parseColor throw and leaves black.
            int color = Color.BLACK;
            if (!TextUtils.isEmpty(property)) {
                try {
                    color = Color.parseColor(property);
                } catch (Exception ex) {
                    // invalid color string: keep black
                }
            }
            getWindow().setBackgroundDrawable(new ColorDrawable(color));
            PrefsStore.applyWindowStyle(getWindow());
            ImageView splash = new ImageView(getContext());
            splash.setImageResource(resId);
            // FIT_CENTER keeps the aspect ratio, so any leftover bands show the window background
            // color.
            splash.setScaleType(ImageView.ScaleType.FIT_CENTER);
            setContentView(splash);
        } else {
            LinearLayout layout = new LinearLayout(getContext());
            layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            setContentView(layout);
            layout.setBackgroundResource(resId);
        }
        // Back presses and outside taps cannot close the dialog, so only the delayed task ends it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        final Handler handler = new Handler(Looper.getMainLooper());
        // The delay in milliseconds comes from a property with a decoded default, and a
        // non-numeric value makes parseInt throw out of onCreate.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The check skips dismissing a dialog that is already gone, but the listener is
                // still notified.
                if (isShowing()) {
                    dismiss();
                }
                if (listener != null) SplashController.notifySplashFinished(((SplashOwner) listener).controller, CoreData.getInstance().getListener());
            }
        }, Integer.parseInt(gameData.getProperty(NativeBridge.decode(new byte[]{}, new byte[]{}), NativeBridge.decode(new byte[]{}, new byte[]{}))));
    }

    /**
     * This field is read only when the delayed task runs, so it can be set any time before the
     * delay elapses.
     */
    private SplashListener listener;

    /**
     * Returns this so it can be chained, as in new SplashDialog(ctx).setListener(l).show().
     */
    public SplashDialog setListener(SplashListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Declares no methods and is used only as a type for the listener field.
     */
    public interface SplashListener {
    }
}
