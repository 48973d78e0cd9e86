/*
 * Checks that a typed read of a key stored under another type gives the default instead of
 * failing, and that AccountInfo lists survive toJson and fromJson.
 */
package com.fenterex;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PrefsStoreTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aKeyHeldByAnotherTypeReadsAsTheDefault() {
        PrefsStore.putInt(context, "", 5);
        // The key holds an int, so the long and string reads fall back to their defaults while the
        // int read sees 5.
        assertEquals(9L, PrefsStore.getLong(context, "", 9L));
        assertEquals("x", PrefsStore.getString(context, "", "x"));
        assertEquals(5, PrefsStore.getInt(context, "", 0));
    }

    @Test
    public void beanListsSurviveTheJsonRoundTrip() throws Exception {
        // The login time is past the int range, so the round trip must keep it as a long.
        List<AccountInfo> accounts = Arrays.asList(new AccountInfo("acc", "pw", "app", "42", 1234567890123L));
        AccountInfo back = PrefsStore.fromJson(PrefsStore.toJson(accounts), AccountInfo.class).get(0);
        assertEquals("acc", back.getAccount());
        assertEquals("42", back.getUid());
        assertEquals(1234567890123L, back.getLoginTime());
    }
}
