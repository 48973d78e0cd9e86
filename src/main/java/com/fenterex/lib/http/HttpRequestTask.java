/*
 * Runs one HTTP call on a pooled background thread, shows an optional dialog meanwhile, and passes
 * the outcome to a string callback. doInBackground either issues a GET or posts the encrypted JSON
 * body, moving to another host through ResourceConfig.rotate each time the post times out.
 * onPostExecute dismisses the dialog and gives the callback either a small JSON error object or
 * the response body, which is decrypted unless setDecryptResponse(false) was called. The setters
 * only take effect if they are called before the task executes.
 */
package com.fenterex.lib.http;

import android.app.Dialog;
import android.support.annotation.Nullable;

import com.fenterex.CryptoHelper;
import com.fenterex.HttpResponse;
import com.fenterex.ResourceConfig;
import com.fenterex.lib.CoreData;
import com.fenterex.lib.utils.ToastUtil;
import com.melviria.NativeBridge;

import java.net.SocketTimeoutException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class HttpRequestTask extends ParallelAsyncTask {

    private CryptoHelper crypto = new CryptoHelper();
    private final String url;
    /**
     * Starts as the caller's target and is replaced by the rotated host after each timeout.
     */
    private String currentUrl;
    private String requestBody;
    private Dialog progressDialog;
    @Nullable
    private final Callback callback;
    /**
     * There is no setter for this field, so request bodies are always passed through
     * NativeBridge.encryptData.
     */
    private boolean encryptRequest = true;
    private boolean decryptResponse = true;
    private boolean showErrorToast = true;

    public HttpRequestTask(String url,
                           String currentUrl, String data,
                           @Nullable Callback callback,
                           Dialog progressDialog) {
        this.url = url;
        this.currentUrl = currentUrl;
        this.requestBody = data;
        this.progressDialog = progressDialog;
        this.callback = callback;
    }

    public void setShowErrorToast(boolean showErrorToast) {
        this.showErrorToast = showErrorToast;
    }

    public void setDecryptResponse(boolean decryptResponse) {
        this.decryptResponse = decryptResponse;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // The dialog may be shared with other tasks, so it is only shown if it is not already
        // visible.
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    @Override
    protected Object doInBackground(Object[] args) {

        HttpResponse response;
        // If url equals this NativeBridge value, the task does a plain GET of currentUrl, with no
        // body and no retries.
        if (NativeBridge.decrypt(new byte[]{}, new byte[]{}).equals(url)) {
            response = HttpUtil.get(currentUrl);
        } else {
            while (true) {
                try {
                    try {
                        // If the body parses as a JSON object and holds a particular key, that
                        // key's value is replaced with ResourceConfig.baseUrl. A body that fails
                        // to parse is sent unchanged.
                        JSONObject map = new JSONObject(requestBody);
                        if (map.has(NativeBridge.decrypt(new byte[]{}, new byte[]{}))) {
                            map.put(NativeBridge.decrypt(new byte[]{}, new byte[]{}),
                                    ResourceConfig.baseUrl
                            );
                            requestBody = map.toString();
                        }
                    } catch (JSONException | NumberFormatException e) {

                    }
                    String sign;
                    if (encryptRequest) {
                        sign = NativeBridge.encryptData(0, requestBody);
                    } else {
                        sign = requestBody;
                    }
                    String body = NativeBridge.decrypt(new byte[]{}, new byte[]{}) + sign;
                    // HttpUtil.post returns every other failure inside the response and throws
                    // only SocketTimeoutException, which drives the retry below.
                    response = HttpUtil.post(currentUrl, sign, true);
                    break;
                } catch (SocketTimeoutException e) {
                    // Example: a timeout on host A asks rotate(A) for another host, and a non-null
                    // answer becomes currentUrl before the loop sends again. A null answer, or no
                    // activity still running, ends the loop with a response that carries only the
                    // timeout message.
                    String host = ResourceConfig.rotate(currentUrl);
                    if (
                            host == null
                                    || CoreData.getInstance().getActivity() == null
                                    || CoreData.getInstance().getActivity().isFinishing()
                    ) {
                        HttpResponse result = new HttpResponse();
                        result.errorMessage = e.getMessage();
                        response = result;
                        break;
                    }
                    currentUrl = host;
                }
            }
        }
        return response;
    }

    @Override
    protected void onPostExecute(Object o) {
        HttpResponse result = (HttpResponse) o;
        super.onPostExecuteResult(result);

        // The reference is dropped after dismissing, so onCancelled will not touch this dialog
        // again.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        String msg = NativeBridge.decrypt(new byte[]{}, new byte[]{}) + result;
        if (!result.isSuccess()) {
            if (showErrorToast) {
                ToastUtil.toast(
                        CoreData.getInstance().getContext(),
                        NativeBridge.decrypt(new byte[]{}, new byte[]{})
                );
            }

            // A failure reaches the callback as a JSON object with two entries: -1 under one key
            // and the error message, possibly null, under another.
            if (callback != null) {
                HashMap<String, Object> map = new HashMap<>();
                map.put(
                        NativeBridge.decrypt(new byte[]{}, new byte[]{}),
                        -1
                );
                map.put(
                        NativeBridge.decrypt(new byte[]{}, new byte[]{}),
                        result.errorMessage
                );
                callback.callback(new JSONObject(map).toString());
            }
        } else {
            String payload;
            // Decrypts with the same mode 0 that encryptData used on the request.
            if (decryptResponse) {
                payload = NativeBridge.decryptData(0, result.body);
            } else {
                payload = result.body;
            }
            String msg2 = NativeBridge.decrypt(new byte[]{}, new byte[]{}) + payload;
            if (callback != null) {
                callback.callback(payload);
            }
        }
    }
}
