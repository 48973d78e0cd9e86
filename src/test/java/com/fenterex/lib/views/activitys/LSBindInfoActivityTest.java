/*
 * Tests the bind-info page for a logged-in user while ReferResolver.bindEither is set. Created on
 * its own, the page first shows a choice dialog and tells the listener nothing. Destroying the
 * page reports a successful login carrying the user's uid, "42". tearDown resets the static flag
 * and the user, so later tests do not inherit them.
 */
package com.fenterex.lib.views.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import com.fenterex.AccountInfo;
import com.fenterex.lib.CoreData;
import com.fenterex.lib.LSListener;
import com.fenterex.lib.model.ReferResolver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LSBindInfoActivityTest {

    @After
    public void tearDown() {
        // bindEither is static, so it would otherwise stay set for later tests.
        ReferResolver.bindEither = false;
        CoreData.getInstance().setUser(null);
    }

    @Test
    public void theBindPageAsksWhichBindingComesFirstAndClosingItEndsTheLogin() {
        final StringBuilder heard = new StringBuilder();
        // Only login is recorded; the other callbacks do nothing.
        CoreData.getInstance().setListener(new LSListener() {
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
        });
        // The fourth argument, "42", is the uid the login report carries.
        CoreData.getInstance().setUser(new AccountInfo("acc", "pw", "", "42", 1L));
        ReferResolver.bindEither = true;

        // Only create() is run, so the dialog appears before the page is started.
        ActivityController<LSBindInfoActivity> page = Robolectric.buildActivity(LSBindInfoActivity.class,
                LSBindInfoActivity.newIntent(RuntimeEnvironment.getApplication(), true)).create();
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(choice.isShowing());
        // While the choice is open, no login is reported.
        assertEquals("", heard.toString());

        page.destroy();
        // Destroying the page reports state 0 with the uid "42".
        assertEquals("login 0 42", heard.toString());
    }
}
