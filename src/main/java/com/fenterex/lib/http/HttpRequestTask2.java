/*
 * Runs one asynchronous HTTP request through NativeBridge and hands a single result string to an
 * optional Callback on the main thread. send maps a method name to 0 or 1 and queues the task on
 * the cached executor; the constructor shows the optional dialog. run sends the request and checks
 * the response code: 200 yields one field of the response, -11 or -12 rotates to a backup URL and
 * retries, and any other code passes the response on with one key removed. deliverResult dismisses
 * the dialog and calls the callback, and local failures come back as error text built by
 * buildErrorJson.
 */
package com.fenterex.lib.http;

import android.app.Dialog;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.fenterex.lib.CoreData;
import com.fenterex.InfoCacheWorker;
import com.fenterex.ResourceConfig;
import com.fenterex.lib.utils.ThreadPoolUtils;
import com.melviria.NativeBridge;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequestTask2 implements Runnable{

    private final int apiId;
    private final int method;
    @Nullable
    private Dialog dialog;
    /** data */
    private String body;
    /** 目的地 */
    private String url;

    @Nullable
    private final Callback callback;


    /**
     * Private, so tasks are only created by send after the method name has been accepted; the
     * dialog is posted for display as soon as the task is built, before it is queued.
     */
    private HttpRequestTask2(String body, @Nullable Dialog dialog, int method, int apiId, String url, @Nullable Callback callback) {
        this.body = body;
        this.dialog = dialog;
        this.callback = callback;
        this.method = method;
        this.apiId = apiId;
        this.url = url;
        //显示弹窗
        showDialog();
    }

    public static String buildErrorJson(int code, String msg) {
        // Formats code and msg with a pattern from NativeBridge.decrypt; Locale.CHINA fixes number
        // formatting regardless of the device locale.
        return String.format(Locale.CHINA, NativeBridge.decrypt(new byte[]{}, new byte[]{}), code, msg);
    }

    private void showDialog() {
        // Skips a missing dialog or one already showing; show() is posted to the main thread
        // because the constructor runs on whatever thread called send.
        if (dialog != null && !dialog.isShowing()) {
            ThreadPoolUtils.getMainThreadExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    dialog.show();
                }
            });
        }
    }


    public static void send(String methodName, int apiId, String url, String body, @Nullable Dialog dialog, @Nullable Callback callback){
        int method;
        // Only two method names are accepted, mapped to 0 and 1 for NativeBridge.request; any
        // other name reports error -1002 on the main thread and never queues a task, so no dialog
        // is shown.
        if (NativeBridge.decrypt(new byte[]{}, new byte[]{}).equals(methodName)) {
            method = 0;
        } else if (NativeBridge.decrypt(new byte[]{}, new byte[]{}).equals(methodName)) {
            method = 1;
        } else {
            if (callback != null) {
                ThreadPoolUtils.getMainThreadExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        String error = buildErrorJson(-1002, NativeBridge.decrypt(new byte[]{}, new byte[]{}));
                        callback.callback(error);
                    }
                });
            }
            return;
        }
        ThreadPoolUtils.getCachedExecutor().execute(new HttpRequestTask2(body, dialog, method, apiId, url, callback));
    }


    @Override
    public void run() {
        // A null URL ends the task with error -1002 through deliverResult, which also dismisses
        // the dialog.
        if (url == null) {
            String jsonError = buildErrorJson(-1002, NativeBridge.decrypt(new byte[]{}, new byte[]{}));
            deliverResult(jsonError);
            return;
        }
        String urlInfo = NativeBridge.decrypt(new byte[]{}, new byte[]{}) + url;

        String bodyInfo = NativeBridge.decrypt(new byte[]{}, new byte[]{}) + body;

        // The response arrives in this callback; the retry branch returns before deliverResult, so
        // only the final attempt in a chain delivers a result.
        NativeBridge.request(method, apiId, url, body, new Callback() {
            @Override
            public void callback(String response) {
                String result = null;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt(NativeBridge.decrypt(new byte[]{}, new byte[]{}));
                    //-11、-12时切换到备用地址重试
                    if (code == -11 || code == -12) {
                        String msg = jsonObject.optString(NativeBridge.decrypt(new byte[]{}, new byte[]{}), "");
                        String backup = ResourceConfig.rotate(url);
                        if (backup == null || CoreData.getInstance().getActivity() == null || CoreData.getInstance().getActivity().isFinishing()) {
                            result = buildErrorJson(-1001, msg);
                        } else {
                            //将请求体中的地址替换为备用地址
                            if (!TextUtils.isEmpty(body)) {
                                try {
                                    JSONObject bodyJson = new JSONObject(body);
                                    if (bodyJson.has(NativeBridge.decrypt(new byte[]{}, new byte[]{}))) {
                                        Uri backupUri = Uri.parse(backup);
                                        // Only the backup's scheme and host are written, so any
                                        // path or port in the backup URL is dropped from this
                                        // field.
                                        bodyJson.put(NativeBridge.decrypt(new byte[]{}, new byte[]{}), backupUri.getScheme() + NativeBridge.decrypt(new byte[]{}, new byte[]{}) + backupUri.getHost());
                                        body = bodyJson.toString();
                                    }
                                } catch (JSONException | NullPointerException e) {
                                }
                            }
                            // url and body are fields, so the re-entered run sends to the backup
                            // address with the rewritten body.
                            url = backup;
                            //重试
                            HttpRequestTask2.this.run();
                            return;
                        }
                    } else if (code == 200) {
                        // On 200 the caller receives only the string value of one field, not the
                        // whole response.
                        result = jsonObject.getString(NativeBridge.decrypt(new byte[]{}, new byte[]{}));
                    } else {
                        // For other codes the caller gets the full response JSON minus one key.
                        jsonObject.remove(NativeBridge.decrypt(new byte[]{}, new byte[]{}));
                        result = jsonObject.toString();
                    }
                } catch (JSONException e) {
                    // Covers unparsable responses and missing fields: the caller receives -1002
                    // with the exception message, and the URL and stack trace are saved through
                    // InfoCacheWorker.
                    result = buildErrorJson(-1002, e.getMessage());
                    InfoCacheWorker.getInstance().saveReport(CoreData.getInstance().getContext(), NativeBridge.decrypt(new byte[]{}, new byte[]{}), url, Log.getStackTraceString(e));
                } finally {
                    String info = NativeBridge.decrypt(new byte[]{}, new byte[]{}) + result;
                }

                deliverResult(result);
            }
        });




    }

    /**
     * Posted to the main thread, so the dialog is dismissed and the callback runs there whichever
     * thread produced the response.
     */
    public void deliverResult(final String response) {
        ThreadPoolUtils.getMainThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (dialog != null) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    // Cleared so that a later delivery on this task does not touch the dismissed
                    // dialog.
                    dialog = null;
                }
                if (callback != null) {
                    callback.callback(response);
                }
            }
        });
    }


}
