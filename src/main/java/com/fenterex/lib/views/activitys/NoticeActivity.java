/*
 * Shows a full-screen ProgressWebView for a URL taken from the launching intent, with a close
 * button over its top end corner and a round tip button at its bottom end. Results go to the
 * listener held by CoreData. paySuccess gets -1 when no URL is given and -2 from the tip button,
 * from some back presses and from some destructions, while payCancel comes from backing out at one
 * particular URL. ReferResolver.updateChecked is set true in onCreate and cleared in onDestroy.
 * The finishing flag lets onDestroy tell a call to finish apart from other teardown.
 */
package com.fenterex.lib.views.activitys;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenterex.PrefsStore;
import com.fenterex.lib.CoreData;
import com.fenterex.lib.model.ReferResolver;
import com.fenterex.lib.utils.DeviceInfoUtils;
import com.fenterex.lib.utils.JsBridge;
import com.fenterex.lib.utils.ResourceHelper;
import com.fenterex.lib.utils.ToastUtil;
import com.fenterex.lib.views.weidgets.ProgressWebView;
import com.melviria.NativeBridge;

public class NoticeActivity extends Activity implements ProgressWebView.VisibilityListener {

  private ProgressWebView webView;
  private String url;
  private ImageView closeButton;
  private boolean finishing;

  TextView tipView;
  @Override
  protected void onCreate( Bundle savedInstanceState ) {
    super.onCreate( savedInstanceState );
    PrefsStore.applyWindowStyle(getWindow());
    // Paired with the reset in onDestroy, so the flag stays true for as long as this activity
    // exists.
    ReferResolver.updateChecked =true;
    url = getIntent().getStringExtra(NativeBridge.decode(new byte[]{}, new byte[]{}));
    webView = new ProgressWebView(this,null);
    setContentView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    // With no URL the user gets a toast, the listener gets code -1 and the activity finishes, but
    // the rest of onCreate still runs and builds its views.
    if (!TextUtils.isEmpty(url)) {
      webView.setActivity(this);
      webView.loadUrlWithTimeout(url,0, false);
    } else {
      ToastUtil.toast(this, NativeBridge.decode(new byte[]{}, new byte[]{}));
      CoreData.getInstance().getListener().paySuccess(-1, NativeBridge.decode(new byte[]{}, new byte[]{}));
      finish();
    }
    closeButton = new ImageView(this);
    closeButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
    closeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick( View v ) {
        finish();
      }
    });
    // END gravity with no vertical gravity puts the button in the top end corner of the content
    // frame.
    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.END);
    // 24dp in pixels, used as the margin on every side; at density 2.0 this is 48px.
    int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,24f,getResources().getDisplayMetrics());
    params.setMargins(padding,padding,padding,padding);
    // The content FrameLayout already holds the web view, so a view added after it is drawn above
    // the page.
    FrameLayout frameLayout = findViewById(android.R.id.content);
    frameLayout.addView(closeButton,params);
    // Lets the web view call back into hideNavigation, onClose and the other listener methods
    // below.
    webView.setVisibilityListener(this);

    // The ActivityCallback wrapping this activity is what the bridge's script calls can reach.
    webView.addJavascriptInterface(new JsBridge(webView, new ActivityCallback(this)), NativeBridge.decode(new byte[]{}, new byte[]{}));
    //提示
    tipView = new TextView(this);
    tipView.setText(ResourceHelper.getStringId(this,NativeBridge.decode(new byte[]{}, new byte[]{})));
    tipView.setTextSize(15f);
    GradientDrawable gradientDrawable = new GradientDrawable();
    gradientDrawable.setShape(GradientDrawable.OVAL);
    gradientDrawable.setColor(ResourceHelper.getColor(this,NativeBridge.decode(new byte[]{}, new byte[]{})));
    // Alpha 0xcc is 204 of 255, so the oval is about 80% opaque.
    gradientDrawable.setAlpha(0xcc);
    tipView.setBackground(gradientDrawable);
    tipView.setTextColor(Color.WHITE);
    // It is laid out but hidden until something outside this method makes it visible.
    tipView.setVisibility(View.INVISIBLE);
    tipView.setGravity(Gravity.CENTER);
    int dp4 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,4f,getResources().getDisplayMetrics());
    tipView.setPadding(dp4,dp4,dp4,dp4);
    FrameLayout.LayoutParams tipParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
    tipParams.gravity = Gravity.BOTTOM|Gravity.END;
    tipParams.setMargins(dp4*2,dp4*2,dp4*2,dp4*2);
    tipView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        CoreData.getInstance().getListener().paySuccess(-2, NativeBridge.decode(new byte[]{}, new byte[]{}));
        NoticeActivity.this.finish();
      }
    });
    // Runs after the first layout pass, when the measured width is known; setting the height to
    // that width turns the oval into a circle.
    tipView.post(new Runnable() {
      @Override
      public void run() {
        tipView.setHeight(tipView.getMeasuredWidth());
      }
    });
    // Joins the same content frame at the bottom end, with 8dp margins from twice the 4dp value.
    addContentView(tipView,tipParams);


  }

  /**
   * Every exit in this class goes through here, so onDestroy can skip its report for exits it
   * already handled.
   */
  @Override
  public void finish() {
    finishing = true;
    super.finish();
  }

  /**
   * The web view's history is walked back unless the page is at one particular URL; only when it
   * cannot go back does the activity report and close.
   */
  @Override public void onBackPressed() {
    String currentUrl = webView.getUrl();
    if (webView != null && webView.canGoBack() && !NativeBridge.decode(new byte[]{}, new byte[]{}).equals(currentUrl)) {
      webView.goBack();
    } else {
      // At that URL, or with no web view, the user counts as cancelling; any other exit reports
      // code -2.
      if (webView == null || NativeBridge.decode(new byte[]{}, new byte[]{}).equals(currentUrl)) {
        CoreData.getInstance()
                .getListener()
                .payCancel();
      } else {
        CoreData.getInstance()
                .getListener()
                .paySuccess(-2, NativeBridge.decode(new byte[]{}, new byte[]{}));
      }
      super.onBackPressed();
    }
  }

  @Override public void showNavigation() {

  }

  /**
   * Only hiding touches the close button, and showNavigation does not restore it.
   */
  @Override public void hideNavigation() {
    if (null != closeButton) {
      closeButton.setVisibility(View.INVISIBLE);
    }
  }

  @Override public void onTitleChanged(String title) {

  }

  @Override public void onPageLoadStart() {

  }

  @Override protected void onDestroy() {
    super.onDestroy();
    if (webView != null) {
      webView.destroy();
    }
    ReferResolver.updateChecked=false;
    // Teardown not started by finish, such as the system destroying the activity, reports -2 only
    // when the app's main activity uses singleTask launch mode.
    if (!finishing) {
      ActivityInfo activityInfo = DeviceInfoUtils.getMainActivityInfo(this);
      if (activityInfo != null && activityInfo.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK) {
        CoreData.getInstance().getListener().paySuccess(-2, NativeBridge.decode(new byte[]{}, new byte[]{}));
      }
    }
  }

  @Override protected void onPause() {
    super.onPause();
    // Zero resources turn off the transition animation.
    overridePendingTransition(0, 0);
  }

  /**
   * Goes through finish, so the finishing flag is set before onDestroy.
   */
  @Override public void onClose() {
    finish();
  }
}
