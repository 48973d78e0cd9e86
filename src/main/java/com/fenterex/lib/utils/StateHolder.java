package com.fenterex.lib.utils;

import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;

/** The shake that the bind page's tips box gives on a wrong entry or a failed request. */
public class StateHolder extends TranslateAnimation {

    public StateHolder() {
        super(0, 12, 0, 0);
        setDuration(400);
        setInterpolator(new CycleInterpolator(3));
    }
}
