/*
 * Each animation frame moves the floating window toward smaller x by rewriting the shared layout x
 * and reapplying the layout; exceptions are only printed.
 */
package com.fenterex.lib.views.weidgets;

import android.animation.ValueAnimator;

import com.fenterex.FloatWindowManager;

class SubtractOffsetListener implements ValueAnimator.AnimatorUpdateListener {
	final int startX;
	final float factor;

	SubtractOffsetListener(final EdgeSnapLayout outer, int startX, float factor) {
		this.startX = startX;
		this.factor = factor;
	}

	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		try {
			// startX 100, factor 50 and value 0.5 give x 75.
			FloatWindowManager.getInstance().layoutParams.x = Math.round(startX - (factor * ((Float) animation.getAnimatedValue()).floatValue()));
			FloatWindowManager.getInstance().updateLayout();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
