/*
 * Extends WebView to show a thin horizontal progress bar over web content, expose native account,
 * device and payment calls to page scripts, and turn app broadcasts into page JavaScript events. A
 * load goes through loadUrlWithTimeout, which stores the url and posts a delayed message 0 to a
 * main-thread handler. That handler then loads the page or shows an error layout. The same handler
 * also takes messages from the web client (load errors), the error layout buttons and the script
 * bridge (dialog url, close, payment result), so all view work lands on the UI thread. The
 * constructor registers a broadcast receiver and an LSCore callback, and destroy undoes both.
 */
package com.fenterex.lib.views.weidgets;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.fenterex.PrefsStore;
import com.fenterex.ResourceConfig;
import com.fenterex.lib.CoreData;
import com.fenterex.lib.LSListener;
import com.fenterex.lib.ad.tracking.ActionLogImp;
import com.fenterex.lib.core.GameCore;
import com.fenterex.lib.core.LSCore;
import com.fenterex.lib.model.ReferResolver;
import com.fenterex.lib.utils.AccountStore;
import com.fenterex.lib.utils.DeviceInfoUtils;
import com.fenterex.lib.utils.ResourceHelper;
import com.melviria.NativeBridge;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class ProgressWebView extends WebView {

  /**
   * Decoded once at class load. The action constants serve as broadcast actions for the send
   * helpers and as the keys that dispatchJsEvent maps to page event names. ERROR_PAGE_URL is
   * loaded under the default error layout.
   */
  public static final String ERROR_PAGE_URL = NativeBridge.decode(new byte[]{}, new byte[]{});
  public static final String ACTION_JS_FIRST = NativeBridge.decode(new byte[]{}, new byte[]{});
  public static final String ACTION_JS_SECOND = NativeBridge.decode(new byte[]{}, new byte[]{});
  public static final String ACTION_CODE = NativeBridge.decode(new byte[]{}, new byte[]{});
  public static final String ACTION_MESSAGE = NativeBridge.decode(new byte[]{}, new byte[]{});
  public static final String ACTION_DATA = NativeBridge.decode(new byte[]{}, new byte[]{});
  /**
   * Kept for toasts, preference access and starting external activities from the static helpers.
   */
  private final Context context;
  private final ProgressBar progressBar;
  private View.OnClickListener errorViewClickListener;
  private MessageDialogView errorLayout;
  private Activity activity;
  /**
   * One-shot flag, consumed by the first doUpdateVisitedHistory after it is set.
   */
  private boolean needClearHistory = false;
  /**
   * Set when onLoadResource hands a resource off externally, so that a later load error does not
   * cover the view with the error layout; reset by each loadUrlWithTimeout.
   */
  private boolean pageErrorHandled = false;
  /**
   * Target of the delayed load and retry, and the host reference that onOwnHost compares the shown
   * page against.
   */
  public String url;
  // the page on show, kept for the bridge, whose calls come on another thread
  private volatile String pageUrl;
  private VisibilityListener visibilityListener;
  private Dialog dialog;
  /**
   * Converts each received action into a page event through dispatchJsEvent, choosing which intent
   * extras become the event's arguments.
   */
  private final BroadcastReceiver actionReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if (action == null) {
        return;
      }

      // Stays -1 for any action that no case below confirms, which sends it down the no-argument
      // default path.
      int actionIndex = -1;
      // The hash only picks a candidate case; equals confirms it, because different strings can
      // share a hash code.
      switch (action.hashCode()) {
        case -1870514285:
          if (action.equals(NativeBridge.decode(new byte[]{}, new byte[]{}))) {
            actionIndex = 2;
          }
          break;
        case 1238031476:
          if (action.equals(NativeBridge.decode(new byte[]{}, new byte[]{}))) {
            actionIndex = 0;
          }
          break;
        case 1581879862:
          if (action.equals(NativeBridge.decode(new byte[]{}, new byte[]{}))) {
            actionIndex = 1;
          }
      }

      switch (actionIndex) {
        case 0:
          // A missing int extra reads as 0 and is turned into text by concatenation, so code 7
          // becomes the single argument "7".
          ProgressWebView.dispatchJsEvent(ProgressWebView.this, action, new String[]{"" + intent.getIntExtra(NativeBridge.decode(new byte[]{}, new byte[]{}), 0)});
          break;
        case 1:
          ProgressWebView.dispatchJsEvent(ProgressWebView.this, action, new String[]{intent.getStringExtra(NativeBridge.decode(new byte[]{}, new byte[]{}))});
          break;
        case 2:
          // Two string extras become two arguments in this order; a missing extra is null here and
          // dispatchJsEvent turns it into an empty string.
          ProgressWebView.dispatchJsEvent(ProgressWebView.this, action, new String[]{intent.getStringExtra(NativeBridge.decode(new byte[]{}, new byte[]{})), intent.getStringExtra(NativeBridge.decode(new byte[]{}, new byte[]{}))});
          break;
        default:
          // dispatchJsEvent itself returns without running script for any action outside its five
          // known ones.
          ProgressWebView.dispatchJsEvent(ProgressWebView.this, action, new String[0]);
      }

    }
  };
  /**
   * Bound to the main looper so that the delayed load, web client errors and bridge calls, which
   * arrive on other threads, all touch the view on the UI thread. Codes: -1 load error, 0 load or
   * retry, 2 save a url, 3 and 4 close, 5 payment result.
   */
  private final Handler messageHandler = new Handler(Looper.getMainLooper()) {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      switch (msg.what) {
        // Posted by onReceivedError with the error code in arg1 and the description in obj.
        case -1:
          ProgressWebView.this.setOnTouchListener(null);
          if (!ProgressWebView.this.pageErrorHandled) {
            ProgressWebView.notifyLoadError(ProgressWebView.this, msg.arg1, (String) msg.obj);
          }
          break;
        case 0:
          ProgressWebView.this.setOnTouchListener(null);
          // With no target url there is nothing to retry, so a toast is shown and the dialog and
          // activity are closed.
          if (TextUtils.isEmpty(ProgressWebView.this.url)) {
            Toast.makeText(ProgressWebView.this.context, NativeBridge.decode(new byte[]{}, new byte[]{}), Toast.LENGTH_SHORT).show();
            if (ProgressWebView.this.visibilityListener != null) {
              ProgressWebView.this.visibilityListener.onClose();
            }
            ProgressWebView.this.closeWebDialog(ProgressWebView.this.dialog);
          } else if (PrefsStore.isNetworkAvailable(ProgressWebView.this.context)) {
            // The constructor sets LOAD_NO_CACHE, so unless the cache mode is changed later the
            // plain loadUrl branch runs. The extra-header branch is used only under LOAD_DEFAULT
            // or LOAD_NORMAL.
            int cacheMode = ProgressWebView.this.getSettings().getCacheMode();
            if (cacheMode != WebSettings.LOAD_DEFAULT && cacheMode != WebSettings.LOAD_NORMAL) {
              ProgressWebView.this.loadUrl(ProgressWebView.this.url);
            } else {
              ProgressWebView.this.loadUrl(ProgressWebView.this.url, Collections.singletonMap(NativeBridge.decode(new byte[]{}, new byte[]{}), NativeBridge.decode(new byte[]{}, new byte[]{})));
            }
          } else {
            // When offline, the load is not attempted and a -6 error goes through the same error
            // layout, whose retry button posts message 0 again.
            ProgressWebView.notifyLoadError(ProgressWebView.this, -6, NativeBridge.decode(new byte[]{}, new byte[]{}));
          }
          break;
        case 2:
          // Persists the url that the bridge's showWebDialog read from the page's JSON.
          PrefsStore.saveWebDialogUrl(ProgressWebView.this.context, (String) msg.obj);
          break;
        // Both codes close the same way; closecurrnetwindow picks between them from the page's
        // result value.
        case 3:
        case 4:
          if (ProgressWebView.this.visibilityListener != null) {
            ProgressWebView.this.visibilityListener.onClose();
          }
          ProgressWebView.this.closeWebDialog(ProgressWebView.this.dialog);
          break;
        case 5:
          // Reads the values paycallback stored in the message Bundle, falling back to -2 and a
          // decoded default when a key is absent. It then reports to the global listener and
          // closes.
          int result = msg.getData().getInt(NativeBridge.decode(new byte[]{}, new byte[]{}), -2);
          String message = msg.getData().getString(NativeBridge.decode(new byte[]{}, new byte[]{}), NativeBridge.decode(new byte[]{}, new byte[]{}));
          CoreData.getInstance().getListener().paySuccess(result, message);
          if (ProgressWebView.this.visibilityListener != null) {
            ProgressWebView.this.visibilityListener.onClose();
          }
          ProgressWebView.this.closeWebDialog(ProgressWebView.this.dialog);
      }

    }
  };

  /**
   * Chosen in shouldOverrideUrlLoading by url prefix, and read by paycallback when it logs a
   * successful purchase.
   */
  private String purchaseProductId = NativeBridge.decode(new byte[]{}, new byte[]{});
  /**
   * Of these callbacks, only a successful login (code 0) and logout act; each sends a broadcast
   * scoped to this app's package.
   */
  private final LSListener lsListener = new LSListener() {
    @Override
    public void login(int returnCode, String message) {
      if (returnCode == 0) {
        ProgressWebView.sendActionBroadcast(CoreData.getInstance().getContext(), NativeBridge.decode(new byte[]{}, new byte[]{}));
      }
    }

    @Override
    public void init(int returnCode, String message) {
    }

    @Override
    public void paySuccess(int returnCode, String message) {
    }

    @Override
    public void payCancel() {
    }

    @Override
    public void logout() {
      ProgressWebView.sendActionBroadcast(CoreData.getInstance().getContext(), NativeBridge.decode(new byte[]{}, new byte[]{}));
    }

    @Override
    public void exit() {
    }
  };

  /**
   * Builds the progress bar, clients, settings and script bridges, then registers the receiver and
   * the LSCore callback. Each of these registrations needs a matching destroy call.
   */
  @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface", "JavascriptInterface"})
  public ProgressWebView(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
    Drawable progressDrawable = ResourceHelper.getDrawable(context, NativeBridge.decode(new byte[]{}, new byte[]{}));
    this.progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
    this.progressBar.setProgressDrawable(progressDrawable);
    // Full width, 3 dp tall and placed 2 dp from the top using AbsoluteLayout coordinates.
    // onScrollChanged later moves it to the scroll offset.
    this.progressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(LayoutParams.MATCH_PARENT, PrefsStore.dpToPx(context, 3.0F), 0, PrefsStore.dpToPx(context, 2.0F)));
    this.addView(this.progressBar);
    this.setWebViewClient(new ProgressWebViewClient());
    this.setWebChromeClient(new ProgressChromeClient());
    this.setBackgroundColor(Color.TRANSPARENT);
    WebSettings webSettings = this.getSettings();
    webSettings.setSupportZoom(false);
    webSettings.setAllowContentAccess(true);
    // This cache mode decides which loadUrl variant message 0 uses.
    webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
    webSettings.setAllowFileAccess(true);
    webSettings.setJavaScriptEnabled(true);
    webSettings.setUseWideViewPort(true);
    webSettings.setLoadWithOverviewMode(true);
    webSettings.setDomStorageEnabled(true);
    webSettings.setDatabaseEnabled(true);
    // 16 × 1024 × 1024 = 16,777,216 bytes.
    webSettings.setAppCacheMaxSize(16 * 1024 * 1024);
    webSettings.setAppCachePath(context.getApplicationContext().getCacheDir().getAbsolutePath());
    webSettings.setAppCacheEnabled(true);
    webSettings.setBuiltInZoomControls(false);
    webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
    this.setDownloadListener(new FileDownloadListener());
    // setAllowFileAccessFromFileURLs exists only from API 16.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      webSettings.setAllowFileAccessFromFileURLs(true);
    }
    this.setFadingEdgeLength(0);
    // Page scripts reach the JsBridge methods below through this name.
    this.addJavascriptInterface(new JsBridge(this.getContext()), NativeBridge.decode(new byte[]{}, new byte[]{}));
    // Optional adapter found by class name. Its static build method takes (WebView, String) and is
    // invoked with a null receiver and a null string. If the class or method is absent, the
    // exception is printed and construction goes on with the first bridge only.
    try {
      Class<?> jsBridgeAdapter = Class.forName(NativeBridge.decode(new byte[]{}, new byte[]{}));
      Method buildMethod = jsBridgeAdapter.getMethod(NativeBridge.decode(new byte[]{}, new byte[]{}), WebView.class, String.class);
      Object bridgeInstance = buildMethod.invoke(null, this, null);
      if (bridgeInstance != null) {
        this.addJavascriptInterface(bridgeInstance, NativeBridge.decode(new byte[]{}, new byte[]{}));
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    IntentFilter filter = new IntentFilter();
    filter.addAction(NativeBridge.decode(new byte[]{}, new byte[]{}));
    filter.addAction(NativeBridge.decode(new byte[]{}, new byte[]{}));
    filter.addAction(NativeBridge.decode(new byte[]{}, new byte[]{}));
    filter.addAction(NativeBridge.decode(new byte[]{}, new byte[]{}));
    filter.addAction(NativeBridge.decode(new byte[]{}, new byte[]{}));
    // API 33 requires an exported flag. RECEIVER_NOT_EXPORTED limits delivery to broadcasts from
    // this app, which the send helpers also target through setPackage.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      this.getContext().registerReceiver(this.actionReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
    } else {
      this.getContext().registerReceiver(this.actionReceiver, filter);
    }
    // Removed again in destroy.
    LSCore.getInstance().addCallback(lsListener);
  }

  /**
   * Hands the url to whatever activity handles the decoded action. If none does, startActivity
   * throws, and every caller catches that and shows a toast.
   */
  static void openExternalUrl(ProgressWebView webView, String url) {
    Intent intent = new Intent();
    intent.setAction(NativeBridge.decode(new byte[]{}, new byte[]{}));
    intent.setData(Uri.parse(url));
    webView.context.startActivity(intent);
  }

  /**
   * A null context sends nothing. setPackage keeps delivery inside this app's own receivers.
   */
  public static void sendActionBroadcast(Context context, String action) {
    if (context == null) {
      return;
    }
    Intent intent = new Intent(action);
    intent.setPackage(context.getPackageName());
    context.sendBroadcast(intent);
  }

  /**
   * Each argument is JSON-quoted, its outer quotes are stripped and its single quotes escaped, and
   * it is wrapped in decoded delimiters. For example, He said "hi" it's becomes He said \"hi\"
   * it\'s, so the text stays inside one script string literal. The action then picks an event
   * name, and the assembled call is evaluated in the page.
   */
  static void dispatchJsEvent(ProgressWebView webView, String action, String[] args) {
    StringBuilder params = new StringBuilder();

    for (String arg : args) {
      // A null extra becomes an empty argument rather than the text "null".
      if (arg == null) {
        arg = "";
      }

      // escaped, so that quotes in the text stay inside the string literal
      String quoted = JSONObject.quote(arg);
      params.append(NativeBridge.decode(new byte[]{}, new byte[]{}));
      params.append(quoted.substring(1, quoted.length() - 1).replace("'", "\\'"));
      params.append(NativeBridge.decode(new byte[]{}, new byte[]{}));
      params.append(NativeBridge.decode(new byte[]{}, new byte[]{}));
    }

    // Drops the last character of the text appended after the final argument. With no arguments
    // the builder is empty and nothing is removed.
    if (params.length() > 0) {
      params.deleteCharAt(params.length() - 1);
    }

    int eventIndex = -1;
    switch (action.hashCode()) {
      case -1870514285:
        if (action.equals(ACTION_DATA)) {
          eventIndex = 4;
        }
        break;
      case -81729808:
        if (action.equals(ACTION_JS_SECOND)) {
          eventIndex = 1;
        }
        break;
      case 1238031476:
        if (action.equals(ACTION_CODE)) {
          eventIndex = 2;
        }
        break;
      case 1244289347:
        if (action.equals(ACTION_JS_FIRST)) {
          eventIndex = 0;
        }
        break;
      case 1581879862:
        if (action.equals(ACTION_MESSAGE)) {
          eventIndex = 3;
        }
    }

    String jsEvent;
    // Only the five known actions map to an event name; any other action returns here, so no
    // script runs for it.
    switch (eventIndex) {
      case 0:
        jsEvent = NativeBridge.decode(new byte[]{}, new byte[]{-14, -27});
        break;
      case 1:
        jsEvent = NativeBridge.decode(new byte[]{}, new byte[]{-101, 6});
        break;
      case 2:
        jsEvent = NativeBridge.decode(new byte[]{}, new byte[]{-49, -3});
        break;
      case 3:
        jsEvent = NativeBridge.decode(new byte[]{}, new byte[]{79, -59});
        break;
      case 4:
        jsEvent = NativeBridge.decode(new byte[]{}, new byte[]{-34, -65});
        break;
      default:
        return;
    }

    // Fire-and-forget: the script result is ignored. Receiver callbacks run on the main thread,
    // which evaluateJavascript requires.
    webView.evaluateJavascript(NativeBridge.decode(new byte[]{}, new byte[]{}) + wrapJsCall(jsEvent) + jsEvent + NativeBridge.decode(new byte[]{}, new byte[]{}) + params + NativeBridge.decode(new byte[]{}, new byte[]{}), null);
  }

  /**
   * Surrounds a method name with decoded text. It is shared by dispatchJsEvent and the visibility
   * notice.
   */
  private static String wrapJsCall(String methodName) {
    return NativeBridge.decode(new byte[]{}, new byte[]{}) + methodName + NativeBridge.decode(new byte[]{}, new byte[]{});
  }

  /**
   * Uses the default layout, whose confirm button retries the load.
   */
  static void notifyLoadError(ProgressWebView webView, int error, String message) {
    webView.showErrorLayout(error, message, null, null);
  }

  /**
   * Acts only when the shared layout is not already attached, so a second error neither stacks
   * another copy nor replaces the first title. With no button text, the confirm button retries,
   * the action button is removed and the error page loads underneath. With button text, the
   * caller's listener is used and the action button posts close message 3.
   */
  private void showErrorLayout(int error, String message, @Nullable String buttonText, @Nullable View.OnClickListener buttonClickListener) {
    MessageDialogView errorLayout = this.getErrorLayout();
    if (errorLayout.getParent() == null) {
      // The title is a string resource formatted with the error code and message joined by decoded
      // separators.
      errorLayout.setTitle(this.getContext().getString(ResourceHelper.getStringId(this.getContext(), NativeBridge.decode(new byte[]{}, new byte[]{})), NativeBridge.decode(new byte[]{}, new byte[]{}) + error + NativeBridge.decode(new byte[]{}, new byte[]{}) + message));
      if (buttonText == null) {
        errorLayout.setConfirmButton(ResourceHelper.getString(this.getContext(), NativeBridge.decode(new byte[]{}, new byte[]{})), this.getErrorViewClickListener()).setActionButton(null);
        this.loadUrl(ERROR_PAGE_URL);
      } else {
        errorLayout.setConfirmButton(buttonText, buttonClickListener).setActionButton(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            ProgressWebView.this.messageHandler.sendEmptyMessage(3);
          }
        });
      }

      // Attached as a child of this view, on top of the page; the click listeners detach it again.
      this.addView(errorLayout);
    }
  }

  /**
   * Either the dialog or the activity may be null, and each is handled. The activity is finished
   * only if it is not already finishing, so repeated close messages do not finish it twice.
   */
  public void closeWebDialog(Dialog dialog) {
    // Cleared on every close, whichever path leads here.
    com.fenterex.lib.model.ReferResolver.sdkReady = false;

    if (dialog != null) {
      dialog.dismiss();
    }

    if (this.activity != null && !this.activity.isFinishing()) {
      this.activity.finish();
    }

  }

  /**
   * The receiver reads this int back with a default of 0.
   */
  public static void sendCodeBroadcast(Context context, int code) {
    if (context == null) {
      return;
    }
    Intent intent = new Intent(ACTION_CODE);
    intent.setPackage(context.getPackageName());
    intent.putExtra(NativeBridge.decode(new byte[]{}, new byte[]{}), code);
    context.sendBroadcast(intent);
  }

  public static void sendMessageBroadcast(Context context, String message) {
    if (context == null) {
      return;
    }
    Intent intent = new Intent(ACTION_MESSAGE);
    intent.setPackage(context.getPackageName());
    intent.putExtra(NativeBridge.decode(new byte[]{}, new byte[]{}), message);
    context.sendBroadcast(intent);
  }

  /**
   * The name and the data become the two event arguments, in that order.
   */
  public static void sendDataBroadcast(Context context, String name, String data) {
    if (context == null) {
      return;
    }
    Intent intent = new Intent(ACTION_DATA);
    intent.setPackage(context.getPackageName());
    intent.putExtra(NativeBridge.decode(new byte[]{}, new byte[]{}), name);
    intent.putExtra(NativeBridge.decode(new byte[]{}, new byte[]{}), data);
    context.sendBroadcast(intent);
  }

  /**
   * Pending messages are removed so that a queued delayed load or close does not act on a
   * destroyed view. Unregistering an already unregistered receiver throws, which is why that step
   * is wrapped in a try.
   */
  @Override
  public void destroy() {
    super.destroy();
    if (this.messageHandler != null) {
      this.messageHandler.removeCallbacksAndMessages(null);
    }

    try {
      this.getContext().unregisterReceiver(this.actionReceiver);
    } catch (Exception e) {
      e.printStackTrace();
    }

    LSCore.getInstance().removeCallback(lsListener);
  }

  /**
   * One lazily created instance is reused across errors; because of that, getParent tells whether
   * the layout is currently on screen.
   */
  public MessageDialogView getErrorLayout() {
    if (this.errorLayout == null) {
      this.errorLayout = new MessageDialogView(this.getContext());
    }

    return this.errorLayout;
  }

  /**
   * Created once. A click detaches the error layout and posts message 0 with no delay, so the
   * handler reloads url or shows the offline error again.
   */
  public View.OnClickListener getErrorViewClickListener() {
    if (this.errorViewClickListener == null) {
      this.errorViewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (ProgressWebView.this.getErrorLayout().getParent() != null) {
            ((ViewGroup) ProgressWebView.this.getErrorLayout().getParent()).removeView(ProgressWebView.this.getErrorLayout());
          }

          ProgressWebView.this.messageHandler.sendEmptyMessage(0);
        }
      };
    }

    return this.errorViewClickListener;
  }

  /**
   * WebView is an AbsoluteLayout, so the bar's params take x and y. Setting them to the scroll
   * offset keeps the bar at the top of the visible area instead of scrolling away with the
   * content.
   */
  @Override
  protected void onScrollChanged(int l, int t, int oldl, int oldt) {
    LayoutParams lp = (LayoutParams) this.progressBar.getLayoutParams();
    lp.x = l;
    lp.y = t;
    this.progressBar.setLayoutParams(lp);
    super.onScrollChanged(l, t, oldl, oldt);
  }

  public void setActivity(Activity activity) {
    this.activity = activity;
  }

  public void setNeedClearHistory(boolean flag) {
    this.needClearHistory = flag;
  }

  @Override
  protected void onWindowVisibilityChanged(int visibility) {
    super.onWindowVisibilityChanged(visibility);

    try {
      // Passes the new window visibility value (0 visible, 4 invisible, 8 gone) to the page
      // through a format string; the fixed locale keeps the digits plain ASCII.
      this.evaluateJavascript(String.format(Locale.CHINA, NativeBridge.decode(new byte[]{}, new byte[]{}), wrapJsCall(NativeBridge.decode(new byte[]{}, new byte[]{})), visibility), null);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void setVisibilityListener(VisibilityListener listener) {
    this.visibilityListener = listener;
  }

  public void setWebViewLoadUrl(String url) {
    // The load starts about 200 ms later, with the extra bridge attached.
    this.loadUrlWithTimeout(url, 200, true);
  }

  public void setDialog(Dialog dialog) {
    this.dialog = dialog;
  }

  /**
   * Does not load at once: it stores the url, clears pageErrorHandled, optionally adds a second
   * bridge, and posts message 0 after timeoutMillis. The handler reads url only when the message
   * arrives, so two calls within the delay both load the later url.
   */
  public void loadUrlWithTimeout(String targetUrl, int timeoutMillis, boolean attachJsBridge) {
    this.url = targetUrl;
    this.pageErrorHandled = false;

    if (attachJsBridge) {
      // The dismiss of this bridge only notifies the listener and does not close the dialog; show
      // and setCancelable2 do nothing.
      this.addJavascriptInterface(new com.fenterex.lib.utils.JsBridge(this, new com.fenterex.lib.utils.JsBridge.ContentController() {
        @Override
        public void dismiss() {
          if (ProgressWebView.this.visibilityListener != null) {
            ProgressWebView.this.visibilityListener.onClose();
          }
        }

        @Override
        public void setCancelable2(int flag) {
        }

        @Override
        public void show() {
        }
      }), NativeBridge.decode(new byte[]{}, new byte[]{}));
    }

    this.messageHandler.sendEmptyMessageDelayed(0, timeoutMillis);
  }

  /**
   * Callbacks to the host screen. onClose comes just before each close, onPageLoadStart when a
   * resource is handed off externally, and navigation show or hide after each finished page.
   */
  public interface VisibilityListener {
    void onClose();

    void onPageLoadStart();

    void onTitleChanged(String title);

    void showNavigation();

    void hideNavigation();
  }

  class ProgressWebViewClient extends WebViewClient {
    private ProgressWebViewClient() {
    }

    /**
     * Clears history once after the next history update following setNeedClearHistory(true), so
     * back navigation cannot reach earlier pages.
     */
    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
      super.doUpdateVisitedHistory(view, url, isReload);
      if (ProgressWebView.this.needClearHistory) {
        ProgressWebView.this.needClearHistory = false;
        ProgressWebView.this.clearHistory();
      }
    }

    /**
     * A resource matching the decoded prefix is not loaded. pageErrorHandled is set, the listener
     * is told, and the url is opened externally, with a toast if no activity takes it.
     */
    @Override
    public void onLoadResource(WebView view, String url) {
      String logLine = NativeBridge.decode(new byte[]{}, new byte[]{}) + url;
      if (url.startsWith(NativeBridge.decode(new byte[]{}, new byte[]{}))) {
        ProgressWebView.this.pageErrorHandled = true;
        if (ProgressWebView.this.visibilityListener != null) {
          ProgressWebView.this.visibilityListener.onPageLoadStart();
        }

        try {
          ProgressWebView.openExternalUrl(ProgressWebView.this, url);
        } catch (Exception e) {
          Toast.makeText(view.getContext(), NativeBridge.decode(new byte[]{}, new byte[]{}), Toast.LENGTH_SHORT).show();
        }
      } else {
        super.onLoadResource(view, url);
      }

    }

    /**
     * With no back history the navigation is hidden. Otherwise it is shown unless the url contains
     * one of three configured paths or equals the fourth.
     */
    @Override
    public void onPageFinished(WebView view, String url) {
      String logLine = NativeBridge.decode(new byte[]{}, new byte[]{}) + url;
      if (!ProgressWebView.this.canGoBack()) {
        if (ProgressWebView.this.visibilityListener != null) {
          ProgressWebView.this.visibilityListener.hideNavigation();
        }
      } else {
        try {
          // contains and equals throw NullPointerException when a configured path or the url is
          // null; the catch then skips both callbacks.
          if (ProgressWebView.this.visibilityListener != null && !url.contains(ResourceConfig.pathS) && !url.contains(ResourceConfig.pathL) && !url.contains(ResourceConfig.pathM) && !url.equals(ResourceConfig.pathG)) {
            ProgressWebView.this.visibilityListener.showNavigation();
          } else if (ProgressWebView.this.visibilityListener != null) {
            ProgressWebView.this.visibilityListener.hideNavigation();
          }
        } catch (NullPointerException e) {
          e.printStackTrace();
        }
      }

      super.onPageFinished(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap icon) {
      String logLine = NativeBridge.decode(new byte[]{}, new byte[]{}) + url;
      // Written on each page start for onOwnHost, which the bridge reads from another thread.
      ProgressWebView.this.pageUrl = url;
      super.onPageStarted(view, url, icon);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
      super.onReceivedError(view, errorCode, description, failingUrl);
      // From API 23 on, the request-based overload below reports errors, and its super call can
      // reach this method; returning here keeps each failure to a single -1 message.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        return;
      }

      String logLine = NativeBridge.decode(new byte[]{}, new byte[]{}) + failingUrl + NativeBridge.decode(new byte[]{}, new byte[]{}) + description;
      ProgressWebView.this.messageHandler.obtainMessage(-1, errorCode, 0, description).sendToTarget();
    }

    @Override
    @TargetApi(23)
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
      super.onReceivedError(view, request, error);
      // Only main-frame failures raise the error layout; failed images or scripts inside the page
      // are ignored.
      if (request.isForMainFrame()) {
        ProgressWebView.this.messageHandler.obtainMessage(-1, error.getErrorCode(), 0, error.getDescription().toString()).sendToTarget();
      }

    }

    @Override
    public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
      // proceed is never called. The load waits until the custom button cancels it, and the action
      // button posts close message 3.
      ProgressWebView.this.showErrorLayout(error.getPrimaryError(), NativeBridge.decode(new byte[]{}, new byte[]{}), NativeBridge.decode(new byte[]{}, new byte[]{}), new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (ProgressWebView.this.getErrorLayout().getParent() != null) {
            ((ViewGroup) ProgressWebView.this.getErrorLayout().getParent()).removeView(ProgressWebView.this.getErrorLayout());
          }

          handler.cancel();
        }
      });
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      String logLine = NativeBridge.decode(new byte[]{}, new byte[]{}) + url;
      // A url matching neither prefix gets the default handling, so the WebView loads it itself.
      if (!url.startsWith(NativeBridge.decode(new byte[]{}, new byte[]{})) && !url.startsWith(NativeBridge.decode(new byte[]{}, new byte[]{}))) {
        return super.shouldOverrideUrlLoading(view, url);
      }

      String failureMessage;
      if (url.startsWith(NativeBridge.decode(new byte[]{}, new byte[]{}))) {
        ProgressWebView.this.purchaseProductId = NativeBridge.decode(new byte[]{}, new byte[]{});
        failureMessage = NativeBridge.decode(new byte[]{}, new byte[]{-108, -17});
      } else if (url.startsWith(NativeBridge.decode(new byte[]{}, new byte[]{}))) {
        ProgressWebView.this.purchaseProductId = NativeBridge.decode(new byte[]{}, new byte[]{});
        failureMessage = NativeBridge.decode(new byte[]{}, new byte[]{83, 20});
      } else {
        failureMessage = NativeBridge.decode(new byte[]{}, new byte[]{-41, -92});
      }

      try {
        ProgressWebView.openExternalUrl(ProgressWebView.this, url);
      } catch (Exception e) {
        Toast.makeText(view.getContext(), failureMessage, Toast.LENGTH_SHORT).show();
      }

      // Returning true stops the WebView from loading a url it has already passed to an external
      // activity.
      return true;
    }
  }

  public class ProgressChromeClient extends WebChromeClient {
    public ProgressChromeClient() {
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage message) {
      // Only error-level console messages are logged, and only once CoreData holds a context; each
      // is logged as a map of text, source and line number.
      if (message.messageLevel() == ConsoleMessage.MessageLevel.ERROR && CoreData.getInstance().getContext() != null) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put(NativeBridge.decode(new byte[]{}, new byte[]{}), message.message());
        map.put(NativeBridge.decode(new byte[]{}, new byte[]{}), message.sourceId());
        map.put(NativeBridge.decode(new byte[]{}, new byte[]{}), "" + message.lineNumber());
        Log.i(NativeBridge.decode(new byte[]{}, new byte[]{}), NativeBridge.decode(new byte[]{}, new byte[]{}) + map);
      }

      return super.onConsoleMessage(message);
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
      // At 100 the bar hides. Any lower value shows it again if hidden and sets the value, so 40
      // shows the bar at 40.
      if (newProgress == 100) {
        ProgressWebView.this.progressBar.setVisibility(GONE);
      } else {
        if (ProgressWebView.this.progressBar.getVisibility() == GONE) {
          ProgressWebView.this.progressBar.setVisibility(VISIBLE);
        }

        ProgressWebView.this.progressBar.setProgress(newProgress);
      }

      super.onProgressChanged(view, newProgress);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
      if (ProgressWebView.this.visibilityListener != null) {
        // Passes the page title on so the host can display it.
        ProgressWebView.this.visibilityListener.onTitleChanged(title);
      }

      super.onReceivedTitle(view, title);
    }
  }

  public class JsBridge {
    private final Context context;
    private String version;
    private String gameName;
    private String deviceId;

    public JsBridge(Context context) {
      this.context = context;
    }

    // account calls answer only a page on the host this view was asked to load
    private boolean onOwnHost() {
      String page = ProgressWebView.this.pageUrl;
      String own = ProgressWebView.this.url;
      // Two urls on the same host but different paths pass; a different host, or either url still
      // null, fails. Two urls with no host both yield null, and TextUtils.equals counts those as
      // equal.
      return page != null && own != null && TextUtils.equals(Uri.parse(page).getHost(), Uri.parse(own).getHost());
    }

    @JavascriptInterface
    public void showWebDialog(String text) {
      String logLine = NativeBridge.decode(new byte[]{}, new byte[]{}) + text;

      try {
        JSONObject jsonObject = new JSONObject(text);
        String url = jsonObject.getString(NativeBridge.decode(new byte[]{}, new byte[]{}));
        ProgressWebView.this.messageHandler.obtainMessage(2, url).sendToTarget();
      } catch (Exception e) {
        e.printStackTrace();
      }

    }

    @JavascriptInterface
    public void paycallback(String text) {
      String logLine = NativeBridge.decode(new byte[]{}, new byte[]{}) + text;

      try {
        JSONObject jsonObject = new JSONObject(text);
        int retCode = jsonObject.optInt(NativeBridge.decode(new byte[]{}, new byte[]{}), -1);
        String msg = jsonObject.optString(NativeBridge.decode(new byte[]{}, new byte[]{}), "");
        if (retCode == 0) {
          ActionLogImp.logPurchase(ProgressWebView.this.getContext(), ProgressWebView.this.purchaseProductId);
        }

        // getData creates the message's Bundle on first use, and the handler reads it back under
        // the same keys.
        Message message = ProgressWebView.this.messageHandler.obtainMessage(5);
        message.getData().putInt(NativeBridge.decode(new byte[]{}, new byte[]{}), retCode);
        message.getData().putString(NativeBridge.decode(new byte[]{}, new byte[]{}), msg);
        message.sendToTarget();
      } catch (Exception e) {
        e.printStackTrace();
      }

    }

    @JavascriptInterface
    public String gettoken() {
      // Pages on any other host get null instead of the token.
      return onOwnHost() ? GameCore.getToken(this.context) : null;
    }

    @JavascriptInterface
    public String getgamename() {
      // An empty lookup result is not kept, so the next call tries again.
      if (TextUtils.isEmpty(this.gameName)) {
        this.gameName = DeviceInfoUtils.getAppName(this.context);
      }
      return this.gameName;
    }

    @JavascriptInterface
    public String getdev() {
      if (TextUtils.isEmpty(this.deviceId)) {
        this.deviceId = DeviceInfoUtils.getDeviceId(this.context);
      }
      return this.deviceId;
    }

    @JavascriptInterface
    public String getversion() {
      if (TextUtils.isEmpty(this.version)) {
        this.version = DeviceInfoUtils.getAppVersionName(this.context);
      }
      return this.version;
    }

    @JavascriptInterface
    public String getrefer() {
      // Resolved on each call rather than cached.
      return ReferResolver.resolveRefer(this.context);
    }

    @JavascriptInterface
    public void closecurrnetwindow(String text) {
      String logLine = NativeBridge.decode(new byte[]{}, new byte[]{}) + text;

      try {
        JSONObject jsonObject = new JSONObject(text);
        String result = jsonObject.getString(NativeBridge.decode(new byte[]{}, new byte[]{}));
        if (result.equals(NativeBridge.decode(new byte[]{}, new byte[]{}))) {
          ProgressWebView.this.messageHandler.sendEmptyMessage(4);
        } else {
          ProgressWebView.this.messageHandler.sendEmptyMessage(3);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }

    }

    @JavascriptInterface
    public void updateInfo(String text) {
      if (!onOwnHost()) {
        return;
      }
      String logLine = NativeBridge.decode(new byte[]{}, new byte[]{}) + text;
      String result = "";
      String channelId = "";
      String account = "";
      String uid = "";

      try {
        String accounttoken = PrefsStore.getSavedPassword(this.context);
        JSONObject jsonObject = new JSONObject(text);
        if (!jsonObject.isNull(NativeBridge.decode(new byte[]{}, new byte[]{}))) {
          result = jsonObject.getString(NativeBridge.decode(new byte[]{}, new byte[]{}));
        }

        if (!jsonObject.isNull(NativeBridge.decode(new byte[]{}, new byte[]{}))) {
          channelId = jsonObject.getString(NativeBridge.decode(new byte[]{}, new byte[]{}));
        }

        if (!jsonObject.isNull(NativeBridge.decode(new byte[]{}, new byte[]{}))) {
          account = jsonObject.getString(NativeBridge.decode(new byte[]{}, new byte[]{}));
          if (!account.equals("")) {
            String accountUid = !jsonObject.isNull(NativeBridge.decode(new byte[]{}, new byte[]{}))
                ? jsonObject.getString(NativeBridge.decode(new byte[]{}, new byte[]{})) : uid;
            AccountStore.saveAccount(this.context, account, account, channelId, accountUid);
            accounttoken = account;
          }
        }

        if (!jsonObject.isNull(NativeBridge.decode(new byte[]{}, new byte[]{}))) {
          accounttoken = jsonObject.getString(NativeBridge.decode(new byte[]{}, new byte[]{}));
          String tokenUid = jsonObject.getString(NativeBridge.decode(new byte[]{}, new byte[]{}));
          if (!accounttoken.equals("")) {
            AccountStore.saveAccount(this.context, account, accounttoken, channelId, tokenUid);
          }
        }

        // Reached whenever parsing gets this far, even with an empty channel id.
        PrefsStore.setSavedAppName(this.context, channelId);
        if (result.equals(NativeBridge.decode(new byte[]{}, new byte[]{}))) {
          return;
        }

        if (result.equals(NativeBridge.decode(new byte[]{}, new byte[]{}))) {
          PrefsStore.setSavedPassword(this.context, accounttoken);
          ReferResolver.savedLoginChanged = true;
        }
      } catch (Exception e) {
        e.printStackTrace();
      }

    }
  }

  /**
   * Each download is handed to an external activity as an intent carrying the url. An exception
   * from startActivity propagates out of this callback.
   */
  private class FileDownloadListener implements DownloadListener {
    @Override
    public void onDownloadStart(String url, String saveName, String mimeType, String path, long size) {
      Uri uri = Uri.parse(url);
      Intent intent = new Intent(NativeBridge.decode(new byte[]{}, new byte[]{}), uri);
      ProgressWebView.this.getContext().startActivity(intent);
    }
  }
}
