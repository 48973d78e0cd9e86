/*
 * Builds a scrollable diagnostic dialog entirely in code: a vertical LinearLayout of action
 * buttons, followed by selectable labels for SDK, device, OAID, referrer, AppLog device id and
 * package values, each filled into a pattern from NativeBridge.decode. The dialog is its own click
 * listener, and onClick compares the clicked view by reference against the stored button fields.
 * Those clicks fire ActionLogImp events, record privacy agreement, reopen the dialog or close it.
 * The constructor records showExtra before show(), and onCreate reads it to decide whether a
 * restart button exists.
 */
package com.fenterex.lib.views.weidgets;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.applog.AppLog;
import com.fenterex.OaidStore;
import com.fenterex.PrefsStore;
import com.fenterex.PrivacyState;
import com.fenterex.lib.CoreData;
import com.fenterex.lib.ad.tracking.ActionLogImp;
import com.fenterex.lib.core.GameCore;
import com.fenterex.lib.model.ReferResolver;
import com.fenterex.lib.utils.DeviceInfoUtils;
import com.melviria.NativeBridge;

public class DebugInfoDialog extends Dialog implements View.OnClickListener {
    /**
     * Read only in onCreate, so changing it after the dialog is built has no effect. The restart
     * path reopens the dialog with false, so the reopened dialog has no restart button.
     */
    private final boolean showExtra;
    /**
     * The buttons are kept in fields so onClick can identify the clicked view by reference.
     * restartButton stays null unless showExtra is set, so its branch cannot match in that case.
     */
    private Button registerButton, purchaseButton, closeButton, restartButton;
    /**
     * Created only when privacy was not yet agreed at build time, and null otherwise.
     */
    private Button agreeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        // 20 dp is converted to pixels once and used for all four sides.
        int dp20 = PrefsStore.dpToPx(getContext(), 20.0F);
        layout.setPadding(dp20, dp20, dp20, dp20);
        registerButton = new Button(getContext());
        registerButton.setText(NativeBridge.decode(new byte[]{}, new byte[]{}));
        registerButton.setOnClickListener(this);
        layout.addView(registerButton);

        purchaseButton = new Button(getContext());
        purchaseButton.setText(NativeBridge.decode(new byte[]{}, new byte[]{}));
        purchaseButton.setOnClickListener(this);
        layout.addView(purchaseButton);

        TextView tv = new TextView(getContext());
        // One-line centred text at a fixed 60 dp height, placed between the first two buttons and
        // the rest.
        tv.setHeight(PrefsStore.dpToPx(getContext(), 60.0F));
        tv.setText(NativeBridge.decode(new byte[]{}, new byte[]{}));
        tv.setGravity(Gravity.CENTER);
        tv.setLines(1);
        tv.setMaxLines(1);
        layout.addView(tv);
        // Checked only while the view is built. Agreeing later hides the button in onClick instead
        // of rebuilding the layout.
        if (!PrivacyState.privacyAgreed) {
            agreeButton = new Button(getContext());
            agreeButton.setText(NativeBridge.decode(new byte[]{}, new byte[]{}));
            agreeButton.setOnClickListener(this);
            layout.addView(agreeButton);
        }

        if (showExtra) {
            restartButton = new Button(getContext());
            restartButton.setText(NativeBridge.decode(new byte[]{}, new byte[]{}));
            restartButton.setOnClickListener(this);
            layout.addView(restartButton);
        }

        closeButton = new Button(getContext());
        closeButton.setText(NativeBridge.decode(new byte[]{}, new byte[]{}));
        closeButton.setOnClickListener(this);
        layout.addView(closeButton);

        TextView infoView;
        infoView = createLabel(Color.RED);
        // Each label fills a single value into a decoded pattern with String.format. The top
        // padding of 12 is raw pixels, not dp.
        infoView.setText(String.format(NativeBridge.decode(new byte[]{}, new byte[]{}), GameCore.getSDKDev(getContext())));
        infoView.setPadding(0, 12, 0, 0);
        layout.addView(infoView);

        infoView = createLabel(Color.GREEN);
        infoView.setText(String.format(NativeBridge.decode(new byte[]{}, new byte[]{}), DeviceInfoUtils.getImei(getContext())));
        layout.addView(infoView);

        infoView = createLabel(Color.BLUE);
        infoView.setText(String.format(NativeBridge.decode(new byte[]{}, new byte[]{}), OaidStore.getOaid(getContext())));
        layout.addView(infoView);

        infoView = createLabel(Color.YELLOW);
        String refer = ReferResolver.resolveRefer(getContext());
        infoView.setText(String.format(NativeBridge.decode(new byte[]{}, new byte[]{}), refer));
        layout.addView(infoView);

        // Any Throwable from AppLog.getDid is swallowed so the rest of the dialog still builds.
        // The label is left out when the id is null or empty.
        try {
            String did = AppLog.getDid();
            if (!TextUtils.isEmpty(did)) {
                infoView = createLabel(Color.MAGENTA);
                infoView.setText(String.format(NativeBridge.decode(new byte[]{}, new byte[]{}), did));
                layout.addView(infoView);
            }
        } catch (Throwable e) {
        }

        infoView = createLabel(Color.BLACK);
        infoView.setText(String.format(NativeBridge.decode(new byte[]{}, new byte[]{}), getContext().getPackageName()));
        layout.addView(infoView);

        // The column sits in a ScrollView so every label stays reachable on short screens.
        // Touching outside the dialog does not close it.
        ScrollView scrollView = new ScrollView(getContext());
        scrollView.addView(layout);
        setContentView(scrollView);
        setCanceledOnTouchOutside(false);
    }

    public DebugInfoDialog(@NonNull Context context, boolean showExtra) {
        // Uses the platform light dialog theme without an action bar, so no layout resource is
        // needed.
        super(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        this.showExtra = showExtra;
    }

    private TextView createLabel(@ColorInt int shadowColor) {
        TextView infoView = new TextView(getContext());
        infoView.setTextIsSelectable(true);
        // A shadow of radius 2, offset 1 px right and down, in the given colour, is what visually
        // separates the labels.
        infoView.setShadowLayer(2, 1, 1, shadowColor);
        return infoView;
    }

    @Override
    public void onClick(View v) {
        if (v == registerButton) {
            ActionLogImp.logRegister(getContext(), NativeBridge.decode(new byte[]{}, new byte[]{}));
            Toast.makeText(getContext(), NativeBridge.decode(new byte[]{}, new byte[]{64, -103}), Toast.LENGTH_LONG).show();
        } else if (v == purchaseButton) {
            // Sends a completed-order event with amount 1000, then a purchase event, then shows a
            // long toast.
            ActionLogImp.logCompleteOrder(getContext(), 1000);
            ActionLogImp.logPurchase(getContext(), NativeBridge.decode(new byte[]{}, new byte[]{}));
            Toast.makeText(getContext(), NativeBridge.decode(new byte[]{}, new byte[]{24, -24}), Toast.LENGTH_LONG).show();
        } else if (v == restartButton) {
            // Dismisses first, then shows a new dialog on the CoreData context with showExtra
            // false.
            dismiss();
            new DebugInfoDialog(CoreData.getInstance().getContext(), false).show();
        } else if (v == agreeButton) {
            // The shared flag is set before SDK services start, so anything reading PrivacyState
            // during startup sees agreement. The button is hidden, not removed. The early return
            // skips the remaining comparisons.
            PrivacyState.privacyAgreed = true;
            agreeButton.setVisibility(View.GONE);
            getContext();
            ActionLogImp.startSdkServices();
            return;
        } else if (v == closeButton) {
            dismiss();
        }
    }
}
