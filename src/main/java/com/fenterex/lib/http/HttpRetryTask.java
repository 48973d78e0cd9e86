/*
 * Sends a report request in the background and returns nothing to any caller. start maps a method
 * name to 0 or 1 and queues the task; run calls NativeBridge.request synchronously and looks only
 * at the response code. Codes -11 and -12 rotate to a backup URL, rewrite one body field and retry
 * on the same thread. Thrown errors are saved through InfoCacheWorker instead of being propagated.
 */
package com.fenterex.lib.http;

import android.net.Uri;
import android.support.annotation.Nullable;
import android.util.Log;

import com.fenterex.lib.CoreData;
import com.fenterex.InfoCacheWorker;
import com.fenterex.ResourceConfig;
import com.fenterex.lib.utils.ThreadPoolUtils;
import com.melviria.NativeBridge;

import org.json.JSONObject;

/**
 * 日志上报子任务
 */
public class HttpRetryTask implements Runnable {

    private final int apiId;
    private final int method;
    /** data */
    @Nullable
    private String body;
    /** 目的地 */
    private String url;


    private HttpRetryTask(@Nullable String body, int method, int apiId, String url) {
        this.body = body;
        this.method = method;
        this.apiId = apiId;
        this.url = url;
    }

    public static void start(String methodName, int apiId, String url, @Nullable String body) {
        int method;
        // An unrecognised method name returns silently, with no request and no report.
        if (NativeBridge.decrypt(new byte[]{}, new byte[]{}).equals(methodName)) {
            method = 0;
        } else if (NativeBridge.decrypt(new byte[]{}, new byte[]{}).equals(methodName)) {
            method = 1;
        } else {
            return;
        }
        ThreadPoolUtils.getCachedExecutor().execute(new HttpRetryTask(body, method, apiId, url));
    }

    @Override
    public void run() {
        // A null URL ends the task without any report.
        if (url == null) {
            return;
        }
        try {
            String urlInfo = NativeBridge.decrypt(new byte[]{}, new byte[]{}) + url;

            String bodyInfo = NativeBridge.decrypt(new byte[]{}, new byte[]{}) + body;

            // Blocks this pool thread until the native call returns; the response must be JSON
            // with an integer code field, otherwise the catch below records the failure.
            String response = NativeBridge.request(method, apiId, url, body);
            String responseInfo = NativeBridge.decrypt(new byte[]{}, new byte[]{}) + response;

            JSONObject jsonObject = new JSONObject(response);
            int code = jsonObject.getInt(NativeBridge.decrypt(new byte[]{}, new byte[]{}));
            //-11、-12时切换到备用地址
            if (code == -11 || code == -12) {
                String backup = ResourceConfig.rotate(url);
                // With no backup, or when the activity is null or finishing, the task stops here
                // and the response is dropped.
                if (backup != null && CoreData.getInstance().getActivity() != null && !CoreData.getInstance().getActivity().isFinishing()) {
                    //将请求体中的地址替换为备用地址
                    try {
                        // A null body is sent unchanged on retry, and a non-JSON body is also left
                        // as is because the exception is swallowed.
                        if (body != null) {
                            JSONObject bodyJson = new JSONObject(body);
                            if (bodyJson.has(NativeBridge.decrypt(new byte[]{}, new byte[]{}))) {
                                Uri backupUri = Uri.parse(backup);
                                bodyJson.put(NativeBridge.decrypt(new byte[]{}, new byte[]{}), backupUri.getScheme() + NativeBridge.decrypt(new byte[]{}, new byte[]{}) + backupUri.getHost());
                                body = bodyJson.toString();
                            }
                        }
                    } catch (Exception e) {
                    }
                    // The retry reads the updated url and body fields; it is a direct recursive
                    // call, so each rotation adds a stack frame on this thread.
                    url = backup;

                    //重试
                    this.run();
                }
            }
        } catch (Throwable throwable) {
            // Any failure, including JSON parsing, is stored with the URL that was current when it
            // happened.
            InfoCacheWorker.getInstance().saveReport(CoreData.getInstance().getContext(), NativeBridge.decrypt(new byte[]{}, new byte[]{}), url, Log.getStackTraceString(throwable));
        }
    }


}
