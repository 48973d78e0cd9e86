/*
 * Tests the process bootstrap in PluginManager.init. The test clears the static singleton and
 * points the host property at a local address. After init it checks that ResourceConfig.onlineUrl
 * carries a trailing slash. It then reads startedCount inside the private lifecycleCallbacks
 * object: the count goes up as two activities start and falls back to 0 once both stop.
 */
package com.fenterex.lib.app;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.fenterex.ResourceConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

/** The process bootstrap (the update provider runs it; the provider itself stops at its hidden paths). */
@RunWith(RobolectricTestRunner.class)
public class PluginManagerTest {

    @Test
    public void initPointsTheSdkAtTheBackEndAndCountsTheStartedActivities() throws Exception {
        // Resetting the static instance makes getInstance build a new manager, so init runs from
        // scratch.
        field(PluginManager.class, "instance").set(null, null);
        // Nothing listens on port 9; the test only checks the URL derived from it.
        System.setProperty(ResourceConfig.HOST_PROPERTY, "http://127.0.0.1:9");
        PluginManager.getInstance().init(RuntimeEnvironment.getApplication());
        assertEquals("http://127.0.0.1:9/", ResourceConfig.onlineUrl);

        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        // setup() starts both activities, so the count is 2.
        assertEquals(2, startedCount());
        first.pause().stop();
        second.pause().stop();
        // Each activity was paused and then stopped, so the count is back at 0.
        assertEquals(0, startedCount());
    }

    private static int startedCount() throws Exception {
        Object callbacks = field(PluginManager.class, "lifecycleCallbacks").get(PluginManager.getInstance());
        // The field is looked up on the callbacks object's runtime class, because its declared
        // type is not named here.
        return field(callbacks.getClass(), "startedCount").getInt(callbacks);
    }

    private static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
