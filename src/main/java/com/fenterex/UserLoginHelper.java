package com.fenterex;

import android.content.Context;
import android.text.TextUtils;

import com.fenterex.lib.CoreData;
import com.fenterex.lib.model.ReferResolver;
import com.fenterex.lib.utils.AccountStore;
import com.fenterex.lib.utils.Logger;
import com.melviria.NativeBridge;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * What a successful login leaves behind, whichever way the user logged in.
 */
public class UserLoginHelper {
    // The reply's keys are hidden with the SDK's other strings.
    static final String KEY_CODE = NativeBridge.decode(new byte[]{}, new byte[]{});
    static final String KEY_MESSAGE = NativeBridge.decode(new byte[]{}, new byte[]{});
    private static final String KEY_BIND_PHONE = NativeBridge.decode(new byte[]{}, new byte[]{});
    private static final String KEY_BIND_PHONE_FORCED = NativeBridge.decode(new byte[]{}, new byte[]{});
    private static final String KEY_REAL_NAME = NativeBridge.decode(new byte[]{}, new byte[]{});
    private static final String KEY_REAL_NAME_FORCED = NativeBridge.decode(new byte[]{}, new byte[]{});
    private static final String KEY_BIND_EITHER = NativeBridge.decode(new byte[]{}, new byte[]{});
    /** The prefix of the per-account last-login time that RecentAccountView reads. */
    static final String LOGIN_TIME_PREFIX = NativeBridge.decode(new byte[]{}, new byte[]{});

    /**
     * Reads a login reply. On code 0 the user it describes (the reply's fields, one per AccountInfo field; the
     * account and password sent stand in for missing ones) becomes the session's user, its login time is kept,
     * auto-login is turned on and the bind flags are taken from the reply.
     *
     * @param save also keep the account as the saved login and in the saved-account list
     * @return whether the reply is a successful login
     */
    public static boolean loginFromResponse(Context context, String json, String account, String password, boolean save) {
        JSONObject reply;
        AccountInfo user;
        try {
            reply = new JSONObject(json);
            if (reply.optInt(KEY_CODE, -1) != 0) {
                return false;
            }
            user = PrefsStore.fromJson(new JSONArray().put(reply).toString(), AccountInfo.class).get(0);
        } catch (Exception e) {
            Logger.e(e);
            return false;
        }
        if (TextUtils.isEmpty(user.getAccount())) {
            user.setAccount(account);
        }
        if (TextUtils.isEmpty(user.getPassword())) {
            user.setPassword(password);
        }
        CoreData.getInstance().setUser(user);
        long now = System.currentTimeMillis();
        PrefsStore.putLong(context, LOGIN_TIME_PREFIX + user.getAccount(), now);
        PrefsStore.setAutoLogin(context, true);
        if (save) {
            PrefsStore.setSavedAccount(context, user.getAccount());
            PrefsStore.setSavedPassword(context, user.getPassword());
            PrefsStore.setSavedAppName(context, user.getAppname());
            AccountStore.saveAccount(context, new AccountInfo(user.getAccount(), user.getPassword(), user.getAppname(), user.getUid(), now));
        }
        ReferResolver.bindPhoneNeeded = reply.optBoolean(KEY_BIND_PHONE);
        ReferResolver.bindPhoneForced = reply.optBoolean(KEY_BIND_PHONE_FORCED);
        ReferResolver.realNameNeeded = reply.optBoolean(KEY_REAL_NAME);
        ReferResolver.realNameForced = reply.optBoolean(KEY_REAL_NAME_FORCED);
        ReferResolver.bindEither = reply.optBoolean(KEY_BIND_EITHER);
        return true;
    }

    /** The message of a reply, "" when there is none. */
    static String message(String json) {
        try {
            return new JSONObject(json).optString(KEY_MESSAGE);
        } catch (Exception e) {
            return "";
        }
    }
}
