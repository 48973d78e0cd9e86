/*
 * Robolectric harness that launches MainActivity as a device would and prints a report instead of
 * asserting. The report covers the launched view tree, every dialog shown with whether it is still
 * open, the toasts, what the registered game listener heard, and, if the launch threw, where that
 * happened in the app's own packages. A failed launch is caught, so the report is always printed.
 */
package cn.belrorel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.fenterex.lib.core.LSCore;
import com.fenterex.lib.core.LSCoreTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: launches the game's launcher activity as a device would and prints what came of it. Not part of the
 * test suite (see the README for the command).
 */
@RunWith(RobolectricTestRunner.class)
public class StartMain {

    @Test
    public void start() {
        LSCoreTest.Game game = new LSCoreTest.Game();
        // The listener is registered on the LSCore singleton before the activity is built, so
        // callbacks fired during launch are recorded in game.heard.
        LSCore.getInstance().addCallback(game);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        Throwable stop = null;
        try {
            // setup drives the activity through create, start, postCreate, resume and visible.
            controller.setup();
            // Runs the tasks that were posted to the main looper during launch, such as delayed
            // dialogs or callbacks, so that their effects appear in the report.
            shadowOf(Looper.getMainLooper()).idle();
        } catch (Throwable t) {
            // Throwable, not only Exception, is caught, so that an Error during launch still leads
            // to a report.
            stop = t;
        }

        StringBuilder out = new StringBuilder("\n=== start of cn.belrorel.MainActivity ===\n");
        View content = controller.get().findViewById(android.R.id.content);
        out.append("screen: ").append(describe(content)).append('\n');
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            out.append("dialog: ").append(dialog.getClass().getName())
                    .append(dialog.isShowing() ? " (showing)" : " (closed)").append('\n');
        }
        out.append("toasts: ").append(ShadowToast.shownToastCount());
        if (ShadowToast.shownToastCount() > 0) {
            out.append(", the latest: \"").append(ShadowToast.getTextOfLatestToast()).append('"');
        }
        out.append('\n');
        out.append("the game heard: ").append(game.heard).append('\n');
        if (stop == null) {
            out.append("the start ran through\n");
        } else {
            out.append("the start stopped: ").append(stop).append('\n');
            // Walks the cause chain; for each throwable it prints the first frame inside the app
            // or SDK packages, then the first frame in the app's own package.
            for (Throwable t = stop; t != null; t = t.getCause()) {
                for (StackTraceElement frame : t.getStackTrace()) {
                    String name = frame.getClassName();
                    if (name.startsWith("cn.belrorel.") || name.startsWith("com.fenterex.") || name.startsWith("com.melviria.")) {
                        out.append("  where: ").append(frame).append(" (").append(t.getClass().getName())
                                .append(")\n");
                        break;
                    }
                }
                for (StackTraceElement frame : t.getStackTrace()) {
                    if (frame.getClassName().startsWith("cn.belrorel.")) {
                        out.append("  reached from: ").append(frame).append('\n');
                        break;
                    }
                }
            }
        }
        System.out.println(out);
    }

    private static String describe(View view) {
        // describe lists a view's class and then, in brackets, its children in order, recursing
        // through the tree, e.g. FrameLayout [LinearLayout [TextView]].
        if (view == null) return "nothing";
        StringBuilder text = new StringBuilder(view.getClass().getName());
        if (view instanceof ViewGroup && ((ViewGroup) view).getChildCount() > 0) {
            text.append(" [");
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(i > 0 ? ", " : "").append(describe(((ViewGroup) view).getChildAt(i)));
            }
            text.append(']');
        }
        return text.toString();
    }
}
