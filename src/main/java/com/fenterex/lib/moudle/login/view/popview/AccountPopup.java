/*
 * Shows a dropdown list of saved accounts under an anchor view. On the first call that finds
 * accounts, it builds a focusable PopupWindow around an inflated ListView and wires the row-click,
 * dismiss and login callbacks. Every call reloads the accounts and binds a fresh adapter to them.
 * It then opens the popup if it is hidden, or dismisses it if it is already showing, so repeated
 * calls act as a toggle.
 */
package com.fenterex.lib.moudle.login.view.popview;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.melviria.NativeBridge;
import com.fenterex.AccountInfo;
import com.fenterex.AccountListAdapter;
import com.fenterex.PrefsStore;
import com.fenterex.lib.core.AccountCallback;
import com.fenterex.lib.utils.AccountStore;
import com.fenterex.lib.utils.ResourceHelper;

import java.util.List;

public class AccountPopup {


    private final String layoutName;
    /**
     * Created lazily on the first call with a non-empty list and reused afterwards; its content
     * view is always the ListView.
     */
    PopupWindow popupWindow;
    /**
     * Replaced from AccountStore on every show call.
     */
    List<AccountInfo> accounts;
    private AccountCallback accountCallback;
    private AccountListAdapter adapter;

    public interface AccountPopupCallback {
        void onLoginRecord(String account, String password, long loginTime);

        void onCancel();
    }

    public void show(View anchorView, CheckBox dropdownCheck, int heightDp,
                     final AccountPopupCallback callback) {
        // With no saved accounts the method returns before anything is created, so no popup
        // appears and the checkbox is left unchanged.
        accounts = AccountStore.loadAccounts(context);
        if (accounts.isEmpty()) {
            return;
        }

        // Listeners and accountCallback are built only here, so a callback passed on a later call
        // does not replace the one captured on the first call.
        if (popupWindow == null) {
            if (dropdownCheck != null) {
                dropdownCheck.setChecked(true);
            }
            ListView listView = (ListView) View.inflate(context, ResourceHelper.getLayoutId(context, NativeBridge.decode(new byte[]{}, new byte[]{})), null);
            listView.setOnItemClickListener(new AccountItemClickListener(this, callback));
            // Short lists wrap their content; longer ones get a fixed height in dp
            int popupHeight = (accounts.size() < 3) ? ViewGroup.LayoutParams.WRAP_CONTENT : PrefsStore.dpToPx(context, heightDp);

            // The popup is as wide as the anchor view, and the last argument makes it focusable.
            popupWindow = new PopupWindow(listView, anchorView.getWidth(),
                    popupHeight, true);
            // Gives the popup a fully transparent background.
            popupWindow.setBackgroundDrawable(new ColorDrawable(0));
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setOnDismissListener(new PopupDismissListener(this, dropdownCheck));
            accountCallback = new PopupLoginCallback(this, callback);
        }
        // built over the list just loaded, also for a reused popup, so a row picks its own account
        adapter = new AccountListAdapter(context, popupWindow,
                ((Activity) context).getLayoutInflater(),  accounts, layoutName, accountCallback);
        ((ListView) popupWindow.getContentView()).setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // A call made while the popup is visible closes it, so the same trigger both opens and
        // closes the list.
        if (!popupWindow.isShowing()) {
            if (dropdownCheck != null) {
                dropdownCheck.invalidate();
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                int[] location = new int[2];
                anchorView.getLocationInWindow(location);
                popupWindow.showAsDropDown(anchorView, 0, 0);
            } else {
                popupWindow.showAsDropDown(anchorView);
            }
        } else {
            popupWindow.dismiss();
        }
    }

    /**
     * Must be an Activity, because show casts it to one to get the layout inflater.
     */
    private final Context context;

    public AccountPopup(Context context, String layoutName) {
        this.context = context;
        this.layoutName = layoutName;
    }
}
