/*
 * Floating, draggable overlay layout that moves its window through FloatWindowManager's shared
 * layout params, snaps to the nearer side edge on release, and after an idle delay can fade and
 * slide partly off-screen. Touch events drive the flow: a press cancels running animations and any
 * pending hide, moves rewrite the window position, and a release reports a click if the finger
 * barely moved, then restarts the hide timer and snaps to an edge. Every position change writes
 * FloatWindowManager.getInstance().layoutParams and then calls updateLayout, so this class shares
 * that object with the manager. The activity's visible display frame, cached in visibleFrame,
 * offsets the drag coordinates and bounds the snap targets.
 */
package com.fenterex.lib.views.weidgets;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;

import com.fenterex.FloatWindowManager;
import com.fenterex.PrefsStore;
import com.fenterex.UpdateListener;
import com.fenterex.lib.utils.ResourceHelper;
import com.melviria.NativeBridge;

public class EdgeSnapLayout extends FrameLayout {
    /**
     * Pixel distance under which a release counts as a click. It is static, so every instance
     * shares it, and each initialised layout overwrites it with 5dp converted to pixels.
     */
    private static int clickSlop = 15;
    private final TimeInterpolator decelerateInterpolator =
            new DecelerateInterpolator();
    private final TimeInterpolator overshootInterpolator =
            new OvershootInterpolator(3f);
    /**
     * Visible display frame of the activity window, refreshed by resetVisibility and
     * updateVisibleFrame. Its left and top offset drag coordinates, and its width and height bound
     * the snap targets; while its right edge is still 0, isOnLeftHalf treats the view as being on
     * the left.
     */
    private final Rect visibleFrame = new Rect();
    /**
     * Raw screen position at press time, compared with the release position to detect a click.
     */
    private float downRawX, downRawY;
    /**
     * Touch point inside this view at press time, subtracted while dragging so the spot under the
     * finger stays put.
     */
    private float touchOffsetX, touchOffsetY;
    /**
     * Raw position of the latest move; only ACTION_MOVE updates it, so after a plain tap
     * isOnLeftHalf still uses the previous drag's position.
     */
    private float lastRawX, lastRawY;
    /**
     * Kept so that a new press or hideNow can cancel a snap that is still running.
     */
    private ValueAnimator snapAnimator;
    private View contentView;
    /**
     * Receives onClick for taps and onHide from hideNow; may be null.
     */
    private UpdateListener dragListener;
    /**
     * Child whose gravity is flipped toward the on-screen side when the view half-hides; its
     * layout params are cached at init and changed in place.
     */
    private View dockView;
    private FrameLayout.LayoutParams dockLayoutParams;
    /**
     * While false, the delayed hide message does nothing, so the view stays fully visible and in
     * place.
     */
    private boolean halfHide = false;
    // Message 1 fades the view and slides it partly past the nearest screen edge
    private final Handler hideHandler = new Handler(Looper.getMainLooper()) {
        // Runs on the main looper. It returns early if the window is detached or the content is no
        // longer fully opaque, so a second message cannot slide an already faded view further.
        @SuppressLint("RtlHardcoded")
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                try {
                    if (!FloatWindowManager.isViewAttached(EdgeSnapLayout.this))
                        return;
                    if (contentView.getAlpha() != 1f)
                        return;
                    if (halfHide) {
                        // The slide distance is 60% of this view's width: a 200px-wide view moves
                        // 120px, leaving 80px on screen.
                        float hideOffset = getMeasuredWidth() * 0.6f;
                        if (isOnLeftHalf()) {
                            // The start x is captured once, so each frame sets an absolute
                            // position from it instead of adding offsets.
                            int startX = FloatWindowManager.getInstance().layoutParams.x;
                            contentView.animate()
                                    .alpha(0.5f)
                                    .setInterpolator(overshootInterpolator)
                                    .setDuration(500)
                                    .setUpdateListener(animation -> {
                                        try {
                                            // The animated value is the interpolated fraction.
                                            // With the overshoot interpolator it briefly exceeds
                                            // 1, so the view dips past startX - hideOffset before
                                            // settling there.
                                            FloatWindowManager.getInstance().layoutParams.x = Math.round(startX - hideOffset * ((Float) animation.getAnimatedValue()).floatValue());
                                            FloatWindowManager.getInstance().updateLayout();
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    });
                            // The view slides off the left edge, so moving the dock to the right
                            // keeps it on the part that stays visible.
                            if (dockView != null && dockLayoutParams != null) {
                                if ((dockLayoutParams.gravity & Gravity.LEFT) == Gravity.LEFT) {
                                    dockLayoutParams.gravity = Gravity.RIGHT;
                                    dockView.setLayoutParams(dockLayoutParams);
                                }
                            }
                        } else {
                            int startX = FloatWindowManager.getInstance().layoutParams.x;
                            contentView.animate()
                                    .alpha(0.5f)
                                    .setInterpolator(overshootInterpolator)
                                    .setDuration(500)
                                    .setUpdateListener(animation -> {
                                        try {
                                            // Mirror of the left case: x grows toward startX +
                                            // hideOffset, pushing the view past the right edge.
                                            FloatWindowManager.getInstance().layoutParams.x = Math.round(startX + hideOffset * ((Float) animation.getAnimatedValue()).floatValue());
                                            FloatWindowManager.getInstance().updateLayout();
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    });
                            // The dock moves to the left, the side that remains on screen.
                            if (dockView != null && dockLayoutParams != null) {
                                if ((dockLayoutParams.gravity & Gravity.RIGHT) == Gravity.RIGHT) {
                                    dockLayoutParams.gravity = Gravity.LEFT;
                                    dockView.setLayoutParams(dockLayoutParams);
                                }
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    };
    private final Activity activity;

    /**
     * Animates the window over 600ms from its current position to the nearer side edge and clamps
     * y into the visible frame. Each frame sets position = start - (start - end) * fraction, a
     * linear blend that the decelerate interpolator eases out.
     */
    private void animateToEdge() {
        int startX = FloatWindowManager.getInstance().layoutParams.x;
        int startY = FloatWindowManager.getInstance().layoutParams.y;
        int endX;
        if (isOnLeftHalf()) {
            endX = 0;
        } else {
            // The right-edge target keeps the whole width on screen: with a 1080px frame and a
            // 100px view, endX is 980.
            endX = visibleFrame.width() - getMeasuredWidth();
        }
        float endY = startY;
        // y is clamped to [0, frame height - view height]: a start y of -40 becomes 0, and with a
        // 1920px frame and a 100px-tall view, 1900 becomes 1820.
        if (endY < 0) {
            endY = 0;
        } else if (endY > visibleFrame.height() - getMeasuredHeight()) {
            endY = visibleFrame.height() - getMeasuredHeight();
        }
        snapAnimator = ValueAnimator.ofFloat(0f, 1f);
        snapAnimator.setDuration(600);
        snapAnimator.setInterpolator(decelerateInterpolator);
        // The update lambda needs effectively final copies of the computed targets.
        float finalEndY = endY;
        int finalEndX = endX;
        snapAnimator.addUpdateListener(animation -> {
            float v = (Float) animation.getAnimatedValue();
            WindowManager.LayoutParams params = FloatWindowManager.getInstance().layoutParams;
            params.x = Math.round(startX - (startX - finalEndX) * v);
            float fromY = startY;
            FloatWindowManager.getInstance().layoutParams.y = Math.round(fromY - (fromY - finalEndY) * v);
            FloatWindowManager.getInstance().updateLayout();
        });
        snapAnimator.start();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event == null) return false;
        switch (event.getAction()) {
            // On press, the view records where the finger is, stops any snap or fade in progress,
            // cancels the pending hide and restores full opacity before a drag starts.
            case MotionEvent.ACTION_DOWN:
                touchOffsetX = event.getX();
                touchOffsetY = event.getY();
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                if (snapAnimator != null && snapAnimator.isRunning()) {
                    snapAnimator.cancel();
                }
                contentView.animate().cancel();
                if (hideHandler != null)
                    hideHandler.removeCallbacksAndMessages(null);
                // resetVisibility restores opacity but not position; a half-hidden view comes back
                // on screen through the snap on release.
                resetVisibility();
                break;
            case MotionEvent.ACTION_MOVE:
                lastRawX = event.getRawX();
                lastRawY = event.getRawY();
                // Window x follows the finger minus the press offset and the frame's left edge:
                // raw x 500, offset 20 and frame left 0 give x 480.
                FloatWindowManager.getInstance().layoutParams.x = Math.round(lastRawX - touchOffsetX - visibleFrame.left);
                FloatWindowManager.getInstance().layoutParams.y = Math.round(lastRawY - touchOffsetY - visibleFrame.top);
                FloatWindowManager.getInstance().updateLayout();
                break;
            case MotionEvent.ACTION_UP:
                // Treat a touch that barely moved as a click
                if (Math.abs(Math.abs(downRawX) - Math.abs(event.getRawX())) < clickSlop
                        && Math.abs(Math.abs(downRawY) - Math.abs(event.getRawY())) < clickSlop
                ) {
                    // Both axes must have moved less than clickSlop; with a slop of 15, a 10px by
                    // 4px move still counts as a click.
                    if (dragListener != null)
                        dragListener.onClick(this);
                }
                // The hide timer and the snap run on every release, including after a click.
                scheduleHide();
                animateToEdge();
        }
        // Consuming every event, including the press, is what lets this view receive the move and
        // up events that follow.
        return true;
    }

    /**
     * Cancels any pending hide and makes the content fully opaque. On Android 9 and later it
     * copies the activity window's display-cutout mode onto the floating window, relaying out only
     * when the mode changed, and it then refreshes visibleFrame so later drags and snaps use
     * current bounds.
     */
    public void resetVisibility() {
        if (hideHandler != null)
            hideHandler.removeCallbacksAndMessages(null);
        contentView.setAlpha(1f);
        if (activity != null)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                int mode = activity.getWindow().getAttributes().layoutInDisplayCutoutMode;
                if (FloatWindowManager.getInstance().layoutParams.layoutInDisplayCutoutMode != mode) {
                    FloatWindowManager.getInstance().layoutParams.layoutInDisplayCutoutMode = mode;
                    FloatWindowManager.getInstance().updateLayout();
                }
            }
        if (activity != null)
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleFrame);
    }

    /**
     * Needs an Activity, which is kept for reading its window's visible frame and cutout mode.
     */
    public EdgeSnapLayout(Activity context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.activity = context;
        initView();
    }

    /**
     * Returns the activity's display height in pixels, or a fixed 1920 when activity is null.
     */
    public static int getScreenHeight(Activity activity) {
        if (activity != null) {
            DisplayMetrics dm = activity.getResources().getDisplayMetrics();
            return dm.heightPixels;
        }
        return 1920;
    }

    /**
     * Inflates the layout into this view and finds the content and dock children by resource names
     * from NativeBridge.decode. The dock's params are cast to FrameLayout.LayoutParams, so the
     * dock must sit in a FrameLayout parent. With clipping off, children can draw outside the
     * bounds, and the hide timer starts immediately.
     */
    private void initView() {
        inflate(getContext(), ResourceHelper.getLayoutId(getContext(), NativeBridge.decode(new byte[]{}, new byte[]{})), this);
        contentView = this.findViewById(ResourceHelper.getViewId(getContext(), NativeBridge.decode(new byte[]{}, new byte[]{})));
        dockView = this.findViewById(ResourceHelper.getViewId(getContext(), NativeBridge.decode(new byte[]{}, new byte[]{})));
        dockLayoutParams = (FrameLayout.LayoutParams) dockView.getLayoutParams();
        setClipChildren(false);
        setClipToPadding(false);
        setClickable(true);
        scheduleHide();
        // Converts 5dp to pixels, which replaces the static value for all instances.
        clickSlop = PrefsStore.dpToPx(getContext(), 5.0f);
        // Reading the frame is posted so it happens on a later main-thread turn, after
        // construction has finished.
        post(new Runnable() {
            @Override
            public void run() {
                updateVisibleFrame();
            }
        });
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Posted so the new configuration's layout is in place first; the view is then made
        // opaque, its frame is re-read, the hide timer is restarted and the view snaps inside the
        // new bounds.
        post(new Runnable() {
            @Override
            public void run() {
                resetVisibility();
                scheduleHide();
                animateToEdge();
            }
        });
    }

    public void setHalfHide(boolean hide) {
        this.halfHide = hide;
    }

    public void setListener(UpdateListener dragListener) {
        this.dragListener = dragListener;
    }

    /**
     * With a 1080px-wide frame starting at 0, the centre is 540, so a last drag x of 600 counts as
     * the right half.
     */
    protected boolean isOnLeftHalf() {
        if (visibleFrame.right == 0) {
            return true;
        }
        return lastRawX < visibleFrame.centerX();
    }

    protected void updateVisibleFrame() {
        if (activity == null) return;
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleFrame);
    }

    @SuppressLint("RtlHardcoded")
    public void scheduleHide() {
        if (hideHandler == null) {
            return;
        }
        // A pending hide is left alone, so repeated calls never push the deadline back: calls at
        // 0s and at 1s still hide at 2.5s.
        if (!hideHandler.hasMessages(1)) {
            hideHandler.sendEmptyMessageDelayed(1, (long) (1000 * 2.5));
        }
    }

    /**
     * Stops the hide timer and any running snap and clears the view's animation, then reports
     * onHide to the listener.
     */
    public void hideNow() {
        if (hideHandler != null)
            hideHandler.removeCallbacksAndMessages(null);
        if (snapAnimator != null && snapAnimator.isRunning()) {
            snapAnimator.cancel();
        }
        clearAnimation();
        if (dragListener != null)
            dragListener.onHide();
    }

    public void setDockVisibility(int visibility) {
        if (dockView != null) {
            // Posted to the dock view so the change runs on the UI thread, which lets callers use
            // this from any thread.
            dockView.post(new Runnable() {
                @Override
                public void run() {
                    dockView.setVisibility(visibility);
                }
            });
        }
    }
}
