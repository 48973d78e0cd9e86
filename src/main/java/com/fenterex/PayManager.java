/*
 * Pays an order in two stages. pay copies the order's fields, the session user's token and the
 * platform's pay data into string params and sends them to the back end. The reply then comes to
 * onOrderReply. A reply with a nonzero or missing code, or one that does not parse, ends in
 * payFailed. Any other reply is handed whole to the platform and then opens NoticeActivity on the
 * reply's pay url. The single instance is made lazily under a lock on the class.
 */
package com.fenterex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.fenterex.lib.CoreData;
import com.fenterex.lib.core.GameCore;
import com.fenterex.lib.http.Callback;
import com.fenterex.lib.http.HttpHelper;
import com.fenterex.lib.model.order.LSOrder;
import com.fenterex.lib.platform.BasePlatform;
import com.fenterex.lib.utils.Logger;
import com.fenterex.lib.utils.ToastUtil;
import com.fenterex.lib.views.activitys.NoticeActivity;
import com.melviria.NativeBridge;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Pay: the order goes to the back end, then its reply goes to the platform and its pay page opens; the pay page
 * tells the game how the payment ended.
 */
public class PayManager {
    // The request's and reply's keys, and the pay page's url extra, are hidden with the SDK's other strings.
    private static final String KEY_TOKEN = NativeBridge.decode(new byte[]{}, new byte[]{});
    private static final String KEY_PAY_DATA = NativeBridge.decode(new byte[]{}, new byte[]{});
    private static final String KEY_PAY_URL = NativeBridge.decode(new byte[]{}, new byte[]{});
    private static final String URL_EXTRA = NativeBridge.decode(new byte[]{}, new byte[]{});

    private static PayManager instance;

    private PayManager() {
    }

    public static PayManager getInstance() {
        // The outer check skips the lock once the instance exists; the inner check stops two
        // threads that both passed the outer one from each making an instance.
        if (instance == null) {
            synchronized (PayManager.class) {
                if (instance == null) {
                    instance = new PayManager();
                }
            }
        }
        return instance;
    }

    /** Pays the order for the logged-in user; payData is the platform's pay data. */
    public void pay(final Context context, final LSOrder order, String payData) {
        HashMap<String, String> params = new HashMap<>();
        try {
            // The order becomes one JSON object by serializing a one-element list and taking
            // element 0, so its field names become the param keys.
            JSONObject fields = new JSONArray(PrefsStore.toJson(Collections.singletonList(order))).getJSONObject(0);
            for (Iterator<String> keys = fields.keys(); keys.hasNext(); ) {
                String key = keys.next();
                params.put(key, fields.optString(key));
            }
        } catch (JSONException e) {
            // A parse failure is only logged, and the request still goes out with the token, the
            // pay data and any fields copied so far.
            Logger.e(e);
        }
        // This needs the session's user to be set, as UserLoginHelper.loginFromResponse does after
        // a successful login.
        params.put(KEY_TOKEN, CoreData.getInstance().getUser().getToken());
        params.put(KEY_PAY_DATA, payData);
        GameCore.paySecondRequest(context, HttpHelper.rootUrl(), params, new Callback() {
            @Override
            public void callback(String result) {
                onOrderReply(context, order, result);
            }
        });
    }

    void onOrderReply(Context context, LSOrder order, String result) {
        String url;
        try {
            JSONObject reply = new JSONObject(result);
            // A reply with no code reads as -1, so it fails just like a nonzero code.
            if (reply.optInt(UserLoginHelper.KEY_CODE, -1) != 0) {
                payFailed(context, reply.optString(UserLoginHelper.KEY_MESSAGE));
                return;
            }
            url = reply.optString(KEY_PAY_URL);
        } catch (JSONException e) {
            // A reply that is not JSON fails with an empty message.
            payFailed(context, "");
            return;
        }
        ((BasePlatform) GameCore.sdkapi).pay(context, order, result);
        // The platform receives the raw reply before the pay page opens.
        Intent intent = new Intent(context, NoticeActivity.class);
        intent.putExtra(URL_EXTRA, url);
        // Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is not an
        // Activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private void payFailed(Context context, String message) {
        ToastUtil.toast(context, message);
        // Failure reaches the game through paySuccess with code -1 and the reply's message.
        CoreData.getInstance().getListener().paySuccess(-1, message);
    }
}
