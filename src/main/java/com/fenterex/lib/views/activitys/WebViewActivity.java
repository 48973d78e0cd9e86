/*
 * Hosts a BaseCommonWebView that loads the URL from EXTRA_URL. Its close callback finishes the
 * activity and its back callback reloads that same URL. The back key first walks the inner web
 * view's history.
 */
package com.fenterex.lib.views.activitys;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;

import com.fenterex.PrefsStore;
import com.fenterex.lib.views.weidgets.BaseCommonWebView;
import com.melviria.NativeBridge;

public class WebViewActivity extends Activity {

    public static final String EXTRA_URL = NativeBridge.decode(new byte[]{}, new byte[]{});
    public static final String EXTRA_FLAG = NativeBridge.decode(new byte[]{}, new byte[]{});
    private BaseCommonWebView webView;

    @Override
    public void finish() {
        super.finish();
        // Zero resources turn off the exit animation.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onBackPressed() {
        if (webView.getProgressWebView().canGoBack()) {
            webView.getProgressWebView().goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PrefsStore.applyWindowStyle(getWindow());
        // A touch outside the window does not close the activity.
        setFinishOnTouchOutside(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById(android.R.id.content).setElevation(10f);
        }
        // The flag extra is read but its value is not used.
        getIntent().getStringExtra(EXTRA_FLAG);
        final String url = getIntent().getStringExtra(EXTRA_URL);
        webView = new BaseCommonWebView(this);
        webView.setWebViewCloseCallBack(new BaseCommonWebView.CloseCallback() {
            @Override
            public void onClose() {
                finish();
            }

            @Override
            public void onBack() {
                // Reloads the starting URL; url is final so both loads and this callback use the
                // same value.
                webView.loadUrl(url);
            }
        });
        setContentView(webView);
        webView.loadUrl(url);
    }
}
