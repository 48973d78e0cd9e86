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
 * The bar between two dots in {@link StepIndicator}: it takes the free width of the row and fills from the left
 * with the active colour once the step after it is reached.
 */
public class BarLayout extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int activeColor;
    private final int inactiveColor;
    private float fill;

    public BarLayout(Context context, boolean reached, int activeColor, int inactiveColor, int height, int margin) {
        super(context);
        this.activeColor = activeColor;
        this.inactiveColor = inactiveColor;
        this.fill = reached ? 1f : 0f;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, height, 1f);
        params.leftMargin = margin;
        params.rightMargin = margin;
        setLayoutParams(params);
    }

    public void animateIn(Runnable endAction) {
        animateFill(1f, endAction);
    }

    public void animateOut(Runnable endAction) {
        animateFill(0f, endAction);
    }

    private void animateFill(float target, final Runnable endAction) {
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
                endAction.run();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(inactiveColor);
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        paint.setColor(activeColor);
        canvas.drawRect(0, 0, getWidth() * fill, getHeight(), paint);
    }
}
