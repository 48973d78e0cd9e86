/*
 * Tests the provider's SimplePathStrategy. A file under a registered root maps to a content URI
 * carrying the strategy's authority, and that URI maps back to the file's canonical path. A URI
 * whose encoded path climbs out of the root is rejected with a SecurityException.
 */
package com.fenterex.lib.utils.fileprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.net.Uri;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class LSUpdateProviderTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    // getUriForFile stops at LSUpdateProvider:187 (the root's name is a hidden string); the path strategy
    // behind it runs with any root name.
    @Test
    public void mapsFilesUnderTheRootToUrisAndBackButNothingOutsideIt() throws Exception {
        File root = folder.newFolder("updates");
        // The space in the name has to survive the round trip through the URI's encoding.
        File apk = new File(root, "game v2.apk");
        LSUpdateProvider.SimplePathStrategy strategy = new LSUpdateProvider.SimplePathStrategy("cn.belrorel.update");
        // "apks" is the root's name as it appears in the URI path.
        strategy.addRoot("apks", root);

        Uri uri = strategy.toUri(apk);
        assertEquals("cn.belrorel.update", uri.getAuthority());
        // Compared with the canonical file, because the path the strategy returns is resolved.
        assertEquals(apk.getCanonicalFile(), strategy.getFileForUri(uri));
        try {
            // %2F decodes to "/", so the path becomes apks/../../secret, which points outside the
            // root; fail() runs only if no exception is thrown.
            strategy.getFileForUri(Uri.parse("content://cn.belrorel.update/apks/..%2F..%2Fsecret"));
            fail();
        } catch (SecurityException expected) {
        }
    }
}
