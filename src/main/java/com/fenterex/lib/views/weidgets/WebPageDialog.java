/*
 * Shows a web page in a fixed-width dialog built from an inflated layout holding a
 * ProgressWebView, a close button and a title view, each looked up by resource name. onCreate
 * wires the web view to a JavaScript bridge backed by DialogControllerBridge and to a
 * WebProgressListener. It then sets a 350 dp window width. Back navigates the page history first,
 * and the close button dismisses the dialog.
 */
package com.fenterex.lib.views.weidgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.TextView;

import com.melviria.NativeBridge;
import com.fenterex.PrefsStore;
import com.fenterex.lib.utils.JsBridge;
import com.fenterex.lib.utils.ResourceHelper;

public class WebPageDialog extends Dialog implements View.OnClickListener {

    ProgressWebView webView;
    TextView titleView;
    private String url;
    private View contentView;
    private Button closeButton;

    public WebPageDialog(Context context) {
        super(context,ResourceHelper.getStyleId(context,NativeBridge.readString(new byte[]{}, new byte[]{})));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentView = LayoutInflater.from(getContext()).inflate(ResourceHelper.getLayoutId(getContext(), NativeBridge.readString(new byte[]{}, new byte[]{})), null, false);
        webView = contentView.findViewById(ResourceHelper.getViewId(getContext(), NativeBridge.readString(new byte[]{}, new byte[]{})));
        closeButton = contentView.findViewById(ResourceHelper.getViewId(getContext(), NativeBridge.readString(new byte[]{}, new byte[]{})));
        closeButton.setOnClickListener(this);
        titleView = contentView.findViewById(ResourceHelper.getViewId(getContext(), NativeBridge.readString(new byte[]{}, new byte[]{})));
        if (webView != null) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            webView.getSettings().setUseWideViewPort(false);
            webView.addJavascriptInterface(new JsBridge(webView, new DialogControllerBridge(this)), NativeBridge.readString(new byte[]{}, new byte[]{}));
            webView.setVisibilityListener(new WebProgressListener(this));
        }
        // The url field is set only by loadUrl, so a page loads here only when url already holds a
        // value.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrlWithTimeout(url, 50, false);
        }
        setContentView(contentView);
        // Outside taps do not close the dialog, but Back still can once the web view has no
        // history to go back to.
        setCanceledOnTouchOutside(false);
        if (getWindow() != null) {
            // The window is 350 dp wide, for example 1050 px at density 3.0, and its height wraps
            // the content.
            getWindow().setLayout(PrefsStore.dpToPx(getContext(), 350), ViewGroup.LayoutParams.WRAP_CONTENT);//控制对话框尺寸
        }
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == closeButton) {
            dismiss();
        }
    }

    public void loadUrl(String url) {
        // The call is ignored when onCreate has not yet created the web view, when the URL is
        // empty, or when it equals the last recorded URL, so repeated calls do not reload the same
        // page.
        if (webView != null && !TextUtils.isEmpty(url) && !url.equals(this.url)) {
            // Sets the web view's clear-history flag before the new load begins.
            webView.setNeedClearHistory(true);
            webView.loadUrlWithTimeout(url, 0, false);
            this.url = url;
        }
    }
}
