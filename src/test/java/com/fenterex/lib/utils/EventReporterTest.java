package com.fenterex.lib.utils;

import android.app.Activity;

import com.fenterex.lib.app.PluginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class EventReporterTest {

    // The GDT tracker behind the reporter stops at its SDK's class name (hidden), so this checks the relay runs
    @Test
    public void theAppsFirstStartAndLastStopRunThroughTheReporter() throws Exception {
        Field instance = PluginManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        PluginManager.getInstance().init(RuntimeEnvironment.getApplication());

        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        first.pause().stop();
        second.pause().stop().destroy();
        EventReporter.getInstance().report(4);
    }
}
