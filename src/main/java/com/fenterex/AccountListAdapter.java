/*
 * Backs a popup list of saved login records: each row shows an account name and, where the layout
 * has one, how long ago it was used. Tapping a name hands that record's account, password, app
 * name and login time to the AccountCallback as a Bundle and closes the popup. Tapping a row's
 * delete control arms a shared MessageDialog. Its confirm handler clears the stored login if it
 * matches, removes the record from AccountStore and the list, and tells the callback which record
 * is now current.
 */
package com.fenterex;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenterex.lib.core.AccountCallback;
import com.fenterex.lib.utils.DeviceInfoUtils;
import com.fenterex.lib.utils.ResourceHelper;
import com.fenterex.lib.utils.AccountStore;
import com.fenterex.lib.views.weidgets.MessageDialog;
import com.melviria.NativeBridge;

import java.util.Collections;
import java.util.List;

public class AccountListAdapter extends BaseAdapter {
    private final Context context;
    private final PopupWindow popupWindow;
    private final LayoutInflater inflater;
    private final AccountCallback callback;
    /**
     * The caller's own list, not a copy: the constructor reverses it in place, so the caller sees
     * both the new order and any deletions made here.
     */
    private List<AccountInfo> accounts;
    private final String layoutName;
    /**
     * Created lazily by showConfirmDialog and reused for every row, so only the most recently set
     * confirm listener is attached to it.
     */
    private MessageDialog dialog;

    public AccountListAdapter(Context context, PopupWindow pwAccounts, LayoutInflater inflater,
                              List<AccountInfo> accounts, String layoutName, AccountCallback callback) {
        this.context = context;
        this.popupWindow = pwAccounts;
        this.inflater = inflater;
        // With three records A, B, C the list becomes C, B, A and row 0 shows C. A null list is
        // kept as is, and getCount then reports 0.
        if(accounts!=null && accounts.size()>0){
            Collections.reverse(accounts);
        }
        this.accounts = accounts;
        this.callback = callback;
        this.layoutName = layoutName;
    }

    @Override
    public int getCount() {
        return accounts != null ? accounts.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return accounts != null ? accounts.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            // Inflates the layout looked up by name at run time and caches its three child views
            // in a ViewHolder tag, so recycled rows skip the findViewById lookups.
            convertView = inflater.inflate(ResourceHelper.getLayoutId(context, layoutName), null);
            holder = new ViewHolder();
            holder.accountView = (TextView) convertView.findViewById(ResourceHelper.getViewId(context,
                    NativeBridge.decryptString(new byte[]{}, new byte[]{})));
            holder.timeView = (TextView) convertView.findViewById(ResourceHelper.getViewId(context,
                    NativeBridge.decryptString(new byte[]{}, new byte[]{})));
            holder.deleteView = convertView.findViewById(ResourceHelper.getViewId(context,
                    NativeBridge.decryptString(new byte[]{}, new byte[]{})));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.accountView.setText(accounts.get(position).getAccount());
        // timeView is optional: a layout without that id leaves it null and the row shows only the
        // account.
        if (holder.timeView != null) {
            holder.timeView.setText(DeviceInfoUtils.formatTimeAgo(context, accounts.get(position).getLoginTime()));
        }

        holder.accountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    Bundle bundle = new Bundle();
                    // The keys come from NativeBridge.decryptString, and the receiver of
                    // onRestoreRecord reads the values back by them; position is the one this row
                    // was bound with.
                    bundle.putString(NativeBridge.decryptString(new byte[]{}, new byte[]{}), accounts.get(position).getAccount());
                    bundle.putString(NativeBridge.decryptString(new byte[]{}, new byte[]{}), accounts.get(position).getPassword());
                    bundle.putString(NativeBridge.decryptString(new byte[]{}, new byte[]{}), accounts.get(position).getAppname());
                    bundle.putLong(NativeBridge.decryptString(new byte[]{}, new byte[]{}), accounts.get(position).getLoginTime());
                    callback.onRestoreRecord(bundle);
                    if (popupWindow != null)
                        popupWindow.dismiss();
                }
            }
        });
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only attaches the confirm handler to the shared dialog; the handler uses the
                // position this row was bound with.
                showConfirmDialog(AccountListAdapter.this, context, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            boolean isCurrent = false;
                            // If the deleted record is the one stored as the current login, the
                            // stored account, password and app name are blanked, so the
                            // preferences no longer point at a deleted account.
                            if (accounts.get(position).getAccount()
                                    .equals(PrefsStore.getSavedAccount(context))) {
                                isCurrent = true;
                                PrefsStore.setSavedAccount(context, "");
                                PrefsStore.setSavedPassword(context, "");
                                PrefsStore.setSavedAppName(context, "");
                            }

                            AccountStore.removeAccount(context, accounts.get(position).getAccount());
                            // Removal shifts later rows up; notifyDataSetChanged rebinds them so
                            // their handlers capture the new positions.
                            accounts.remove(position);
                            notifyDataSetChanged();
                            // After deleting the current login the first remaining record becomes
                            // current; for example, deleting C from C, B, A reports B to
                            // onLoginRecord.
                            if (isCurrent && accounts.size() > 0) {
                                String account = accounts.get(0).getAccount();
                                String password = accounts.get(0).getPassword();
                                long loginTime = accounts.get(0).getLoginTime();
                                callback.onLoginRecord(account, password, loginTime);
                            }
                            // With no records left, onLoginRecord gets an empty account and
                            // password with time 0, and because the size is below 2, onCancel runs
                            // as well.
                            if (accounts.size() == 0) {
                                callback.onLoginRecord("", "", 0);
                            }
                            // Also true when one record remains, for example after going from 2
                            // records to 1.
                            if (accounts.size() < 2) {
                                callback.onCancel();
                            }
                            dialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
        return convertView;
    }

    static void showConfirmDialog(AccountListAdapter that, Context context, View.OnClickListener listener) {
        if (that.dialog == null) {
            that.dialog = new MessageDialog(context);
        }
        that.dialog.setButtonClickListener(listener);
    }

    /**
     * Row views found once at inflation; deleteView is kept as a plain View because it only needs
     * a click listener.
     */
    public class ViewHolder {
        public TextView accountView;
        public TextView timeView;
        private View deleteView;
    }
}
