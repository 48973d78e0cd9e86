/*
 * Creates request tasks that all share one optional loading dialog. The dialog exists only when
 * needProgress is true and a context is given; otherwise requests run without one.
 */
package com.fenterex.lib.http;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.Nullable;

import com.fenterex.lib.views.weidgets.LoadingDialog;
import com.melviria.NativeBridge;

public class HttpRequestManager {
    private Dialog dialog;

    public HttpRequestManager(Context context, boolean needProgress, boolean cancelable) {
        if (needProgress && context != null) {
            dialog = new LoadingDialog(context);
            dialog.setCancelable(cancelable);
        }
    }

    public void requestWithType(
            int apiId, String url,
            String requestBody,
            @Nullable Callback callback
    ) {
        // The request is handed to HttpRequestTask2 together with the shared dialog and the
        // optional callback.
        HttpRequestTask2.send(
                NativeBridge.decrypt(new byte[]{}, new byte[]{}),
                apiId,
                url,
                requestBody,
                dialog,
                callback
        );
    }

    public void requestUrl(String url, @Nullable Callback callback, boolean decrypt, boolean showErrorToast) {
        // The url argument becomes currentUrl and the body is null. The first argument is the
        // NativeBridge value that doInBackground compares against to choose a GET.
        HttpRequestTask task = new HttpRequestTask(
                NativeBridge.decrypt(new byte[]{}, new byte[]{}),
                url,
                null,
                callback,
                dialog
        );
        task.setDecryptResponse(decrypt);
        task.setShowErrorToast(showErrorToast);
        task.executeOnPool();
    }
}
