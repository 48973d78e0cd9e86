/*
 * Checks what PayManager does with an order reply: status 0 opens NoticeActivity with the pay url
 * in an extra and tells the game nothing, while status 3 starts nothing and reports code -1
 * through paySuccess. The game config, a listener recording paySuccess codes and a CorePlatform in
 * GameCore.sdkapi are installed first; tearDown clears the config and sdkapi.
 */
package com.fenterex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.fenterex.lib.CoreData;
import com.fenterex.lib.LSListener;
import com.fenterex.lib.core.GameCore;
import com.fenterex.lib.model.order.LSOrder;
import com.fenterex.lib.platform.CorePlatform;
import com.fenterex.lib.views.activitys.NoticeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PayManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        LoopbackBackEnd.setGameConfig(false);
        GameCore.sdkapi = null;
    }

    @Test
    public void anOrderReplyOpensThePayPageAndAFailedOneTellsTheGame() throws Exception {
        LoopbackBackEnd.setGameConfig(true);
        final StringBuilder heard = new StringBuilder();
        LSListener listener = new LSListener() {
            public void init(int state, String msg) {
            }

            public void login(int state, String msg) {
            }

            public void logout() {
            }

            public void exit() {
            }

            public void paySuccess(int code, String msg) {
                heard.append("pay ").append(code);
            }

            public void payCancel() {
            }
        };
        CoreData.getInstance().setListener(listener);
        // The static platform is set for the reply handling and reset to null in tearDown.
        GameCore.sdkapi = new CorePlatform(app, null, listener);

        PayManager.getInstance().onOrderReply(app, new LSOrder(), "{\"\":0}");
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(NoticeActivity.class.getName(), page.getComponent().getClassName());
        // the pay url, under the extra key NoticeActivity reads (hidden, so "")
        assertEquals("0", page.getStringExtra(""));
        assertEquals("", heard.toString());

        // A fresh LSOrder again, so only the reply's status differs from the first call.
        PayManager.getInstance().onOrderReply(app, new LSOrder(), "{\"\":3}");
        // No page follows a failed reply; the game instead hears paySuccess with code -1.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("pay -1", heard.toString());
    }
}
