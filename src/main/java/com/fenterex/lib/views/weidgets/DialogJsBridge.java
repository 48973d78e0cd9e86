/*
 * Extends JsBridge with one JavaScript-exposed method that toggles the floating window: 1 shows
 * it, 0 hides it, and any other value changes nothing. The dialog argument is accepted but not
 * stored.
 */
package com.fenterex.lib.views.weidgets;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.fenterex.FloatWindowManager;
import com.melviria.NativeBridge;

class DialogJsBridge extends com.fenterex.lib.utils.JsBridge {
    DialogJsBridge(WebViewDialog dialog, WebView webView, ContentController callback) {
        super(webView, callback);
    }

    @JavascriptInterface
    public void redPointImageIsIcon(int isShow) {
        String str = NativeBridge.decode(new byte[]{}, new byte[]{}) + isShow;
        if (isShow == 1) {
            FloatWindowManager.getInstance().showView();
        } else if (isShow == 0) {
            FloatWindowManager.getInstance().hideView();
        }
    }
}
