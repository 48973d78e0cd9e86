/*
 * Inflates a layout found by name through ResourceHelper, then takes from it a ProgressWebView,
 * back, close and title views, and handles clicks on back and close. A back click reloads through
 * the callback when inputMode is set, walks web history when it can, and otherwise acts as a close
 * click. A close click destroys the web view and then calls the callback's onClose.
 */
package com.fenterex.lib.views.weidgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenterex.lib.utils.ResourceHelper;
import com.melviria.NativeBridge;

public class BaseCommonWebView extends LinearLayout implements View.OnClickListener {
  ProgressWebView webView;
  private View closeView;
  private TextView titleView;
  View backView;
  /**
   * When true, the next back click leaves input mode, asks the callback to reload and hides the
   * back view.
   */
  boolean inputMode = false;

  public BaseCommonWebView(Context context) {
    super(context);
    initViews();
  }

  private void initViews() {
    LayoutInflater.from(getContext()).inflate(ResourceHelper.getLayoutId(getContext(), NativeBridge.decode(new byte[]{}, new byte[]{})), this);
    webView = findViewById(ResourceHelper.getViewId(getContext(), NativeBridge.decode(new byte[]{}, new byte[]{})));
    backView = findViewById(ResourceHelper.getViewId(getContext(), NativeBridge.decode(new byte[]{}, new byte[]{})));
    closeView = findViewById(ResourceHelper.getViewId(getContext(), NativeBridge.decode(new byte[]{}, new byte[]{})));
    titleView = findViewById(ResourceHelper.getViewId(getContext(), NativeBridge.decode(new byte[]{}, new byte[]{})));
    backView.setOnClickListener(this);
    closeView.setOnClickListener(this);
    webView.setVisibilityListener(new WebViewListener(this));
  }

  CloseCallback closeCallback;

  public ProgressWebView getProgressWebView() {
    return webView;
  }

  @Override public void onClick( View v ) {
    if (v == backView) {
      if (inputMode) {
        inputMode = false;
        // closeCallback is used without a check here, so setWebViewCloseCallBack must be called
        // before inputMode can matter.
        closeCallback.onBack();
        backView.setVisibility(GONE);
      } else if (webView != null && webView.canGoBack()) {
        webView.goBack();
      } else {
        // Routes into the close branch below, so closing from history's start behaves like the
        // close button.
        closeView.performClick();
      }

    } else if (v == closeView) {
      //关闭界面
      if (null != webView) {
         // The web view is destroyed before onClose, so the callback must not use it; with no web
         // view the callback is not called at all.
         webView.destroy();
        if (null != closeCallback) {
          closeCallback.onClose();
        }
      }
    }
  }

  public void setTitle(String title) {
    if (null != titleView) {
      titleView.setText(title);
    }
  }

  public void setWebViewCloseCallBack(CloseCallback callback) {
    closeCallback = callback;
  }

  public void loadUrl(String url) {
    if (null != webView) {
      webView.setWebViewLoadUrl(url);
    }
  }

  public interface CloseCallback {
    void onClose();
    void onBack();
  }

}
