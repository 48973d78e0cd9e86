/*
 * Runs a side panel 320dp wide and the full screen height, anchored to the start edge, with a web
 * view and three tabs that each load a URL from ResourceConfig. switchTab holds all of the tab
 * state: the selected tab, the label colours, the icons and the page load. The static activeTab
 * remembers the last tab and is reused when a launch intent has no tab extra. FloatWebListener
 * feeds page events back into overlayView, webNavigated and the title. ReferResolver.updateChecked
 * is true while the panel is open and is cleared in both finish and onDestroy.
 */
package com.fenterex.lib.moudle.login.view.popview;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melviria.NativeBridge;
import com.fenterex.PrefsStore;
import com.fenterex.ResourceConfig;
import com.fenterex.lib.model.ReferResolver;
import com.fenterex.lib.utils.ResourceHelper;
import com.fenterex.lib.views.weidgets.ProgressWebView;

public class FloatMenuActivity extends Activity implements View.OnClickListener {

    /**
     * Intent extra keys read in onCreate for the starting URL and the starting tab.
     */
    public static final String urlExtraKey = NativeBridge.decode(new byte[]{}, new byte[]{});
    public static final String tabExtraKey = NativeBridge.decode(new byte[]{}, new byte[]{});
    /**
     * Colour strings passed to Color.parseColor each time a tab label is highlighted or reset.
     */
    private final String highlightColor = NativeBridge.decode(new byte[]{}, new byte[]{});
    private final String normalColor = NativeBridge.decode(new byte[]{}, new byte[]{});
    /**
     * Static, so the last chosen tab outlives this instance and becomes the default for the next
     * launch.
     */
    public static int activeTab = 1;
    /**
     * Starts at 1, which decides the first switchTab call: an intent tab of 1 takes the same-tab
     * branch and loads the URL from the intent, while tab 2 replaces that URL with pathL.
     */
    public int currentTab = 1;
    private String currentUrl;
    View overlayView;
    private ImageView iconOne;
    private ImageView iconTwo;
    private ImageView iconThree;
    private TextView tab1Label;
    private TextView tab2Label;
    private TextView tab3Label;
    private View tab1Button;
    private View tab2Button;
    private View tab3Button;
    private TextView titleText;
    private ProgressWebView webView;
    /**
     * Set by FloatWebListener when a page starts loading, and read and reset by the overlay click
     * handler.
     */
    boolean webNavigated = false;


    private void switchTab(int tab) {
        // Selecting the tab that is already active only reloads its page
        if (currentTab == tab) {
            if (currentTab == 1) {
                highlightTab1();
            } else if (currentTab == 2) {
                highlightTab2();
            } else if (currentTab == 3) {
                highlightTab3();
            }

            String url = currentUrl;
            webView.setNeedClearHistory(true);
            webView.setWebViewLoadUrl(url);
            return;
        }
        // A tab outside 1 to 3 still becomes currentTab, but it changes no URL, icon or colour and
        // just reloads the current URL.
        currentTab = tab;
        switch (tab) {
            case 1:
                // Recording the tab in activeTab makes a later launch without a tab extra reopen
                // on it.
                activeTab = 1;
                currentUrl = ResourceConfig.pathN;

                // Each case sets all three icons, so switching to any tab overwrites the icons the
                // previous tab left.
                iconOne.setImageResource(ResourceHelper.getDrawableId(this, NativeBridge.decode(new byte[]{}, new byte[]{})));
                iconTwo.setImageResource(ResourceHelper.getDrawableId(this, NativeBridge.decode(new byte[]{}, new byte[]{})));
                iconThree.setImageResource(ResourceHelper.getDrawableId(this, NativeBridge.decode(new byte[]{}, new byte[]{})));

                highlightTab1();
                break;
            case 2:
                activeTab = 2;
                currentUrl = ResourceConfig.pathL;

                iconOne.setImageResource(ResourceHelper.getDrawableId(this, NativeBridge.decode(new byte[]{}, new byte[]{})));
                iconTwo.setImageResource(ResourceHelper.getDrawableId(this, NativeBridge.decode(new byte[]{}, new byte[]{})));
                iconThree.setImageResource(ResourceHelper.getDrawableId(this, NativeBridge.decode(new byte[]{}, new byte[]{})));

                highlightTab2();
                break;
            case 3:
                activeTab = 3;
                currentUrl = ResourceConfig.pathM;

                iconOne.setImageResource(ResourceHelper.getDrawableId(this, NativeBridge.decode(new byte[]{}, new byte[]{})));
                iconTwo.setImageResource(ResourceHelper.getDrawableId(this, NativeBridge.decode(new byte[]{}, new byte[]{})));
                iconThree.setImageResource(ResourceHelper.getDrawableId(this, NativeBridge.decode(new byte[]{}, new byte[]{})));

                highlightTab3();
                break;
        }

        // The same-tab branch and this path end with the same two calls on the web view.
        String url = currentUrl;
        webView.setNeedClearHistory(true);
        webView.setWebViewLoadUrl(url);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The window is styled and sized around setContentView, so it shows as a narrow panel
        // rather than full screen.
        PrefsStore.applyWindowStyle(getWindow());
        getWindow().setGravity(Gravity.START);
        // A touch outside the panel finishes the activity, which also clears the ReferResolver
        // flag through finish.
        setFinishOnTouchOutside(true);
        int layoutId = ResourceHelper.getLayoutId(this, NativeBridge.decode(new byte[]{}, new byte[]{}));
        setContentView(layoutId);

        // Converts 320dp to pixels for the current density; at a density of 2.0 this gives 640
        // pixels.
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 320f, getResources().getDisplayMetrics());
        getWindow().setLayout(width, ViewGroup.LayoutParams.MATCH_PARENT);

        // Kept true while this panel is open.
        ReferResolver.updateChecked = true;

        overlayView = findViewById(ResourceHelper.getViewId(this, NativeBridge.decode(new byte[]{}, new byte[]{})));
        webView = findViewById(ResourceHelper.getViewId(this, NativeBridge.decode(new byte[]{}, new byte[]{})));
        titleText = findViewById(ResourceHelper.getViewId(this, NativeBridge.decode(new byte[]{}, new byte[]{})));
        iconOne = findViewById(ResourceHelper.getViewId(this, NativeBridge.decode(new byte[]{}, new byte[]{})));
        iconTwo = findViewById(ResourceHelper.getViewId(this, NativeBridge.decode(new byte[]{}, new byte[]{})));
        iconThree = findViewById(ResourceHelper.getViewId(this, NativeBridge.decode(new byte[]{}, new byte[]{})));
        tab1Label = findViewById(ResourceHelper.getViewId(this, NativeBridge.decode(new byte[]{}, new byte[]{})));
        tab2Label = findViewById(ResourceHelper.getViewId(this, NativeBridge.decode(new byte[]{}, new byte[]{})));
        tab3Label = findViewById(ResourceHelper.getViewId(this, NativeBridge.decode(new byte[]{}, new byte[]{})));
        tab1Button = findViewById(ResourceHelper.getViewId(this, NativeBridge.decode(new byte[]{}, new byte[]{})));
        tab2Button = findViewById(ResourceHelper.getViewId(this, NativeBridge.decode(new byte[]{}, new byte[]{})));
        tab3Button = findViewById(ResourceHelper.getViewId(this, NativeBridge.decode(new byte[]{}, new byte[]{})));

        // The same-tab branch of switchTab sets no icons, so for a start on tab 1 this is the only
        // icon that gets set.
        iconOne.setImageResource(ResourceHelper.getDrawableId(this, NativeBridge.decode(new byte[]{}, new byte[]{})));
        tab1Button.setOnClickListener(this);
        tab2Button.setOnClickListener(this);
        tab3Button.setOnClickListener(this);
        overlayView.setOnClickListener(this);
        webView.setVisibilityListener(new FloatWebListener(this));

        // Without a tab extra, the activity opens on the tab last chosen in any instance.
        int tab = getIntent().getIntExtra(tabExtraKey, activeTab);
        // This URL is loaded only when the requested tab equals currentTab; otherwise switchTab
        // replaces it with that tab's ResourceConfig path.
        currentUrl = getIntent().getStringExtra(urlExtraKey);

        switchTab(tab);
    }


    /**
     * Each highlight method colours exactly one of the three labels with the highlight colour and
     * the other two with the normal colour.
     */
    private void highlightTab3() {
        tab1Label.setTextColor(Color.parseColor(normalColor));
        tab2Label.setTextColor(Color.parseColor(normalColor));
        tab3Label.setTextColor(Color.parseColor(highlightColor));
    }

    private void highlightTab2() {
        tab1Label.setTextColor(Color.parseColor(normalColor));
        tab2Label.setTextColor(Color.parseColor(highlightColor));
        tab3Label.setTextColor(Color.parseColor(normalColor));
    }

    private void highlightTab1() {
        tab1Label.setTextColor(Color.parseColor(highlightColor));
        tab2Label.setTextColor(Color.parseColor(normalColor));
        tab3Label.setTextColor(Color.parseColor(normalColor));
    }

    /**
     * Static and null-checked so the listener can push page titles before or without the title
     * view being found.
     */
    static void setTitleText(FloatMenuActivity activity, String title) {
        if (activity.titleText != null) {
            activity.titleText.setText(title);
        }
    }

    @Override
    public void finish() {
        // The flag is cleared and the exit animation pair is set on every finish, including a
        // touch outside and the back button.
        super.finish();
        ReferResolver.updateChecked = false;
        overridePendingTransition(ResourceHelper.getAnimId(this, NativeBridge.decode(new byte[]{}, new byte[]{})),
                ResourceHelper.getAnimId(this, NativeBridge.decode(new byte[]{}, new byte[]{})));
    }

    @Override
    public void onBackPressed() {
        // Back first steps through web history, and leaves the panel only when there is nothing to
        // go back to.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // After a page load has started, the overlay returns to tab 1 and hides itself; otherwise
        // it steps back in the web history.
        if (v == overlayView) {
            if (webNavigated) {
                webNavigated = false;
                switchTab(1);
                overlayView.setVisibility(View.GONE);
            } else if (webView.canGoBack()) {
                webView.goBack();
            }
        } else if (v == tab1Button) {
            switchTab(1);
        } else if (v == tab2Button) {
            switchTab(2);
        } else if (v == tab3Button) {
            switchTab(3);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the flag again for the case where the activity is destroyed without passing
        // through finish.
        ReferResolver.updateChecked = false;
    }
}
