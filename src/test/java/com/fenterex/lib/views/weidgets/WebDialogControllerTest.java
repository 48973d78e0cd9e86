/*
 * Tests how WebDialog answers a page through JsBridge and DialogWrapper. Page calls come in on
 * another thread and take effect on the main looper. The first close of a dialog marked
 * saveOnDismiss stores DISMISS_FLAG and turns ReferResolver logging on. Other tests check that
 * closing an unmarked dialog changes neither, and that a layout change resizes the window to the
 * screen size PrefsStore reports. setUp gives CoreData the activity before the dialog is built.
 */
package com.fenterex.lib.views.weidgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.WindowManager;
import android.webkit.WebView;

import com.fenterex.PrefsStore;
import com.fenterex.ResourceConfig;
import com.fenterex.lib.CoreData;
import com.fenterex.lib.model.ReferResolver;
import com.fenterex.lib.utils.JsBridge;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebDialogControllerTest {

    private Activity activity;
    private WebDialog dialog;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        CoreData.getInstance().setContext(activity);
        dialog = new WebDialog(activity);
    }

    /** The page calls from its JavaBridge thread; the dialog is driven later, on the main thread. */
    private void callFromPage(Runnable call) throws InterruptedException {
        Thread bridgeThread = new Thread(call);
        bridgeThread.start();
        bridgeThread.join();
    }

    @Test
    public void thePageLocksAndClosesTheDialogOnTheMainThread() throws Exception {
        final JsBridge bridge = new JsBridge(new WebView(activity), new DialogWrapper(dialog));
        // Marking the dialog for saving is what makes its close write DISMISS_FLAG and turn
        // logging on.
        dialog.saveOnDismiss = true;
        ReferResolver.loggingEnabled = false;

        callFromPage(new Runnable() {
            @Override
            public void run() {
                bridge.setCancelable2(1);
                bridge.dismiss();
            }
        });
        // Still cancelable right after the calls: setCancelable2(1) has only queued its change,
        // which applies when the main looper runs.
        assertTrue(shadowOf(dialog).isCancelable());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shadowOf(dialog).isCancelable());
        assertTrue(shadowOf(dialog).hasBeenDismissed());
        assertTrue(PrefsStore.getBoolean(activity, ResourceConfig.DISMISS_FLAG, false));
        assertTrue(ReferResolver.loggingEnabled);

        // only the first close is recorded
        PrefsStore.putBoolean(activity, ResourceConfig.DISMISS_FLAG, false);
        // Both traces are reset so the test can see that the second close leaves them alone.
        ReferResolver.loggingEnabled = false;
        callFromPage(new Runnable() {
            @Override
            public void run() {
                // 0 makes the dialog cancelable again; this close still runs, but it writes no
                // flag and leaves logging off.
                bridge.setCancelable2(0);
                bridge.dismiss();
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(dialog).isCancelable());
        assertFalse(PrefsStore.getBoolean(activity, ResourceConfig.DISMISS_FLAG, false));
        assertFalse(ReferResolver.loggingEnabled);
    }

    @Test
    public void aDialogNotMarkedForSavingLeavesNoTrace() {
        ReferResolver.loggingEnabled = false;
        // This dialog is not marked with saveOnDismiss, so closing it must change neither the flag
        // nor logging.
        new DialogWrapper(dialog).dismiss();
        assertFalse(PrefsStore.getBoolean(activity, ResourceConfig.DISMISS_FLAG, false));
        assertFalse(ReferResolver.loggingEnabled);
    }

    @Test
    public void aNewLayoutMakesTheDialogScreenSizedAgain() {
        // Shrinks the window to 10 by 10 first, so the check proves the listener resized it.
        dialog.getWindow().setLayout(10, 10);
        // The new bounds 0,0,1,1 differ from the old 0,0,0,0, which counts as a layout change; the
        // view is null, so the listener works from the dialog it holds.
        new WebLayoutChangeListener(dialog).onLayoutChange(null, 0, 0, 1, 1, 0, 0, 0, 0);
        WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
        assertEquals(PrefsStore.getScreenWidth(activity), attributes.width);
        assertEquals(PrefsStore.getScreenHeight(activity), attributes.height);
    }
}
