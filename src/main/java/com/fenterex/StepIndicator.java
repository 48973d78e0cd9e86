/*
 * Draws a horizontal step indicator with one dot per label, a bar between each pair of dots and a
 * row of labels beneath, and moves the highlighted step forward or back with chained animations.
 * buildSteps creates the views after the first global layout. From then on stepEntries links each
 * step's label, its dot and the bar leading to the next dot. nextStep and previousStep run the
 * bar, dot and label changes in sequence through completion callbacks, keeping animating set until
 * the last callback updates currentStep.
 */
package com.fenterex;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.ColorInt;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenterex.lib.utils.ResourceHelper;
import com.melviria.NativeBridge;

import java.util.ArrayList;
import java.util.List;

public class StepIndicator extends LinearLayout {
    /**
     * Sizes in dp, converted with dpToPx only while buildSteps creates the views.
     */
    int dotRadius = 3;
    int barHeight = 1;
    /**
     * Zero-based index of the highlighted step; during an animation it still holds the old step,
     * because it changes only in the final callback.
     */
    int currentStep = 0;
    @ColorInt
    final int activeColor;
    /**
     * Set while a step change is animating; nextStep and previousStep return without doing
     * anything while it is true.
     */
    boolean animating;
    /**
     * Stays null until buildSteps runs; entry i holds the label and dot of step i and the bar
     * leading to step i+1, with a null bar on the last entry.
     */
    List<StepEntry> stepEntries;
    @ColorInt
    private final int inactiveColor;
    private final String[] labels;
    private LinearLayout dotRow;
    private LinearLayout labelRow;
    /**
     * Equals the number of labels; buildSteps rejects fewer than two.
     */
    int stepCount;
    public StepIndicator(Context context, String... labels) {
        super(context);
        this.stepCount = labels.length;
        this.labels = labels;
        // Both colors are looked up once here and passed to every dot and bar and used for the
        // label text.
        this.inactiveColor = ResourceHelper.getColor(context, NativeBridge.decode(new byte[] {}, new byte[] {}));
        this.activeColor = ResourceHelper.getColor(context, NativeBridge.decode(new byte[] {}, new byte[] {}));
        // Views are built once the first layout pass has happened
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            @SuppressLint("NewApi")
            public void onGlobalLayout() {
                // The listener removes itself first so the views are built only once, even though
                // adding them triggers further layouts. The NewApi suppression covers
                // removeOnGlobalLayoutListener, which needs API 16.
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                buildSteps(StepIndicator.this);
            }
        });
    }

    private int dpToPx(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to the nearest pixel; 3 dp at density 1.5 gives 4.5
        // + 0.5 = 5.0, so 5 px rather than 4.
        return (int) (dp * density + 0.5F);
    }

    public int getCurrentStep() {
        return this.currentStep;
    }

    public void setCurrentStep(int currentStep) {
        // Once the views exist, their colors reflect the step they were built with, so a later
        // change is refused; call this before the first layout.
        if (null != this.stepEntries) {
            throw new IllegalStateException(NativeBridge.decode(new byte[] {}, new byte[] {}));
        }
        this.currentStep = currentStep;
    }

    public void nextStep() {
        if (this.animating) {
            return;
        }
        // Moving past the last step throws, unlike a call made while animating, which is silently
        // ignored.
        if (this.currentStep == this.stepCount - 1) {
            throw new IndexOutOfBoundsException(NativeBridge.decode(new byte[] {}, new byte[] {}));
        } else {
            this.animating = true;
            final BarLayout bar = (this.stepEntries.get(this.currentStep)).bar;
            final PulseLayout dot = (this.stepEntries.get(this.currentStep + 1)).dot;
            final TextView label = (this.stepEntries.get(this.currentStep + 1)).label;
            // The current step's bar fills first, then NextStepRunnable fills the next dot and
            // colors its label; from step 0 of three, bar 0 fills, dot 1 fills, label 1 turns
            // active and currentStep becomes 1.
            bar.animateIn(new NextStepRunnable(this, dot, label));
        }
    }

    public boolean isAnimating() {
        return this.animating;
    }

    public void previousStep() {
        if (this.animating) {
            return;
        }
        if (this.currentStep == 0) {
            throw new IndexOutOfBoundsException(NativeBridge.decode(new byte[] {}, new byte[] {}));
        } else {
            this.animating = true;
            final PulseLayout dot = (this.stepEntries.get(this.currentStep)).dot;
            final BarLayout bar = (this.stepEntries.get(this.currentStep - 1)).bar;
            final TextView label = (this.stepEntries.get(this.currentStep)).label;
            // Reverses nextStep's order: the current dot empties, its label turns inactive, then
            // the bar leading into it empties, and only then is currentStep decremented and
            // animating cleared.
            dot.animateOut(new Runnable() {
                @Override
                public void run() {
                    label.setTextColor(StepIndicator.this.inactiveColor);
                    bar.animateOut(new Runnable() {
                        @Override
                        public void run() {
                            --StepIndicator.this.currentStep;
                            StepIndicator.this.animating = false;
                        }
                    });
                }
            });
        }
    }

    static void buildSteps(StepIndicator stepIndicator) {
        // Both rows are added before the step count is checked, so with fewer than two labels they
        // are already attached when the exception is thrown.
        stepIndicator.setOrientation(VERTICAL);
        stepIndicator.dotRow = new LinearLayout(stepIndicator.getContext());
        stepIndicator.dotRow.setOrientation(HORIZONTAL);
        stepIndicator.dotRow.setGravity(Gravity.CENTER_VERTICAL);
        stepIndicator.addView(stepIndicator.dotRow);
        stepIndicator.labelRow = new LinearLayout(stepIndicator.getContext());
        stepIndicator.labelRow.setOrientation(HORIZONTAL);
        stepIndicator.labelRow.setPadding(0, stepIndicator.dpToPx(stepIndicator.getContext(), 4), 0, 0);
        stepIndicator.addView(stepIndicator.labelRow);
        if (stepIndicator.stepCount < 2) {
            throw new IllegalArgumentException(NativeBridge.decode(new byte[] {}, new byte[] {}));
        } else {
            stepIndicator.stepEntries = new ArrayList(stepIndicator.stepCount - 1);
            for (int i = 0; i < stepIndicator.stepCount; ++i) {
                // Steps up to and including currentStep start active; with currentStep 1, dots 0
                // and 1 are active.
                final boolean reached = i <= stepIndicator.currentStep;
                final TextView textView = new TextView(stepIndicator.getContext());
                textView.setTextSize(10.0F);
                textView.setText(stepIndicator.labels[i]);
                textView.setTextColor(reached ? stepIndicator.activeColor : stepIndicator.inactiveColor);
                stepIndicator.labelRow.addView(textView);
                if (i != stepIndicator.labels.length - 1) {
                    View view = new View(stepIndicator.getContext());
                    // Zero-size weighted spacers between labels spread them across the full width,
                    // first label at the left edge and last at the right.
                    stepIndicator.labelRow.addView(view, new LayoutParams(0, 0, 1.0F));
                }
                final PulseLayout dot = new PulseLayout(stepIndicator.getContext(), reached, stepIndicator.activeColor, stepIndicator.inactiveColor, stepIndicator.dpToPx(stepIndicator.getContext(), stepIndicator.dotRadius));
                stepIndicator.dotRow.addView(dot);
                int textViewMeasureSpec;
                // The first and last dots get an outer margin of half their label's width minus
                // the dot radius in pixels; a 40 px label with a 6 px radius gives a 14 px margin.
                // The label is measured unconstrained here because layout has not measured it yet.
                if (i == 0) {
                    textViewMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                    textView.measure(textViewMeasureSpec, textViewMeasureSpec);
                    int textWidth = textView.getMeasuredWidth();
                    LayoutParams dotParams = (LayoutParams) dot.getLayoutParams();
                    dotParams.leftMargin = textWidth / 2 - stepIndicator.dpToPx(stepIndicator.getContext(), stepIndicator.dotRadius);
                } else if (i == stepIndicator.stepCount - 1) {
                    textViewMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                    textView.measure(textViewMeasureSpec, textViewMeasureSpec);
                    int textWidth = textView.getMeasuredWidth();
                    LayoutParams dotParams = (LayoutParams) dot.getLayoutParams();
                    dotParams.rightMargin = textWidth / 2 - stepIndicator.dpToPx(stepIndicator.getContext(), stepIndicator.dotRadius);
                }
                // The last step has no following bar, so its entry stores null for bar and the
                // loop ends.
                if (i == stepIndicator.stepCount - 1) {
                    stepIndicator.stepEntries.add(new StepEntry(null, dot, textView));
                    break;
                }
                // A bar is active only when both of its dots are, hence the strict comparison;
                // with currentStep 1 of three steps, bar 0 is active and bar 1 is not.
                final boolean barReached = (i < stepIndicator.currentStep);
                final BarLayout bar = new BarLayout(stepIndicator.getContext(), barReached, stepIndicator.activeColor, stepIndicator.inactiveColor, stepIndicator.dpToPx(stepIndicator.getContext(), stepIndicator.barHeight), stepIndicator.dpToPx(stepIndicator.getContext(), 2));
                stepIndicator.dotRow.addView(bar);
                stepIndicator.stepEntries.add(new StepEntry(bar, dot, textView));
            }

        }
    }

    /**
     * Groups the views of one step so nextStep and previousStep can reach a step's dot and label
     * and the bar after it by index.
     */
    private static class StepEntry {
        private final BarLayout bar;
        private final PulseLayout dot;
        private final TextView label;

        public StepEntry(BarLayout bar, PulseLayout dot, TextView label) {
            this.bar = bar;
            this.dot = dot;
            this.label = label;
        }
    }

    /** Runs once the bar to the next step is filled: fills the next dot, then marks its label. */
    private static class NextStepRunnable implements Runnable {
        private final StepIndicator indicator;
        private final PulseLayout dot;
        private final TextView label;

        NextStepRunnable(StepIndicator indicator, PulseLayout dot, TextView label) {
            this.indicator = indicator;
            this.dot = dot;
            this.label = label;
        }

        @Override
        public void run() {
            dot.animateIn(new Runnable() {
                @Override
                public void run() {
                    label.setTextColor(indicator.activeColor);
                    // The step index and the animating flag change only after the dot animation
                    // completes, so a new nextStep or previousStep call starts from the finished
                    // step.
                    ++indicator.currentStep;
                    indicator.animating = false;
                }
            });
        }
    }
}
