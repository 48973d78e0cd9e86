package com.fenterex;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.fenterex.lib.CoreData;
import com.fenterex.lib.core.LSCoreTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The game's config reply at init. */
@RunWith(RobolectricTestRunner.class)
public class ConfigCallbackTest {

    @After
    public void tearDown() {
        CoreData.getInstance().setListener(null);
    }

    @Test
    public void aConfigReplyWithAFailureStatusReachesTheGame() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LSCoreTest.Game game = new LSCoreTest.Game();
        CoreData.getInstance().setListener(game);
        // the status and message keys are hidden (both ""), so one member is both
        new ConfigCallback(SplashController.getInstance(), activity).callback("{\"\":1}");
        assertEquals("[init -1 1]", game.heard.toString());
    }
}
