/*
 * Handles the HTTP response of a login request made from a TipDialog, using the dialog's layout,
 * showTime and handler. A response is ignored when the dialog's action button is disabled. After a
 * successful login it sends handler message 1, no earlier than three seconds after the dialog was
 * shown. After a failed login or any exception it turns off auto-login, shows a toast and sends
 * message 2 after 300 ms.
 */
package com.fenterex.lib.views.weidgets;

import android.content.Context;

import com.fenterex.PrefsStore;
import com.fenterex.UserLoginHelper;
import com.fenterex.lib.http.Callback;
import com.fenterex.lib.utils.ToastUtil;
import com.melviria.NativeBridge;

import org.json.JSONObject;

class ResponseCallback implements Callback
{
    final TipDialog host;
    final Context context;
    final String phone;
    final String code;

    ResponseCallback(final TipDialog host, final Context context, final String phone, final String code) {
        this.host = host;
        this.context = context;
        this.phone = phone;
        this.code = code;
    }

    @Override
    public void callback(final String jsonStr) {
        // When the host has no layout the response is still processed; only a disabled action
        // button stops it.
        if (this.host.layout != null) {
            if (!this.host.layout.actionButton.isEnabled()) {
                return;
            }
        }
        try {
            if (UserLoginHelper.loginFromResponse(this.context, jsonStr, this.phone, this.code, false)) {
                // keep the dialog visible for at least three seconds
                final long dt = System.currentTimeMillis() - this.host.showTime;
                // Example: a dialog shown 1200 ms ago gives dt = 1200, so message 1 is sent after
                // 1800 ms; at 3000 ms or more it is sent at once.
                if (dt < 3000L) {
                    this.host.handler.sendEmptyMessageDelayed(1, 3000L - dt);
                }
                else {
                    this.host.handler.sendEmptyMessage(1);
                }
            }
            else {
                // getString throws when the key is missing, which sends control to the catch block
                // below.
                final String message = new JSONObject(jsonStr).getString(NativeBridge.decode(new byte[]{}, new byte[]{}));
                final String fmsg = NativeBridge.decode(new byte[]{}, new byte[]{}) + message;
                TipDialog.handleCodeResponse(this.host, message, this.context, this.phone);
                PrefsStore.setAutoLogin(this.context, false);
                ToastUtil.mctoast(this.context, message, 0L);
                this.host.handler.sendEmptyMessageDelayed(2, 300L);
            }
        }
        catch (Exception e) {
            PrefsStore.setAutoLogin(this.context, false);
            ToastUtil.mctoast(this.context, NativeBridge.decode(new byte[]{}, new byte[]{}));
            this.host.handler.sendEmptyMessageDelayed(2, 300L);
        }
    }

    public interface Marker
    {
    }
}
