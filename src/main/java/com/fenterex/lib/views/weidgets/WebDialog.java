/*
 * A dialog hosts a ProgressWebView inflated from a layout resource and wires it to a JavaScript
 * bridge and to layout and visibility listeners. A url given through setUrl before creation is
 * loaded in onCreate, and loadUrl after creation loads the page at once. Back walks the web
 * history before it closes the dialog.
 */
package com.fenterex.lib.views.weidgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;

import com.fenterex.PrefsStore;
import com.fenterex.lib.utils.JsBridge;
import com.fenterex.lib.utils.ResourceHelper;
import com.melviria.NativeBridge;

public class WebDialog extends Dialog {
	private ProgressWebView webView;
	private View rootView;
	boolean locked = false;
	boolean allowBack = false;
	boolean saveOnDismiss = false;
	boolean firstDismiss = true;
	private String url;

	/**
	 * Sets the window to the screen size reported by PrefsStore, calling setLayout only when the
	 * width or height differs.
	 */
	static void adjustWindow(WebDialog webDialog) {
		Window window = webDialog.getWindow();
		if (window != null) {
			int width = PrefsStore.getScreenWidth(webDialog.getContext());
			int height = PrefsStore.getScreenHeight(webDialog.getContext());
			if (width != window.getAttributes().width || height != window.getAttributes().height) {
				window.setLayout(width, height);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.rootView = LayoutInflater.from(getContext()).inflate(ResourceHelper.getLayoutId(getContext(), NativeBridge.decode(new byte[]{}, new byte[]{})), null, false);
		this.webView = this.rootView.findViewById(ResourceHelper.getViewId(getContext(), NativeBridge.decode(new byte[]{}, new byte[]{})));
		// The view is looked up by resource name, so each setup step here and the later web view
		// calls guard against null.
		if (this.webView != null) {
			this.webView.addOnLayoutChangeListener(new WebLayoutChangeListener(this));
			this.webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
			this.webView.addJavascriptInterface(new JsBridge(this.webView, new DialogWrapper(this)), NativeBridge.decode(new byte[]{}, new byte[]{}));
			this.webView.setVisibilityListener(new DialogDismissListener(this));
		}
		if (!TextUtils.isEmpty(this.url)) {
			loadUrl(this.url);
		}
		// TaskRunnable is posted to the root view, so it runs on the UI thread after this setup
		// completes.
		this.rootView.post(new TaskRunnable(this));
		setContentView(this.rootView);
		setCanceledOnTouchOutside(false);
	}

	public WebDialog(Context context) {
		super(context, ResourceHelper.getStyleId(context, NativeBridge.decode(new byte[]{}, new byte[]{})));
	}

	@Override
	public void onBackPressed() {
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	public View getRootView() {
		return this.rootView;
	}

	/**
	 * Before onCreate the web view is null, so this does nothing and does not even store the url;
	 * setUrl covers that case.
	 */
	public void loadUrl(String url) {
		if (this.webView != null && !TextUtils.isEmpty(url)) {
			this.url = url;
			this.webView.setNeedClearHistory(true);
			this.webView.loadUrlWithTimeout(url, 0, false);
		}
	}

	public void destroyWebView() {
		if (this.webView != null) {
			// Removes the same interface name that onCreate registered before the view is
			// destroyed.
			this.webView.removeJavascriptInterface(NativeBridge.decode(new byte[]{}, new byte[]{}));
			this.webView.destroy();
		}
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setAllowBack(boolean allowBack) {
		this.allowBack = allowBack;
	}

	/**
	 * Back and outside touches can no longer cancel the dialog; back still walks web history
	 * first.
	 */
	public void lockDialog() {
		locked = true;
		setCancelable(false);
	}
}
