/*
 * Tests that DownloadTask.stop reaches the listener by way of the main thread. Stopping a task
 * that never started records nothing at first. After the main looper idles, the list holds exactly
 * one event, "stop on main", and none of the start, progress, complete or error events.
 */
package com.fenterex.lib.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadTaskTest {

    // The download itself stops at DownloadTask:169 (the request method is a hidden string); what runs is the
    // reporting: events go through the main-thread Handler to the listener.
    @Test
    public void stopIsReportedThroughTheMainLooper() {
        final List<String> events = new ArrayList<>();
        // The target path sits in the app's cache directory.
        File target = new File(RuntimeEnvironment.getApplication().getCacheDir(), "update.apk");
        // Nothing is served on port 9; the test only stops the task.
        DownloadTask task = new DownloadTask(RuntimeEnvironment.getApplication(), "http://127.0.0.1:9/update.apk",
                target.getPath(), new DownloadTask.DownloadListener2() {
            @Override
            public void onStart(long size, long seek) {
                events.add("start");
            }

            @Override
            public void onProgress(float progress, long downloadedBytes) {
                events.add("progress");
            }

            @Override
            public void onComplete(File file) {
                events.add("complete");
            }

            @Override
            public void onError(Exception e) {
                events.add("error");
            }

            @Override
            public void onStop() {
                // Comparing the current looper with the main looper tells which thread delivered
                // the event.
                events.add(Looper.myLooper() == Looper.getMainLooper() ? "stop on main" : "stop elsewhere");
            }
        });
        task.stop();
        // stop posts the event instead of calling the listener directly, so nothing has arrived
        // yet.
        assertTrue(events.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        // Only the stop event, delivered on the main thread.
        assertEquals(Collections.singletonList("stop on main"), events);
    }
}
