/*
 * Shows a full-screen dialog that inflates a layout and, if a URL was set, loads it in a
 * ProgressWebView and starts downloads through an Intent. The static ReferResolver.sdkReady flag
 * is set while the dialog is in use and cleared by dismissHandler. The URL is read in onCreate, so
 * setUrl must be called before the dialog is first shown. While the window has focus, a background
 * thread calls postInvalidate on the content view every 100 ms until onStop interrupts it.
 */
package com.fenterex.lib.views.weidgets;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;

import com.fenterex.lib.model.ReferResolver;
import com.fenterex.lib.utils.ResourceHelper;
import com.melviria.NativeBridge;

public class WebViewDialog3 extends Dialog {
    private ProgressWebView webView;
    private final Context context;
    private String url;
    View contentView;
    private Thread invalidateThread;


    /**
     * Every dispatched message, whatever its content, first gets the base handling, then clears
     * the flag and dismisses the dialog.
     */
    Handler dismissHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            ReferResolver.sdkReady = false;
            WebViewDialog3.this.dismiss();
        }
    };
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The base method already cancels the dialog; the delayed message then clears the flag 100
        // ms later, and dismissing a dialog that is no longer showing does nothing.
        dismissHandler.sendEmptyMessageDelayed(0,100);
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The window is set to match the parent with no decor padding before super.onCreate, so
        // the content fills the screen without theme insets.
        Window window = getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;

        window.setAttributes(lp);

        super.onCreate(savedInstanceState);

        // The view is inflated with no parent; its layout params are supplied later by
        // setContentView.
        contentView = ((LayoutInflater) getContext().getSystemService(NativeBridge.decode(new byte[]{}, new byte[]{})))
                .inflate(ResourceHelper.getLayoutId(context, NativeBridge.decode(new byte[]{}, new byte[]{})), null);

        // With an empty URL the layout is shown without the web view being set up, and the flag is
        // left as it was.
        if (!TextUtils.isEmpty(url)) {

            webView = contentView.findViewById(ResourceHelper.getViewId(context, NativeBridge.decode(new byte[]{}, new byte[]{})));
            DownloadListener downloadListener = new DownloadListener() {

                @Override
                public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                    // Any failure to start the activity, such as having no app to handle it, is
                    // only printed.
                    try {
                        Uri webPage = Uri.parse(url);
                        Intent intent = new Intent(NativeBridge.decode(new byte[]{}, new byte[]{}), webPage);
                        getContext().startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            webView.setDownloadListener(downloadListener);

            webView.setDialog(this);
            // Among these callbacks only onClose does anything: it dismisses the dialog.
            webView.setVisibilityListener(new ProgressWebView.VisibilityListener() {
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
                public void onTitleChanged(String title) {

                }

                @Override
                public void onClose() {
                    WebViewDialog3.this.dismiss();
                }

            });

            if (webView != null) {
                webView.setWebViewLoadUrl(url);
            }

            ReferResolver.sdkReady = true;
        }

        this.setContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public WebViewDialog3(Context context) {
        // The theme is looked up by name at runtime through ResourceHelper.
        super(context, ResourceHelper.getStyleId(context, NativeBridge.decode(new byte[]{}, new byte[]{})));
        this.context = context;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // At most one thread runs at a time; onStop clears the field, so focus gained after a stop
        // starts a new thread.
        if (hasFocus && invalidateThread == null) {
            invalidateThread = new Thread(new PostInvalidateLoop());
            invalidateThread.start();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (invalidateThread != null) {
            invalidateThread.interrupt();
            invalidateThread = null;
        }
    }

    /**
     * Titles are ignored; the override does nothing.
     */
    @Override
    public void setTitle(CharSequence title) {

    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * The loop sets the flag on start. An interrupt caught during sleep is re-raised so the while
     * check ends the loop, after one last postInvalidate, which is the View method meant for calls
     * from threads other than the UI thread.
     */
    class PostInvalidateLoop implements Runnable {
        @Override
        public void run() {
            ReferResolver.sdkReady = true;
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                contentView.postInvalidate();
            }
        }
    }
}
