/*
 * Tests the account picker's parts on the application context. The adapter, given an account
 * logged in at time 10 and another at time 20, puts the later one first. The item listener,
 * clicked at position 1, reports the "old" account's name, password and time through the popup
 * callback. The dismiss listener unchecks the arrow box when the popup closes.
 */
package com.fenterex.lib.moudle.login.view.popview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.CheckBox;

import com.fenterex.AccountInfo;
import com.fenterex.AccountListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AccountPopupTest {

    /**
     * The application context is enough, since no activity is shown.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void theListShowsTheNewestFirstAndAPickedRowFillsThePage() {
        AccountPopup popup = new AccountPopup(context, "");
        // Wrapped in an ArrayList because Arrays.asList returns a fixed-size list.
        popup.accounts = new ArrayList<>(Arrays.asList(new AccountInfo("old", "p1", "", "1", 10L),
                new AccountInfo("new", "p2", "", "2", 20L)));
        AccountListAdapter adapter = new AccountListAdapter(context, null, LayoutInflater.from(context),
                popup.accounts, "", null);
        // "new", logged in at 20, comes before "old", logged in at 10.
        assertEquals("new", ((AccountInfo) adapter.getItem(0)).getAccount());

        // A final array lets the anonymous callback pass its three values out.
        final Object[] picked = new Object[3];
        // Position 1 and id 1, with null parent and view, which this listener's result does not
        // need.
        new AccountItemClickListener(popup, new AccountPopup.AccountPopupCallback() {
            @Override
            public void onLoginRecord(String account, String password, long loginTime) {
                picked[0] = account;
                picked[1] = password;
                picked[2] = loginTime;
            }

            @Override
            public void onCancel() {
            }
        }).onItemClick(null, null, 1, 1);
        // The long time is boxed to Long, so it compares equal to 10L in the list.
        assertEquals(Arrays.asList("old", "p1", 10L), Arrays.asList(picked));

        CheckBox arrow = new CheckBox(context);
        arrow.setChecked(true);
        new PopupDismissListener(popup, arrow).onDismiss();
        // Dismissing the popup unchecks the arrow box.
        assertFalse(arrow.isChecked());
    }
}
