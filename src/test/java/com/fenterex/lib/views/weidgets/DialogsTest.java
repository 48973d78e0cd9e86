/*
 * Exercises several SDK dialogs by calling their listener and span classes directly instead of
 * tapping views on screen. Each test checks one outcome: which link index a span reports, when and
 * where a phone login with no code sends the player, what a successful code login tells the game's
 * LSListener, that web dialogs can be destroyed or dismissed, which store page the rating dialog
 * opens, and that the debug panel offers consent only until it is given. Tests that change static
 * state reset it in finally so later tests start clean.
 */
package com.fenterex.lib.views.weidgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.fenterex.PrivacyState;
import com.fenterex.lib.CoreData;
import com.fenterex.lib.LSListener;
import com.fenterex.lib.core.GameCore;
import com.fenterex.lib.model.SDKCommonParams;
import com.fenterex.lib.moudle.login.view.LoginRegisterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    /**
     * A freshly set-up activity for each test, used to host every dialog.
     */
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void theAgreementLinksTellWhichPageToOpen() {
        final List<Integer> opened = new ArrayList<>();
        // Only onLinkClick records anything; confirm and cancel play no part in this check.
        AgreementDialog dialog = new AgreementDialog(activity, new AgreementDialog.AgreementDialogCallback() {
            @Override
            public void onConfirm() {
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onLinkClick(int which) {
                opened.add(which);
            }
        });
        // The spans get null as the clicked view, so they report through the dialog they were
        // given: DialogLinkSpan gives 0 and ClickableLinkSpan gives 1.
        new DialogLinkSpan(dialog).onClick(null);
        new ClickableLinkSpan(dialog).onClick(null);
        assertEquals("[0, 1]", opened.toString());
    }

    @Test
    public void aPhoneLoginWithoutCodeGoesBackToTheLoginScreen() {
        // With an empty phone and code, requestCode is expected to send the player back to
        // LoginRegisterActivity, but only after a delay.
        TipDialog dialog = new TipDialog(activity).setPhone("").setCode("");
        TipDialog.requestCode(dialog, activity, "", "");
        // Nothing has started after 200 ms, yet something has after 300, so the delay falls
        // between the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginRegisterActivity.class.getName(), next.getComponent().getClassName());
        // The fallback 4 would show up only if the extra were missing; the test expects page type
        // 1.
        assertEquals(1, next.getIntExtra(LoginRegisterActivity.PAGE_TYPE_EXTRA, 4));
    }

    @Test
    public void aSuccessfulPhoneCodeLoginTellsTheGame() {
        final List<String> heard = new ArrayList<>();
        // Stands in for the game's listener and records only login results, as "state msg".
        CoreData.getInstance().setListener(new LSListener() {
            @Override
            public void init(int state, String msg) {
            }

            @Override
            public void login(int state, String msg) {
                heard.add(state + " " + msg);
            }

            @Override
            public void logout() {
            }

            @Override
            public void exit() {
            }

            @Override
            public void paySuccess(int code, String msg) {
            }

            @Override
            public void payCancel() {
            }
        });
        try {
            TipDialog dialog = new TipDialog(activity).setPhone("13800000000").setCode("1234");
            // A reply carrying uid 42 is handed straight to ResponseCallback, skipping any network
            // call; the listener should then hear state 0 with "42" as its message.
            new ResponseCallback(dialog, activity, "13800000000", "1234").callback("{\"\":0,\"uid\":\"42\"}");
            // The login result reaches the listener through the main looper, so the looper must be
            // idled before the check.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("[0 42]", heard.toString());
        } finally {
            // Clears the singleton's listener and user so neither leaks into other tests.
            CoreData.getInstance().setListener(null);
            CoreData.getInstance().setUser(null);
        }
    }

    @Test
    public void aWebDialogThatLoadedNoPageCanStillBeDestroyed() {
        // Passes as long as destroyWebView does not throw on a dialog whose WebView never loaded a
        // page.
        new WebViewDialog(activity).destroyWebView();
    }

    @Test
    public void thePagesCloseRequestDismissesItsWebPageDialog() {
        WebPageDialog dialog = new WebPageDialog(activity);
        // The page's close request passes from DismissListener through WebProgressListener and
        // ends with the dialog dismissed.
        new DismissListener(new WebProgressListener(dialog)).onClose();
        assertTrue(shadowOf(dialog).hasBeenDismissed());
    }

    @Test
    public void ratingWithoutAConfiguredStoreOpensTheFirstMatchingStoreForThisGame() {
        // With no store configured, the started intent's data is expected to be the app's package
        // name parsed as a Uri.
        RatingDialog.openMarket(new RatingDialog(activity));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse(activity.getPackageName()), next.getData());
    }

    /**
     * Reaches the panel's row list two levels below the window content; the test relies on this
     * nesting and on the consent row being child 3.
     */
    private static ViewGroup panelRows(DebugInfoDialog dialog) {
        ViewGroup content = dialog.findViewById(android.R.id.content);
        return (ViewGroup) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
    }

    @Test
    public void theDebugPanelGivesConsentOnceAndThenStopsOfferingIt() {
        // The refer value "debug" and the privacy flag are static state the panel reads; finally
        // resets both.
        GameCore.sdkCommonParams = new SDKCommonParams.Builder().setRefer("debug").build();
        PrivacyState.privacyAgreed = false;
        try {
            DebugInfoDialog first = new DebugInfoDialog(activity, false);
            first.show();
            ViewGroup rows = panelRows(first);
            View agree = rows.getChildAt(3);
            agree.performClick();
            assertTrue(PrivacyState.privacyAgreed);
            assertEquals(View.GONE, agree.getVisibility());

            DebugInfoDialog second = new DebugInfoDialog(activity, false);
            second.show();
            // A panel opened after consent has one row fewer than the first, because the consent
            // row is no longer added.
            assertEquals(rows.getChildCount() - 1, panelRows(second).getChildCount());
        } finally {
            GameCore.sdkCommonParams = null;
            PrivacyState.privacyAgreed = false;
        }
    }
}
