package com.fenterex.lib.utils;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

/**
 * Lets the page in a WebView close, show or lock the screen that hosts it.
 * The page calls arrive on the WebView's JavaBridge thread; the host is driven on the main thread.
 */
public class JsBridge {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ContentController controller;

    /** The calls go through the main looper rather than webView.post, which waits while a hidden dialog's page is detached. */
    public JsBridge(WebView webView, ContentController controller) {
        this.controller = controller;
    }

    @JavascriptInterface
    public void dismiss() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                controller.dismiss();
            }
        });
    }

    @JavascriptInterface
    public void show() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                controller.show();
            }
        });
    }

    /** 1 makes the host not cancelable, any other value cancelable. */
    @JavascriptInterface
    public void setCancelable2(final int flag) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                controller.setCancelable2(flag);
            }
        });
    }

    public interface ContentController {
        void dismiss();

        void show();

        void setCancelable2(int flag);
    }
}
