/*
 * Checks that UpdateInstaller rejects an APK whose MD5 does not match expectedMd5: the callback
 * gets false, the file is deleted and no install activity starts. expectedMd5 is static, so
 * tearDown clears it for later tests.
 */
package com.fenterex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UpdateInstallerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        UpdateInstaller.expectedMd5 = null;
    }

    @Test
    public void anApkFailingTheMd5CheckIsDeletedAndNotInstalled() throws Exception {
        File apk = new File(context.getCacheDir(), "update.apk");
        try (FileOutputStream out = new FileOutputStream(apk)) {
            // Three bytes whose digest does not match the expected value set below.
            out.write(new byte[]{1, 2, 3});
        }
        UpdateInstaller.expectedMd5 = "0123456789abcdef0123456789abcdef";
        final List<Boolean> results = new ArrayList<>();
        UpdateInstaller.installApk(context, apk, new UpdateInstaller.InstallCallback() {
            @Override
            public void onResult(boolean success) {
                results.add(success);
            }
        });
        // the check runs in the background and answers on the main thread
        for (long end = System.currentTimeMillis() + 5000; results.isEmpty() && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, results.size());
        assertFalse(results.get(0));
        assertFalse(apk.exists());
        // No install intent was started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
