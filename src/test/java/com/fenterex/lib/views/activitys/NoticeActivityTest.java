/*
 * Checks that a close request made through JsBridge from a background thread finishes
 * NoticeActivity only once the main looper runs, so the bridge queues the finish on the main
 * thread instead of running it on the caller's thread.
 */
package com.fenterex.lib.views.activitys;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.fenterex.lib.utils.JsBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NoticeActivityTest {

    @Test
    public void thePageClosesTheNoticeScreen() throws Exception {
        // The activity is only built and never taken through its lifecycle; the test reads nothing
        // but its finishing state.
        final NoticeActivity activity = Robolectric.buildActivity(NoticeActivity.class).get();
        final JsBridge bridge = new JsBridge(new WebView(activity), new ActivityCallback(activity));
        // This thread stands in for the WebView's JavaBridge thread that page calls arrive on.
        Thread bridgeThread = new Thread(new Runnable() {
            @Override
            public void run() {
                bridge.setCancelable2(1);
                bridge.show();
                bridge.dismiss();
            }
        });
        bridgeThread.start();
        // join returns only after all three calls are done, so the assertFalse below shows the
        // finish was queued rather than just slow.
        bridgeThread.join();
        assertFalse(activity.isFinishing());
        // Running the queued main-thread tasks is what makes the activity finish.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
