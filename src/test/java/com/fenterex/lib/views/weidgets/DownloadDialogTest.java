package com.fenterex.lib.views.weidgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.ProgressBar;

import com.fenterex.lib.utils.DownloadTask;
import com.fenterex.lib.views.weidgets.progress_button.AnimButtonLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DownloadDialogTest {

    private final Context context = RuntimeEnvironment.getApplication();

    // show() stops at DownloadDialog:89 (the layout is a hidden name), so the test hands the dialog the button
    // and the downloader that onCreate would make; the clicks then run the dialog's own state machine.
    @Test
    public void theButtonWalksThroughDownloadPauseResumeRetryAndInstall() {
        File apk = new File(context.getCacheDir(), "missing.apk");
        DownloadDialog dialog = new DownloadDialog(context, false, "notes", "http://127.0.0.1:9/u.apk", false, apk);
        AnimButtonLayout button = new AnimButtonLayout(context);
        button.setOnClickListener(dialog);
        dialog.actionButton = button;
        dialog.downloader = new DownloadTask(context, "http://127.0.0.1:9/u.apk", apk.getPath(), new Quiet());
        dialog.checkNetwork = false;
        ProgressBar bar = (ProgressBar) button.getChildAt(0);

        button.performClick();
        assertEquals(1, button.getState());
        button.performClick();
        assertEquals(3, button.getState());
        button.performClick();
        assertEquals(1, button.getState());

        button.setState(5).setProgress("40", 40f);
        button.performClick();
        assertEquals(1, button.getState());
        assertEquals(0, bar.getProgress());

        // downloaded, but the file is gone: the install fails and the button offers a new download
        button.setState(4);
        button.performClick();
        assertEquals(5, button.getState());
        assertTrue(button.isEnabled());
    }

    private static class Quiet implements DownloadTask.DownloadListener2 {
        @Override
        public void onStart(long size, long seek) {
        }

        @Override
        public void onProgress(float progress, long downloadedBytes) {
        }

        @Override
        public void onComplete(File file) {
        }

        @Override
        public void onError(Exception e) {
        }

        @Override
        public void onStop() {
        }
    }
}
