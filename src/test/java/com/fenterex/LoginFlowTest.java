/*
 * Follows the login paths against the loopback back end, which counts requests and never answers
 * with success. setUp starts that server, installs an empty game config and a listener that
 * records only login callbacks, and clears the user; tearDown removes the config and user again.
 * The tests check which page of the login screen opens, what is saved in preferences and what the
 * game hears. Network replies arrive off the main thread, so awaitStartedActivity polls the main
 * looper for a started activity.
 */
package com.fenterex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.fenterex.lib.CoreData;
import com.fenterex.lib.LSListener;
import com.fenterex.lib.core.LSCore;
import com.fenterex.lib.moudle.login.view.LoginRegisterActivity;
import com.fenterex.lib.platform.CorePlatform;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final StringBuilder heard = new StringBuilder();
    /**
     * Only login is recorded, so an empty heard means the game was told nothing.
     */
    private final LSListener listener = new LSListener() {
        public void init(int state, String msg) {
        }

        public void login(int state, String msg) {
            heard.append("login ").append(state).append(' ').append(msg);
        }

        public void logout() {
        }

        public void exit() {
        }

        public void paySuccess(int code, String msg) {
        }

        public void payCancel() {
        }
    };

    @Before
    public void setUp() throws Exception {
        LoopbackBackEnd.start();
        LoopbackBackEnd.setGameConfig(true);
        CoreData.getInstance().setListener(listener);
        CoreData.getInstance().setUser(null);
    }

    @After
    public void tearDown() throws Exception {
        LoopbackBackEnd.setGameConfig(false);
        CoreData.getInstance().setUser(null);
    }

    @Test
    public void loginWithNoSavedAccountOpensThePhoneLoginPage() {
        new CorePlatform(app, null, listener).login(app);
        // No request is made on this path: the page starts at once, so the started activity is
        // read without waiting.
        assertLoginPage(shadowOf(app).getNextStartedActivity(), 4);
    }

    @Test
    public void aFailedLoginWithTheSavedAccountTurnsAutoLoginOffAndReopensTheLoginScreen() throws Exception {
        // Saved credentials with auto-login on make l() try the saved account against the back
        // end.
        PrefsStore.setSavedAccount(app, "acc");
        PrefsStore.setSavedPassword(app, "pw");
        PrefsStore.setAutoLogin(app, true);
        LSCore.getInstance().l(app);
        // One request, a failed reply, then page 1; auto-login is turned off, no user is set and
        // the game hears no login result.
        assertLoginPage(awaitStartedActivity(), 1);
        assertEquals(1, LoopbackBackEnd.requests.get());
        assertFalse(PrefsStore.getBoolean(app, "auto_login", true));
        assertNull(CoreData.getInstance().getUser());
        assertEquals("", heard.toString());
    }

    @Test
    public void aFailedQuickRegisterOpensThePhoneLoginPage() throws Exception {
        // With nothing saved, l() makes one request, and its failure also leads to page 4.
        LSCore.getInstance().l(app);
        assertLoginPage(awaitStartedActivity(), 4);
        assertEquals(1, LoopbackBackEnd.requests.get());
    }

    @Test
    public void aSuccessfulReplyBecomesTheSessionAndTheGameHearsOfIt() {
        // A reply with status 2 is rejected and leaves no user.
        assertFalse(UserLoginHelper.loginFromResponse(app, "{\"\":2}", "acc", "pw", true));
        assertNull(CoreData.getInstance().getUser());

        // Status 0 with a uid and token becomes the user; the password and auto-login are saved
        // and a login time is stored under the account's key, checked to be within the last
        // minute.
        assertTrue(UserLoginHelper.loginFromResponse(app, "{\"\":0,\"uid\":\"42\",\"token\":\"t\"}", "acc", "pw", true));
        AccountInfo user = CoreData.getInstance().getUser();
        assertEquals("acc", user.getAccount());
        assertEquals("t", user.getToken());
        assertEquals("pw", PrefsStore.getSavedPassword(app));
        assertTrue(PrefsStore.getBoolean(app, "auto_login", false));
        assertTrue(System.currentTimeMillis() - PrefsStore.getLong(app, UserLoginHelper.LOGIN_TIME_PREFIX + "acc", 0L) < 60000L);

        // checkLogin reports the stored user to the listener as state 0 with the uid as message.
        LoginManager.getInstance().checkLogin();
        assertEquals("login 0 42", heard.toString());
    }

    private static void assertLoginPage(Intent intent, int page) {
        assertEquals(LoginRegisterActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(page, intent.getIntExtra(LoginRegisterActivity.PAGE_TYPE_EXTRA, 0));
    }

    /** The reply comes on a worker thread and is handed to the main looper. */
    private Intent awaitStartedActivity() throws InterruptedException {
        // Up to 500 rounds of 20 ms, about ten seconds, draining the main looper before each look.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("nothing was started");
    }
}
