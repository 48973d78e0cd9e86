/*
 * FrameLayout that stacks a centred label over a horizontal progress bar and also stores the
 * update dialog's state number. The state is only stored and returned; nothing in this view reacts
 * to it. The setState overloads change the state, the label, or both. The setProgress overloads
 * move the bar and can also set the label.
 */
package com.fenterex.lib.views.weidgets.progress_button;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The download button of the update dialog: a label over a progress bar (0..100), and the dialog's state
 * (0 download, 1 downloading, 2 installing, 3 paused, 4 downloaded, 5 failed).
 */
public class AnimButtonLayout extends FrameLayout {
    private final ProgressBar progressBar;
    private final TextView label;
    /**
     * Starts at 0 (download) until a setState call changes it.
     */
    private int state;

    public AnimButtonLayout(Context context) {
        this(context, null);
    }

    public AnimButtonLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // With a maximum of 100 the progress is a percentage, so setProgress(50) fills half the
        // bar.
        progressBar.setMax(100);
        label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        // The bar is added before the label, and a FrameLayout draws children in order, so the
        // label appears on top.
        addView(progressBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public int getState() {
        return state;
    }

    /**
     * Returns this so that calls can be chained; the label is left unchanged.
     */
    public AnimButtonLayout setState(int state) {
        this.state = state;
        return this;
    }

    public void setState(int state, String text) {
        setState(state);
        label.setText(text);
    }

    /** Sets the label of the current state. */
    public void setState(String text) {
        label.setText(text);
    }

    public void setProgress(float percent) {
        // The cast truncates the fraction, so 42.9 shows as 42.
        progressBar.setProgress((int) percent);
    }

    public void setProgress(String text, float percent) {
        label.setText(text);
        setProgress(percent);
    }
}
