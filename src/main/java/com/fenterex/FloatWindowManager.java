/*
 * Keeps one floating EdgeSnapLayout window above an activity, shared through a lazily created
 * singleton. show builds WindowManager layout params from the activity's window token and posts a
 * ViewAddTask to the main-thread Handler. updateLayout reapplies layoutParams, and dismiss removes
 * the view at once and drops every reference and pending post. The view, params and WindowManager
 * are shared fields, so updateLayout, hideView and showView do nothing until show has run, and
 * after dismiss, show has to be called again.
 */
package com.fenterex;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.fenterex.lib.views.weidgets.EdgeSnapLayout;
import com.melviria.NativeBridge;

public class FloatWindowManager {

    /**
     * volatile so the double-checked locking in getInstance never publishes a half-built instance.
     */
    private volatile static FloatWindowManager instance;
    /**
     * Bound to the main looper, so posted tasks run on the UI thread whichever thread calls show.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Public so callers can change position fields before calling updateLayout; null after
     * dismiss.
     */
    public WindowManager.LayoutParams layoutParams;
    private EdgeSnapLayout floatView;
    WindowManager windowManager;

    /**
     * Runs at the start of every show. When a view already exists, it cancels its animation,
     * resets visibility, schedules a hide and posts a ViewAddTask for the same view and params.
     * The creating branch of show, which needs floatView to be null, is then skipped and the
     * existing view is reused.
     */
    private void removeFloatView() {
        if (windowManager != null && floatView != null) {
            floatView.animate().cancel();
            floatView.resetVisibility();
            if (floatView != null) {
                floatView.scheduleHide();
            }
            ViewAddTask task = new ViewAddTask(this, floatView, layoutParams);
            if (windowManager != null)
                handler.post(task);
        }
    }

    public void dismiss() {
        if (floatView != null) {
            floatView.hideNow();
        }
        if (windowManager != null) {
            // removeViewImmediate throws for a view not in the window, so attachment is checked
            // first and any other failure is only printed.
            if (floatView != null && isViewAttached(floatView)) {
                try {
                    windowManager.removeViewImmediate(floatView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            floatView = null;
            layoutParams = null;
            windowManager = null;
            // Drops posted ViewAddTasks, so a pending add cannot run after the view has been
            // removed.
            if (handler != null)
                handler.removeCallbacksAndMessages(null);
        }
    }

    public static boolean isViewAttached(@NonNull View v) {
        // isAttachedToWindow exists from KitKat; older releases fall back to a non-null window
        // token.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return v.isAttachedToWindow();
        } else {
            return v.getWindowToken() != null;
        }
    }

    public static FloatWindowManager getInstance() {
        if (instance == null) {
            synchronized (FloatWindowManager.class) {
                if (instance == null) {
                    instance = new FloatWindowManager();
                }
            }
        }
        return instance;
    }

    private FloatWindowManager() {
    }

    public void show(Activity activity, boolean isHalfHide, UpdateListener listener) {
        // Locked on the instance so two concurrent show calls cannot both create a view.
        synchronized (this) {
            removeFloatView();

            if (activity == null) {
                return;
            }

            if (windowManager == null) {
                // Looked up once and kept until dismiss clears it.
                windowManager = (WindowManager) activity.getSystemService(NativeBridge.decryptString(new byte[]{}, new byte[]{}));
            }

            if (floatView == null) {
                floatView = new EdgeSnapLayout(activity, null, 0);
                floatView.setListener(listener);
                floatView.setHalfHide(isHalfHide);
                int screenHeight = EdgeSnapLayout.getScreenHeight(activity);
                // Wraps its content at x 0 and y one sixth of the screen height, e.g. 320 px on a
                // 1920 px screen, measured from the top-left corner set by gravity. It is not
                // focusable, so key input stays with the activity.
                WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT
                        , WindowManager.LayoutParams.WRAP_CONTENT,
                        0, screenHeight / 6,
                        WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                                | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                        PixelFormat.RGBA_8888);

                params.gravity = Gravity.START | Gravity.TOP;
                // The activity's decor view token ties this panel to the activity window; the
                // token is null until the decor view is attached to its window.
                params.token = activity.getWindow().getDecorView().getWindowToken();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    // Copies the activity's display cutout mode, available from API 28, so the
                    // float lays out against the same screen area.
                    params.layoutInDisplayCutoutMode = activity.getWindow().getAttributes().layoutInDisplayCutoutMode;
                }
                layoutParams = params;

                ViewAddTask task = new ViewAddTask(this, floatView, params);
                if (windowManager != null)
                    handler.post(task);
            }
        }
    }

    public void hideView() {
        if (floatView != null) {
            floatView.setDockVisibility(View.GONE);
        }
    }

    public void updateLayout() {
        if (windowManager == null) {
            return;
        }
        try {
            // Exceptions, such as the view not being attached yet or a null view after dismiss,
            // are printed instead of thrown.
            windowManager.updateViewLayout(floatView, layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showView() {
        if (floatView != null) {
            floatView.setDockVisibility(View.VISIBLE);
        }
    }

    /**
     * Only schedules a hide; unlike dismiss, it does not remove the view or clear any field.
     */
    public void destroy() {
        if (floatView != null) {
            floatView.scheduleHide();
        }
    }
}
