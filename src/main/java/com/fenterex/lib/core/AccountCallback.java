package com.fenterex.lib.core;

import android.os.Bundle;

/** What the saved-accounts list tells its popup. */
public interface AccountCallback {

    /** Fewer than two accounts are left: the list is closed and its button hidden. */
    void onCancel();

    /** An account row was picked; the bundle holds its account, password, appname and login time. */
    void onRestoreRecord(Bundle bundle);

    /** Another account takes the place of the deleted current one ("" and 0 when none is left). */
    void onLoginRecord(String account, String password, long loginTime);
}
