/*
 * Checks that ProgressWebView's static send*Broadcast helpers address every intent to the app's
 * own package and carry the given value as an extra. Extras are compared by value, not by key, so
 * the test does not depend on key names.
 */
package com.fenterex.lib.views.weidgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProgressWebViewTest {

    /**
     * Collects every extra's value in key-set order; that order does not matter because the checks
     * only use contains.
     */
    private static List<Object> extraValues(Intent intent) {
        List<Object> values = new ArrayList<>();
        Bundle extras = intent.getExtras();
        for (String key : extras.keySet()) {
            values.add(extras.get(key));
        }
        return values;
    }

    /** What the SDK tells the open pages goes out as broadcasts that stay inside the app. */
    @Test
    public void eventsForThePagesStayInsideTheApp() {
        Application app = RuntimeEnvironment.getApplication();
        ProgressWebView.sendCodeBroadcast(app, 32);
        ProgressWebView.sendMessageBroadcast(app, "13800000000");
        ProgressWebView.sendDataBroadcast(app, "idcard", "{\"ok\":1}");
        ProgressWebView.sendActionBroadcast(app, ProgressWebView.ACTION_JS_FIRST);
        // A null context must send nothing and must not throw, so the four calls made with the app
        // give four broadcasts.
        ProgressWebView.sendCodeBroadcast(null, 1);

        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(4, sent.size());
        for (Intent intent : sent) {
            // Setting the package restricts delivery to receivers inside this app.
            assertEquals(app.getPackageName(), intent.getPackage());
        }
        // The code travels as an int extra, so it reads back as an Integer equal to the boxed 32.
        assertTrue(extraValues(sent.get(0)).contains(32));
        assertTrue(extraValues(sent.get(1)).contains("13800000000"));
        assertTrue(extraValues(sent.get(2)).contains("{\"ok\":1}"));
    }
}
