package com.fenterex.lib.utils;

import com.fenterex.lib.ad.tracking.GdtTracker;

/** App foreground/background and leave events, handed on to the GDT tracker. */
public class EventReporter {
    private static volatile EventReporter instance;

    private EventReporter() {
    }

    public static EventReporter getInstance() {
        if (instance == null) {
            synchronized (EventReporter.class) {
                if (instance == null) {
                    instance = new EventReporter();
                }
            }
        }
        return instance;
    }

    /** The first activity started. */
    public void onStart() {
        GdtTracker.getInstance().sendStartEvent();
    }

    /** The last activity stopped. */
    public void onStop() {
        GdtTracker.getInstance().sendStopEvent();
    }

    public void sendProgress(int progress) {
        GdtTracker.getInstance().sendProgress(progress);
    }

    /** The app is leaving: 1 = exit, 4 = task removed (2 = background, sent through sendProgress). */
    public void report(int reason) {
        sendProgress(reason);
    }
}
