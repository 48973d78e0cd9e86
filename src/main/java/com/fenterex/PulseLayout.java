/*
 * Draws a step's dot. fill is the fraction of the radius covered by the active colour, from 0 to
 * 1. onDraw paints the full inactive circle and then an active circle of radius times fill on top.
 * animateIn and animateOut animate fill to 1 or 0 over 200 ms, redrawing each frame, and then run
 * the given action. The view asks for a square of twice the radius through LinearLayout params.
 */
package com.fenterex;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A step's dot in {@link StepIndicator}: a circle in the inactive colour, filled from its centre with the active
 * colour once the step is reached.
 */
public class PulseLayout extends View {
    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    final int activeColor;
    final int inactiveColor;
    private final int radius;
    /**
     * A reached step starts full and an unreached one empty, with no animation.
     */
    float fill;

    public PulseLayout(Context context, boolean reached, int activeColor, int inactiveColor, int radius) {
        super(context);
        this.activeColor = activeColor;
        this.inactiveColor = inactiveColor;
        this.radius = radius;
        this.fill = reached ? 1f : 0f;
        setLayoutParams(new LinearLayout.LayoutParams(radius * 2, radius * 2));
    }

    public void animateIn(Runnable endAction) {
        animateFill(1f, endAction);
    }

    public void animateOut(Runnable endAction) {
        animateFill(0f, endAction);
    }

    private void animateFill(float target, final Runnable endAction) {
        // Starting from the current fill lets a reversal midway continue from where the dot is.
        ValueAnimator animator = ValueAnimator.ofFloat(fill, target);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                fill = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // This also runs if the animator is cancelled, since onAnimationEnd follows
                // onAnimationCancel.
                endAction.run();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        paint.setColor(inactiveColor);
        canvas.drawCircle(cx, cy, radius, paint);
        paint.setColor(activeColor);
        // With radius 10 and fill 0.5, the active disc has radius 5 inside the inactive circle.
        canvas.drawCircle(cx, cy, radius * fill, paint);
    }
}
