/*
 * Connects the actions of a LoginRegisterActivity's login screens to the network, login and dialog
 * helpers. It sends SMS codes, starts quick, phone and account logins through LoginManager, and
 * switches the activity between pages. It also shows web dialogs for agreements and for the
 * account centre. Both dialogs are created on first use and then reused, so one AccountApi holds
 * at most one of each. The activity given to the constructor is the context for every call.
 */
package com.fenterex;

import com.fenterex.lib.http.Callback;
import com.fenterex.lib.http.HttpManager;
import com.fenterex.lib.moudle.login.view.LoginRegisterActivity;
import com.fenterex.lib.utils.DeviceInfoUtils;
import com.fenterex.lib.utils.ResourceHelper;
import com.fenterex.lib.utils.ToastUtil;
import com.fenterex.lib.views.weidgets.FullScreenWebDialog;
import com.fenterex.lib.views.weidgets.WebPageDialog;
import com.melviria.NativeBridge;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountApi {
    private final LoginRegisterActivity activity;



    private WebPageDialog agreementPage;
    private FullScreenWebDialog accountCentreDialog;

    /**
     * Checks the phone by a decoded prefix before any network call. A number without that prefix
     * only shows a toast, and the callback is not invoked. Otherwise it posts a two-entry form,
     * one fixed pair plus the phone, to ResourceConfig.smsCodeUrl, passing the callback along.
     */
    public void sendSmsCode(String phone, Callback callback) {
        String val = NativeBridge.decode(new byte[]{}, new byte[]{});
        if (!phone.startsWith(val)) {
            ToastUtil.toast(this.activity, ResourceHelper.getString(this.activity, NativeBridge.decode(new byte[]{}, new byte[]{})));
        } else {
            try {
                HashMap<String, String> params = new HashMap<>();
                params.put(NativeBridge.decode(new byte[]{}, new byte[]{}), NativeBridge.decode(new byte[]{}, new byte[]{}));
                params.put(NativeBridge.decode(new byte[]{}, new byte[]{}), phone);
                HttpManager.getInstance().postMap(this.activity, ResourceConfig.smsCodeUrl, params, callback, true, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public AccountApi(LoginRegisterActivity activity) {
        this.activity = activity;

    }

    /**
     * Generates a six-digit account string with DeviceInfoUtils.randomDigits and logs in with it
     * at once. The activity goes to quickLogin both as context and as the third argument.
     */
    public void quickRegister() {
        String randomAccount = DeviceInfoUtils.randomDigits(this.activity, 6);
        LoginManager.getInstance().quickLogin(this.activity, randomAccount, this.activity);
    }

    public void showAccountLogin() {
        // Page index 5 is shown here. The recent-account view uses 1 and LoginPresenter2's phone
        // login uses 4, all with 0 as the second argument.
        this.activity.showPage(5, 0);
    }



    public void showRecentAccount() {
        this.activity.showPage(1, 0);
    }


    /**
     * Reuses one WebPageDialog across calls and shows it before loading. Type 0 loads
     * ResourceConfig.okUrl, while any other value, for example 1, loads failUrl.
     */
    public void showAgreement(int type) {
        if (agreementPage == null) {
            agreementPage = new WebPageDialog(activity);
        }
        agreementPage.show();
        agreementPage.loadUrl(type == 0 ? ResourceConfig.okUrl: ResourceConfig.failUrl);
    }
    /**
     * Delegates to LoginManager and only reacts to failures in the reply. It parses the reply as
     * JSON, and when the decoded status key is missing (default -1) or is non-zero, it toasts the
     * decoded message field. A status of 0 does nothing here.
     */
    public void loginByPhone(String phone,String code){
        LoginManager.getInstance().loginByPhone(activity, phone, code, new Callback() {
            @Override
            public void callback(String msg) {
                try {
                    JSONObject jSONObject = new JSONObject(msg);
                    if (jSONObject.optInt(NativeBridge.decode(new byte[]{}, new byte[]{}), -1) != 0) {
                        ToastUtil.mctoast(AccountApi.this.activity, jSONObject.optString(NativeBridge.decode(new byte[]{}, new byte[]{})));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.mctoast(AccountApi.this.activity, NativeBridge.decode(new byte[]{}, new byte[]{}));
                }
            }
        });
    }


    /**
     * Only creates the dialog once and shows it; no URL is loaded from here.
     */
    public void showAccountCentre() {
        if (accountCentreDialog == null) {
            accountCentreDialog = new FullScreenWebDialog(activity);
        }
        accountCentreDialog.show();
    }
}
