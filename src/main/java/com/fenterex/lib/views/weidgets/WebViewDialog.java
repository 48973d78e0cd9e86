/*
 * Dialog that inflates a layout holding a ProgressWebView, loads a URL into it, and registers a
 * DialogJsBridge so page script can control the dialog. create() is the entry point: it sets
 * cancelability and url before onCreate runs, because onCreate sets up the web view only when url
 * is non-empty. Every dismissal also destroys the FloatWindowManager instance. destroyWebView is a
 * separate call that removes the bridge and destroys the web view.
 */
package com.fenterex.lib.views.weidgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;

import com.fenterex.FloatWindowManager;
import com.fenterex.lib.utils.ResourceHelper;
import com.melviria.NativeBridge;

public class WebViewDialog extends Dialog {
    private View contentView;
    private ProgressWebView webView;

    @Nullable
    public static WebViewDialog create(Context context, boolean cancelable, String url) {
        // Returns null for a null context, so callers must check the result.
        if(context == null) {
            return null;
        }
        WebViewDialog webViewDialog;
        webViewDialog = new WebViewDialog(context);
        webViewDialog.setCancelable(cancelable);
        // Assigned before create() or show() so that onCreate sees it.
        webViewDialog.url = url;
        Window window;
        //兼容不同版本的使用
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and above, Dialog.create() runs onCreate without showing the dialog.
            webViewDialog.create();
            window = webViewDialog.getWindow();
        } else {
            //兼容21以下的版本：
            window = webViewDialog.getWindow();
            // Below API 21, the dialog is shown at zero size to force onCreate. DismissRunnable is
            // then posted to contentView, which is set only once onCreate has run.
            if (window != null) {
                window.setLayout(0, 0);
            }
            webViewDialog.show();
            webViewDialog.contentView.post(new DismissRunnable(webViewDialog));
        }
        if (window != null) {
            // On either path, the window is then made to fill the screen.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        return webViewDialog;
    }

    private String url;

    public WebViewDialog(Context context) {
        super(context, ResourceHelper.getStyleId(context, NativeBridge.decode(new byte[]{}, new byte[]{})));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentView = LayoutInflater.from(getContext()).inflate(ResourceHelper.getLayoutId(getContext(), NativeBridge.decode(new byte[]{}, new byte[]{})), null, false);
        setCanceledOnTouchOutside(false);
        if (!TextUtils.isEmpty(url)) {
            webView = contentView.findViewById(ResourceHelper.getViewId(getContext(), NativeBridge.decode(new byte[]{}, new byte[]{})));
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            webView.setVisibilityListener(new WebViewDismissListener(this));
            if (webView != null) {
                // The bridge's controller is a DialogCallback over this dialog, so page script can
                // dismiss, show or change the cancelability of this dialog.
                webView.addJavascriptInterface(new DialogJsBridge(this, webView, new DialogCallback(this)), NativeBridge.decode(new byte[]{}, new byte[]{}));
                webView.loadUrlWithTimeout(url, 50, false);
            }
        }
        setContentView(contentView);
        setCanceledOnTouchOutside(false);

    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Runs on every dismissal, including back-press cancels and bridge-triggered dismissals.
        FloatWindowManager.getInstance().destroy();
    }

    @Override
    public void onBackPressed() {
        // Back first steps through the web history. Only when there is none does it fall back to
        // the default cancel, which still respects setCancelable.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    public void destroyWebView() {
        if (webView != null) {
            // Removes the bridge under the same decoded name it was added with, before destroying
            // the web view. Does nothing when no url was given, because webView is then null.
            webView.removeJavascriptInterface(NativeBridge.decode(new byte[]{}, new byte[]{}));
            webView.destroy();
        }
    }
}
