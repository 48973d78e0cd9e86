package com.fenterex;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.LinearLayout;

/**
 * The bar between two dots in {@link StepIndicator}: it takes the free width of the row and fills from the left
 * with the active colour once the step after it is reached.
 */
public class BarLayout extends PulseLayout {

    public BarLayout(Context context, boolean reached, int activeColor, int inactiveColor, int height, int margin) {
        super(context, reached, activeColor, inactiveColor, 0);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, height, 1f);
        params.leftMargin = margin;
        params.rightMargin = margin;
        setLayoutParams(params);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(inactiveColor);
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        paint.setColor(activeColor);
        canvas.drawRect(0, 0, getWidth() * fill, getHeight(), paint);
    }
}
