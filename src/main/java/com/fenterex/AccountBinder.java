/*
 * Sends account-binding requests (phone number, identity card, and a verification-code request)
 * for the user held in CoreData, each carrying that user's token. Each public method builds a
 * response Callback, then a string parameter map, and hands both to the HttpManager singleton with
 * the bound activity as context. The callback parses the reply as JSON and treats an integer
 * status of 0 as success. For the two binding calls it also writes the new value onto the CoreData
 * user before notifying the BindListener. Any other status, or a reply that fails to parse, goes
 * to the listener's onFailure instead.
 */
package com.fenterex;

import com.fenterex.lib.CoreData;
import com.fenterex.lib.http.Callback;
import com.fenterex.lib.http.HttpHelper;
import com.fenterex.lib.http.HttpManager;
import com.fenterex.lib.views.activitys.LSBindInfoActivity;
import com.melviria.NativeBridge;

import java.util.HashMap;

import org.json.JSONObject;

public class AccountBinder {
    /**
     * Passed as the context of every request and closed by finish(); the binder keeps no other
     * state.
     */
    private final LSBindInfoActivity activity;

    /**
     * Receives the outcome of a request; onFailure carries either the server's message text or an
     * exception message, which may be null.
     */
    public interface BindListener {
        void onSuccess();

        void onFailure(String error);
    }

    public AccountBinder(LSBindInfoActivity activity) {
        this.activity = activity;
    }

    /**
     * Binds phone to the current user with the SMS check code; the cached user's phone is set only
     * after the server answers with status 0, so a rejected bind leaves it unchanged.
     */
    public void bindPhone(final String phone, String smsCheckCode, final BindListener listener) {
        HttpHelper httpHelper = HttpHelper.getInstance();
        String token = CoreData.getInstance().getUser().getToken();
        Callback callback = new Callback() {
            @Override
            public void callback(String result) {
                try {
                    JSONObject jo = new JSONObject(result);
                    // optInt falls back to -1 when the status field is missing or not numeric, so
                    // a reply without a status counts as failure rather than success.
                    if (jo.optInt(NativeBridge.decryptString(new byte[]{}, new byte[]{}), -1) == 0) {
                        CoreData.getInstance().getUser().setPhone(phone);
                        listener.onSuccess();
                    } else {
                        // The second optString argument is the fallback text used when the reply
                        // has no message field.
                        listener.onFailure(jo.optString(NativeBridge.decryptString(new byte[]{}, new byte[]{}),
                                NativeBridge.decryptString(new byte[]{}, new byte[]{})));
                    }
                } catch (Exception e) {
                    // Reached for a reply that is not valid JSON, among other errors; getMessage()
                    // may be null here.
                    listener.onFailure(e.getMessage());
                }
            }
        };
        // A missing HttpHelper instance throws to the caller from outside the try below, so the
        // listener is not notified in that case.
        if (httpHelper == null) {
            throw new NullPointerException();
        }
        // Exceptions while building or sending the request are only printed; the listener is not
        // called, so a caller waiting on it gets no answer.
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put(NativeBridge.decryptString(new byte[]{}, new byte[]{}), phone);
            params.put(NativeBridge.decryptString(new byte[]{}, new byte[]{}), smsCheckCode);
            params.put(NativeBridge.decryptString(new byte[]{}, new byte[]{}), token);
            // Alongside the caller's fields and the token, each request carries a fourth entry
            // whose key and value are both fixed.
            params.put(NativeBridge.decryptString(new byte[]{}, new byte[]{}),
                    NativeBridge.decryptString(new byte[]{}, new byte[]{}));
            // The map is sent as a JSON body; the trailing true and 0 are passed through to
            // HttpManager, and the reply arrives later through the callback.
            HttpManager.getInstance()
                    .request(activity, ApiUrls.BIND_PHONE, new JSONObject(params), callback, true, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Closes the activity given to the constructor.
     */
    public void finish() {
        activity.finish();
    }
    /**
     * Same flow as bindPhone, but sends the name and identity number and, on status 0, stores
     * idCard on the cached user; name is sent but not stored.
     */
    public void bindIdCard(final String name, final String idCard, final BindListener listener) {
        HttpHelper httpHelper = HttpHelper.getInstance();
        String token = CoreData.getInstance().getUser().getToken();
        Callback callback = new Callback() {
            @Override
            public void callback(String result) {
                try {
                    JSONObject jo = new JSONObject(result);
                    if (jo.optInt(NativeBridge.decryptString(new byte[]{}, new byte[]{}), -1) == 0) {
                        CoreData.getInstance().getUser().setIdcard(idCard);
                        listener.onSuccess();
                    } else {
                        listener.onFailure(jo.optString(NativeBridge.decryptString(new byte[]{}, new byte[]{}),
                                NativeBridge.decryptString(new byte[]{}, new byte[]{})));
                    }
                } catch (Exception e) {
                    listener.onFailure(e.getMessage());
                }
            }
        };
        if (httpHelper == null) {
            throw new NullPointerException();
        }
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put(NativeBridge.decryptString(new byte[]{}, new byte[]{}), name);
            params.put(NativeBridge.decryptString(new byte[]{}, new byte[]{}), idCard);
            params.put(NativeBridge.decryptString(new byte[]{}, new byte[]{}), token);
            params.put(NativeBridge.decryptString(new byte[]{}, new byte[]{}),
                    NativeBridge.decryptString(new byte[]{}, new byte[]{}));
            HttpManager.getInstance()
                    .request(activity, ApiUrls.BIND_ID_CARD, new JSONObject(params), callback, true, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Requests a verification code for phone; success changes no local state, and unlike the
     * binding calls the map is sent directly through postMap instead of as a JSON body.
     */
    public void sendBindCode(final String phone, final BindListener listener) {
        HttpHelper httpHelper = HttpHelper.getInstance();
        String token = CoreData.getInstance().getUser().getToken();
        Callback callback = new Callback() {
            @Override
            public void callback(String result) {
                try {
                    JSONObject jo = new JSONObject(result);
                    if (jo.optInt(NativeBridge.decryptString(new byte[]{}, new byte[]{}), -1) == 0) {
                        listener.onSuccess();
                    } else {
                        listener.onFailure(jo.optString(NativeBridge.decryptString(new byte[]{}, new byte[]{}),
                                NativeBridge.decryptString(new byte[]{}, new byte[]{})));
                    }
                } catch (Exception e) {
                    listener.onFailure(e.getMessage());
                }
            }
        };
        if (httpHelper == null) {
            throw new NullPointerException();
        }
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put(NativeBridge.decryptString(new byte[]{}, new byte[]{}), phone);
            params.put(NativeBridge.decryptString(new byte[]{}, new byte[]{}), token);
            params.put(NativeBridge.decryptString(new byte[]{}, new byte[]{}),
                    NativeBridge.decryptString(new byte[]{}, new byte[]{}));
            HttpManager.getInstance()
                    .postMap(activity, ApiUrls.CHANGE_NAME, params, callback, true, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
