/*
 * Default platform for built-in account login. Login first checks whether an update is pending
 * and, if so, reports failure through CoreData's listener. Otherwise it takes saved credentials
 * from preferences or, when none are saved, the newest stored account, and then either shows
 * LoginManager's message dialog or opens a login page. Exit shows an exit dialog unless game data
 * says not to, in which case superExit runs the base exit. initPlatform reports code 0 to the
 * listener.
 */
package com.fenterex.lib.platform;

import android.content.Context;

import com.fenterex.AccountInfo;
import com.fenterex.ExitDialogHelper;
import com.fenterex.LoginManager;
import com.fenterex.PrefsStore;
import com.fenterex.lib.CoreData;
import com.fenterex.lib.LSListener;
import com.fenterex.lib.model.ReferResolver;
import com.fenterex.lib.model.init.GameData;
import com.fenterex.lib.model.order.LSOrder;
import com.fenterex.lib.utils.AccountStore;
import com.fenterex.lib.utils.Logger;
import com.melviria.NativeBridge;

import java.util.ArrayList;

public class CorePlatform extends BasePlatform {
    private static final String TAG = NativeBridge.decode(new byte[]{}, new byte[]{});

    public CorePlatform(Context context, GameData gameData, LSListener listener) {
        super(context, gameData, listener);
    }

    @Override
    public void exit(Context context) {
        Logger.i(NativeBridge.decode(new byte[]{}, new byte[]{}));
        if (this.gameData.isDoNotShowExit()) {
            // superExit runs BasePlatform.exit, which reports the event and notifies the listener
            // without any dialog.
            superExit(context);
        } else {
            ExitDialogHelper.getInstance().showExitDialog(context);
        }
    }

    @Override
    public void initPlatform(Context context) {
        this.lsListener.init(0, NativeBridge.decode(new byte[]{}, new byte[]{}));
    }

    @Override
    protected void loginPlatform(Context context, LSListener listener) {
        LoginManager loginManager = LoginManager.getInstance();
        String flagText = NativeBridge.decode(new byte[]{}, new byte[]{}) + ReferResolver.updatePending;
        if (ReferResolver.updatePending) {
            // A pending update ends login with code -1 through CoreData's listener rather than the
            // listener passed in.
            CoreData.getInstance().getListener().login(-1, NativeBridge.decode(new byte[]{}, new byte[]{}));
        } else {
            String savedAccount = PrefsStore.getSavedAccount(context);
            String savedPassword = PrefsStore.getSavedPassword(context);
            // Either value being empty counts as having no saved credentials.
            if ("".equals(savedAccount) || "".equals(savedPassword)) {
                // No saved credentials: fall back to the most recent locally stored account
                ArrayList<AccountInfo> loadAccounts = (ArrayList<AccountInfo>) AccountStore.loadAccounts(context);
                // The last stored entry is taken as the newest; with three accounts, index 2 is
                // used.
                if (loadAccounts.size() > 0) {
                    // Writing it back to preferences means the next login finds saved credentials
                    // and skips this branch.
                    PrefsStore.setSavedAccount(context, loadAccounts.get(loadAccounts.size() - 1).getAccount());
                    PrefsStore.setSavedPassword(context, loadAccounts.get(loadAccounts.size() - 1).getPassword());
                    loginManager.showMessageDialog(context,
                            loadAccounts.get(loadAccounts.size() - 1).getAccount(),
                            loadAccounts.get(loadAccounts.size() - 1).getPassword());
                } else {
                    // With nothing saved and no stored accounts, login page 4 opens.
                    PrefsStore.openLoginPage(context, 4);
                }
            } else if (PrefsStore.getBoolean(context, NativeBridge.decode(new byte[]{}, new byte[]{}), false)) {
                loginManager.showMessageDialog(context, savedAccount, savedPassword);
            } else {
                PrefsStore.openLoginPage(context, 1);
            }
        }
    }

    @Override
    public void pay(Context context, LSOrder order) {
        String payDataText = NativeBridge.decode(new byte[]{}, new byte[]{}) + pdata;
        super.pay(context, order);
    }

    @Override
    protected void payPlatform(Context context, LSOrder order, String payData, LSListener listener) {
        String payDataText = NativeBridge.decode(new byte[]{}, new byte[]{}) + payData;
    }

    public void superExit(Context context) {
        // Calls BasePlatform.exit directly, skipping this class's exit override and its dialog.
        super.exit(context);
    }
}
