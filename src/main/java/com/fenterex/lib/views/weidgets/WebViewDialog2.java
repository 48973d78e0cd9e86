/*
 * Shows a web page in a white, rounded dialog with a title line, a bordered ProgressWebView
 * filling the remaining height, and a close button. showWithContent stores the title and url. It
 * pushes them into the views if onCreate has already built them; otherwise onCreate picks up the
 * stored values. show then sizes the window to a 16:9 box that depends on orientation. Back
 * presses walk back through web history before closing the dialog.
 */
package com.fenterex.lib.views.weidgets;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenterex.PrefsStore;
import com.fenterex.lib.utils.ResourceHelper;
import com.melviria.NativeBridge;

public class WebViewDialog2 extends Dialog {
    /**
     * webView and titleView stay null until onCreate, which the first show triggers.
     * showWithContent null-checks them, but onBackPressed assumes they exist.
     */
    private ProgressWebView webView;
    private TextView titleView;
    /**
     * Holds the last url requested. Requesting the same url again skips the reload.
     */
    private String url;
    private String title;

    public WebViewDialog2(@NonNull Context context) {
        super(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
    }

    @Override
    public void show() {
        // super.show runs first so that onCreate has built the window before its size is read. The
        // size set here replaces the MATCH_PARENT layout set at the end of onCreate.
        super.show();
        DisplayMetrics dm = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams l = getWindow().getAttributes();
        if (getContext().getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_PORTRAIT) {
            // In portrait, a 2400px-tall display gives height 1680 and width 9 × 1680 / 16 = 945.
            // In landscape, a 2400px width gives width 1680 and height 945.
            l.height = (int) (dm.heightPixels * 0.7F);
            l.width = 9 * l.height / 16;
        } else {
            l.width = (int) (dm.widthPixels * 0.7F);
            l.height = 9 * l.width / 16;
        }
        getWindow().setAttributes(l);
    }

    public void showWithContent(String title, String url) {
        // An empty title keeps the previous one. Before the first show only the field is stored.
        if (!TextUtils.isEmpty(title)) {
            this.title = title;
            if (titleView != null) {
                titleView.setText(title);
            }
        }
        // A different url calls setNeedClearHistory(true) and loads at once if the web view
        // exists. An unchanged url keeps the current page and its history.
        if (!TextUtils.isEmpty(url) && !url.equals(this.url)) {
            this.url = url;
            if (webView != null) {
                webView.setNeedClearHistory(true);
                webView.loadUrlWithTimeout(url, 0, true);
            }
        }
        show();
    }

    @Override
    public void onBackPressed() {
        // Back first goes back through web history, and the dialog closes only when no earlier
        // page remains.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The transparent window background lets the rounded white background of bgLayout show at
        // the corners.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCanceledOnTouchOutside(false);

        LinearLayout bgLayout = new LinearLayout(getContext());
        bgLayout.setOrientation(LinearLayout.VERTICAL);
        bgLayout.setGravity(Gravity.CENTER);
        // 12dp serves as the padding around all content and as the margins above and below the web
        // frame.
        int sideSpace = PrefsStore.dpToPx(getContext(), 12);
        bgLayout.setPadding(sideSpace, sideSpace, sideSpace, sideSpace);

        GradientDrawable bgDrawable = new GradientDrawable();
        bgDrawable.setCornerRadius(PrefsStore.dpToPx(getContext(), 6));
        bgDrawable.setColor(Color.WHITE);
        bgLayout.setBackground(bgDrawable);

        setContentView(bgLayout, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        titleView = new TextView(getContext());
        titleView.setTextSize(16);
        titleView.setTextColor(Color.DKGRAY);
        titleView.setIncludeFontPadding(false);
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        bgLayout.addView(titleView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        webView = new ProgressWebView(getContext(), null);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setUseWideViewPort(false);
        // The title view follows page title changes live, and onClose dismisses this dialog.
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
                titleView.setText(title);
            }

            @Override
            public void onClose() {
                dismiss();
            }
        });

        GradientDrawable webDrawable = new GradientDrawable();
        int borderWidth = PrefsStore.dpToPx(getContext(), 1);
        webDrawable.setStroke(borderWidth, Color.LTGRAY);
        // This radius is passed as raw pixels, while the outer background uses 6dp converted
        // through dpToPx.
        webDrawable.setCornerRadius(8);
        FrameLayout borderFrameLayout = new FrameLayout(getContext());
        borderFrameLayout.setBackground(webDrawable);
        // Padding equal to the stroke width keeps the web view inside the border line.
        borderFrameLayout.setPadding(borderWidth, borderWidth, borderWidth, borderWidth);
        // A height of 0 with weight 1 gives the frame all the vertical space left after the title
        // and the close button.
        LinearLayout.LayoutParams webLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f);
        webLp.setMargins(0, sideSpace, 0, sideSpace);

        bgLayout.addView(borderFrameLayout, webLp);

        borderFrameLayout.addView(webView);
        // A url stored by showWithContent before the first show is loaded here. Later urls are
        // loaded directly in showWithContent.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrlWithTimeout(url, 0, true);
        }

        TextView closeTxt = new TextView(getContext());
        // Rounded background from PrivacyPolicyDialog.createButtonBackground, with a 6dp radius
        // and a colour looked up by name.
        closeTxt.setBackground(PrivacyPolicyDialog.createButtonBackground(PrefsStore.dpToPx(getContext(), 6),
                ResourceHelper.getColor(getContext(), NativeBridge.decrypt(new byte[]{},
                        new byte[]{}))));
        closeTxt.setTextColor(Color.WHITE);
        closeTxt.setGravity(Gravity.CENTER);
        closeTxt.setTextSize(15);
        closeTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // 36dp horizontal and 6dp vertical padding set the button's size around its text.
        int hp = PrefsStore.dpToPx(getContext(), 36);
        int vp = PrefsStore.dpToPx(getContext(), 6);
        closeTxt.setPadding(hp, vp, hp, vp);
        closeTxt.setText(ResourceHelper.getString(getContext(), NativeBridge.decrypt(new byte[]{},
                new byte[]{})));
        bgLayout.addView(closeTxt, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // This full-screen layout applies only until show() replaces it with the computed size.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
