/*
 * A confirmation panel that inflates its layout into itself and fills it with the app's version,
 * referral channel, icon and name. If the game config holds a compressed extra property, it also
 * appends a bold text row to the info container. Pressing the action button closes the host
 * activity. It then opens the bind-info screen when any binding flag on ReferResolver is set, and
 * otherwise asks LoginManager to check the login. All setup happens once, in the constructor.
 */
package com.fenterex.lib.moudle.login.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenterex.lib.CoreData;
import com.fenterex.lib.model.ReferResolver;
import com.fenterex.lib.utils.DeviceInfoUtils;
import com.fenterex.lib.utils.ResourceHelper;
import com.fenterex.lib.utils.ZipString;
import com.fenterex.lib.views.activitys.LSBindInfoActivity;
import com.fenterex.LoginManager;
import com.fenterex.PrefsStore;
import com.melviria.NativeBridge;

public class RegisterSuccessView extends LinearLayout implements View.OnClickListener {
    private Button actionButton;
    private LinearLayout infoLayout;
    /**
     * Stays null when the view is built with any context other than LoginRegisterActivity, in
     * which case onClick skips finishing it.
     */
    private LoginRegisterActivity hostActivity;
    private View contentView;

    public RegisterSuccessView(Context context, AttributeSet attrs) {
        // Delegates with defStyle 0 so inflation from XML runs the same setup.
        this(context, attrs, 0);
    }

    public RegisterSuccessView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    /**
     * Each resource id is looked up by name at runtime through ResourceHelper, with the names
     * produced by NativeBridge.decodeString. Any id that fails to resolve makes the following
     * findViewById return null.
     */
    private void initViews(Context context) {
        if (context instanceof LoginRegisterActivity) {
            this.hostActivity = (LoginRegisterActivity) context;
        }
        // Inflating with a non-null root attaches the layout and returns that root, so contentView
        // is this view itself.
        contentView = LayoutInflater.from(this.getContext()).inflate(ResourceHelper.getLayoutId(this.getContext(), NativeBridge.decodeString(new byte[]{}, new byte[]{})), this);
        actionButton = contentView.findViewById(ResourceHelper.getViewId(this.getContext(), NativeBridge.decodeString(new byte[]{}, new byte[]{})));
        actionButton.setOnClickListener(this);

        infoLayout = contentView.findViewById(ResourceHelper.getViewId(this.getContext(), NativeBridge.decodeString(new byte[]{}, new byte[]{})));

        TextView versionText = contentView.findViewById(ResourceHelper.getViewId(this.getContext(), NativeBridge.decodeString(new byte[]{}, new byte[]{})));
        // setElevation only exists from API 21, so older devices skip it.
        if (Build.VERSION.SDK_INT >= 21) {
            versionText.setElevation(PrefsStore.dpToPx(getContext(), 2.0f));
        }
        TextView channelText = contentView.findViewById(ResourceHelper.getViewId(this.getContext(), NativeBridge.decodeString(new byte[]{}, new byte[]{})));
        if (Build.VERSION.SDK_INT >= 21) {
            channelText.setElevation(PrefsStore.dpToPx(getContext(), 2.0f));
        }

        final String version = DeviceInfoUtils.getAppVersionName(context);
        String channel = ReferResolver.resolveRefer(context);
        // The string resource is a format string, and the version fills its placeholder.
        versionText.setText(context.getResources().getString(ResourceHelper.getStringId(context, NativeBridge.decodeString(new byte[]{}, new byte[]{})), version));

        versionText.setTextIsSelectable(true);
        channelText.setText(context.getResources().getString(ResourceHelper.getStringId(context, NativeBridge.decodeString(new byte[]{}, new byte[]{})), channel));
        channelText.setTextIsSelectable(true);

        // getApplicationIcon on the app's own ApplicationInfo loads the launcher icon of the
        // running package.
        Drawable draw = context.getPackageManager().getApplicationIcon(context.getApplicationInfo());
        ImageView icon = contentView.findViewById(ResourceHelper.getViewId(this.getContext(), NativeBridge.decodeString(new byte[]{}, new byte[]{})));
        icon.setImageDrawable(draw);

        String gameName = DeviceInfoUtils.getAppName(this.getContext());
        TextView appName = contentView.findViewById(ResourceHelper.getViewId(this.getContext(), NativeBridge.decodeString(new byte[]{}, new byte[]{})));
        appName.setText(gameName);

        // Optional extra info from the game config, stored compressed
        String extra = CoreData.getInstance().getGameData(this.getContext()).getProperty(NativeBridge.decodeString(new byte[]{}, new byte[]{}), null);
        // A null default means an absent property skips the whole block, and decompression
        // yielding an empty string is rejected by the second check.
        if (extra != null) {
            extra = ZipString.zipString2Json(extra);
            if (!TextUtils.isEmpty(extra)) {
                TextView textView = new TextView(getContext());
                textView.setIncludeFontPadding(false);
                textView.setTextColor(ResourceHelper.getColor(this.getContext(), NativeBridge.decodeString(new byte[]{}, new byte[]{})));
                Paint boldPaint = textView.getPaint();
                boldPaint.setFakeBoldText(true);

                // The single-argument setTextSize is in sp.
                textView.setTextSize(11);
                textView.setText(getContext().getString(ResourceHelper.getStringId(this.getContext(), NativeBridge.decodeString(new byte[]{}, new byte[]{})), extra));
                textView.setTextIsSelectable(true);
                LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

                params.topMargin = PrefsStore.dpToPx(this.getContext(), 13.0f);

                // Added after any children already in infoLayout, so it appears last.
                infoLayout.addView(textView, params);
            }
        }
    }

    /**
     * Exposes the container so callers can add or inspect rows.
     */
    public View getInfoLayout() {
        return infoLayout;
    }

    public View getView() {
        return contentView;
    }

    @Override
    public void onClick(View v) {
        // Any exception from finishing or starting activities is only logged, so a click never
        // crashes the app.
        try {
            if (v == actionButton) {
                if (hostActivity != null) {
                    // The next screen is started from CoreData's context rather than from this
                    // activity, because this activity is finishing.
                    hostActivity.finish();
                }
                // Any one of the three flags routes to the bind-info screen instead of the login
                // check.
                if (ReferResolver.bindPhoneNeeded || ReferResolver.realNameNeeded || ReferResolver.bindEither) {
                    Intent intent = LSBindInfoActivity.newIntent(CoreData.getInstance().getContext(), true);
                    CoreData.getInstance().getContext().startActivity(intent);
                } else {
                    LoginManager.getInstance().checkLogin();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
