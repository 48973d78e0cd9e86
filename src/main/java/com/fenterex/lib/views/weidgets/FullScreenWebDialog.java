/*
 * Shows a web page in a dialog that fills the window, with a JavaScript bridge that lets the page
 * dismiss the dialog, show it again or change whether it can be cancelled. onCreate builds the
 * ProgressWebView and registers the bridge and a close listener. It then starts loading
 * ResourceConfig.assembledA. Back presses step through the web view's history before they close
 * the dialog.
 */
package com.fenterex.lib.views.weidgets;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.FrameLayout;

import com.melviria.NativeBridge;
import com.fenterex.ResourceConfig;
import com.fenterex.lib.utils.JsBridge;

public class FullScreenWebDialog extends Dialog {
    private ProgressWebView webView;

    public FullScreenWebDialog(Activity activity) {
        super(activity, android.R.style.Animation_Dialog);
    }

    @Override
    public void onBackPressed() {
        // webView is null until onCreate runs, so a Back press before that goes straight to the
        // default handling.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new ProgressWebView(getContext(), null);
        setContentView(webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        if (getWindow() != null) {
            // Without this the dialog window keeps its theme's wrapped size, even though the web
            // view matches its parent.
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);//控制对话框尺寸
        }
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        // The controller forwards each page request to this dialog; in setCancelable2, flag 1
        // disables cancelling and any other value enables it.
        webView.addJavascriptInterface(new JsBridge(webView,
                new JsBridge.ContentController() {
                    @Override
                    public void dismiss() {
                        FullScreenWebDialog.this.dismiss();
                    }

                    @Override
                    public void show() {
                        FullScreenWebDialog.this.show();
                    }


                    @Override
                    public void setCancelable2(int flag) {
                        FullScreenWebDialog.this.setCancelable(flag != 1);
                    }

                }
        ), NativeBridge.readString(new byte[]{}, new byte[]{}));
        // Only onClose acts, by dismissing the dialog; the navigation, load-start and title
        // callbacks are ignored.
        webView.setVisibilityListener(new ProgressWebView.VisibilityListener() {
            @Override
            public void onClose() {
                FullScreenWebDialog.this.dismiss();
            }

            @Override
            public void showNavigation() {

            }

            @Override
            public void hideNavigation() {

            }

            @Override
            public void onPageLoadStart() {

            }

            @Override
            public void onTitleChanged(String s) {

            }
        });
        webView.loadUrlWithTimeout(ResourceConfig.assembledA, 0, false);
    }
}
