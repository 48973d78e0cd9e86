/*
 * Shows a modal privacy-consent dialog whose whole layout is built in code, and records the user's
 * answer. The static show method first asks isAgreedPrivacyPolicy whether consent is still needed;
 * if so it reuses or replaces one weakly held dialog per Context, otherwise it calls onAgreed at
 * once. onCreate assembles a title, an intro, policy items parsed from a JSON string resource, and
 * a text block whose links are handled by custom spans. Agreeing writes a preferences flag that
 * isAgreedPrivacyPolicy later reads; denying goes through ConfirmDialog and a server report before
 * onDenied reaches the caller.
 */
package com.fenterex.lib.views.weidgets;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenterex.PrefsStore;
import com.fenterex.lib.http.HttpHelper;
import com.fenterex.lib.model.init.GameData;
import com.fenterex.lib.utils.ResourceHelper;
import com.melviria.NativeBridge;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener, so onClick tells the deny and agree buttons apart by comparing
 * view identity against the fields set in onCreate.
 */
public class PrivacyPolicyDialog extends Dialog implements View.OnClickListener {

    /**
     * Held weakly, so this static field alone does not keep a dialog or its Context alive; once it
     * is collected, show builds a fresh instance.
     */
    private static WeakReference<PrivacyPolicyDialog> dialogRef;

    private TextView denyButton;
    /**
     * Converts dp to pixels with the display density, e.g. 16dp at density 2.0 gives 32px; callers
     * cast to int, which truncates any fraction.
     */
    private static float toPx(Context context, float dpValue) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
        dpValue, context.getResources().getDisplayMetrics());
        }

    private final String policyText;

    /**
     * Returns a 1px light-gray full-width line with 8dp above and below; onCreate adds one before
     * and one after the policy items.
     */
    private View createDivider() {
        View divider = new View(getContext());
        divider.setBackgroundColor(Color.LTGRAY);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 1);
        int margin = (int) toPx(getContext(), 8);
        params.setMargins(0, margin, 0, margin);
        divider.setLayoutParams(params);
        return divider;
    }

    /**
     * Used both as the link text color and as the fill of the agree button, so the two always
     * match.
     */
    @ColorInt
    private final int linkColor;

    /**
     * Created lazily by showLinkDialog and then reused for every later link opened from this
     * dialog.
     */
    private WebViewDialog2 linkDialog;
    private ConfirmDialog confirmDialog;

    private TextView agreeButton;

    /**
     * Title text and link color are resolved from resources once here, so they stay fixed for the
     * dialog's life; context is kept so show can tell whether a cached dialog belongs to the
     * caller's Context.
     */
    public PrivacyPolicyDialog(Context context, @NonNull Callback callback) {
        super(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        policyText = ResourceHelper.getString(context, NativeBridge.decode(new byte[]{},new byte[]{}));
        linkColor = ResourceHelper.getColor(context, NativeBridge.decode(new byte[]{},new byte[]{}));
        this.callback = callback;
        this.context = context;
    }

    /**
     * Same dp-to-pixel conversion as toPx; the nested ConfirmDialog calls this one.
     */
    static float dpToPx(Context context, float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }

    /**
     * Not final because show overwrites it on a reused instance, so the most recent caller is the
     * one that receives the result.
     */
    @NonNull private Callback callback;

    private final Context context;

    /**
     * Pressed and normal states share the fill color and radius; the pressed one is drawn at alpha
     * 187 of 255, about 73% opacity. StateListDrawable returns the first entry whose states match,
     * so the pressed entry must come first.
     */
    static Drawable createButtonBackground(float radius, @ColorInt int fillColor) {
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_pressed},
                new int[]{-android.R.attr.state_pressed},
        };

        GradientDrawable backgroundPressed = new GradientDrawable();
        backgroundPressed.setCornerRadius(radius);
        backgroundPressed.setColor(fillColor);
        backgroundPressed.setAlpha(187);

        GradientDrawable backgroundNormal = new GradientDrawable();
        backgroundNormal.setCornerRadius(radius);
        backgroundNormal.setColor(fillColor);
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(states[0], backgroundPressed);
        stateListDrawable.addState(states[1], backgroundNormal);
        return stateListDrawable;
    }

    public static boolean isAgreedPrivacyPolicy(Context context) {
        // When a GameData property equals a decoded value, consent counts as given without reading
        // preferences.
        if (!NativeBridge.decode(new byte[]{},new byte[]{}).equals(GameData.get(context).getProperty(NativeBridge.decode(new byte[]{},new byte[]{})))) {
            // Reads a boolean flag defaulting to true and returns its negation: with no stored
            // flag the result is false (consent needed); after the agree button stores false, the
            // result is true.
            return !context.getApplicationContext().getSharedPreferences(NativeBridge.decode(new byte[]{},new byte[]{}), Context.MODE_PRIVATE).getBoolean(NativeBridge.decode(new byte[]{},new byte[]{}), true);
        } else {
            return true;
        }
    }

    public static void show(Context context, @NonNull Callback callback) {
        if (!isAgreedPrivacyPolicy(context)) {
            // A cached dialog is reused only while it is still referenced and was built for the
            // same Context; otherwise any live old one is cancelled, the reference cleared and a
            // new dialog created.
            if (dialogRef == null || dialogRef.get() == null || dialogRef.get().context != context) {
                if (dialogRef != null) {
                    if (dialogRef.get() != null) {
                        dialogRef.get().cancel();
                    }
                    dialogRef.clear();
                }
                dialogRef = new WeakReference<>(new PrivacyPolicyDialog(context, callback));
            }

            PrivacyPolicyDialog dialog = dialogRef.get();
            // Overwritten even on a reused instance so the result goes to this caller rather than
            // an earlier one.
            dialog.callback = callback;
            dialog.show();
        } else {
            // Consent already recorded: no dialog is shown and onAgreed runs synchronously inside
            // show.
            callback.onAgreed();
        }
    }

    /**
     * Creates at most one WebViewDialog2 per policy dialog and shows the given title and url in it
     * on each call.
     */
    static void showLinkDialog(PrivacyPolicyDialog dialog, String title, String url) {
        if (dialog.linkDialog == null) {
            dialog.linkDialog = new WebViewDialog2(dialog.getContext());
        }
        dialog.linkDialog.showWithContent(title, url);
    }

    /**
     * Builds one row from a drawable resource name, a title and a content string. The text is
     * title followed by content; only the first title.length() characters are recoloured black,
     * e.g. a 5-character title spans indices 0 to 4, and the rest stays gray.
     */
    private View createPolicyItem(String icon, String title, String content) {
        TextView textView = new TextView(getContext());
        textView.setTextColor(Color.GRAY);
        SpannableString spannableString = new SpannableString(title + content);
        spannableString.setSpan(new ForegroundColorSpan(Color.BLACK), 0, title.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannableString);
        textView.setCompoundDrawablesWithIntrinsicBounds(
                    ResourceHelper.getDrawable(getContext(), icon), null, null, null);
        textView.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        textView.setCompoundDrawablePadding((int) toPx(getContext(), 6));
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setTextSize(14f);
        int p = (int) toPx(getContext(), 3);
        textView.setPadding(0, p, 0, p);
        return textView;
    }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // A transparent window background lets the rounded white drawable of rootView show its
            // corners; with cancelable false, back presses and outside touches do not close it, so
            // only the buttons can.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            setCancelable(false);

        LinearLayout rootView = new LinearLayout(getContext());
        LinearLayout contentView = new LinearLayout(getContext());
        contentView.setOrientation(LinearLayout.VERTICAL);

        int spacing = (int) toPx(getContext(), 16);
        contentView.setPadding(spacing, spacing, spacing, spacing);

        ScrollView scrollView = new ScrollView(getContext());
        scrollView.addView(contentView);

        // 根View
        GradientDrawable rootDrawable = new GradientDrawable();
        int cornerRadius = (int) toPx(getContext(), 12);
        rootDrawable.setCornerRadius(cornerRadius);
        rootDrawable.setColor(Color.WHITE);
        rootView.setBackground(rootDrawable);
        rootView.setOrientation(LinearLayout.VERTICAL);
        // Height 0 with weight 1 lets the scroll area take the space left over, so the button row
        // added to rootView later stays visible below it.
        rootView.addView(scrollView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        // Fixed 320dp width with height wrapping the content.
        setContentView(rootView, new FrameLayout.LayoutParams((int) toPx(getContext(), 320),
                ViewGroup.LayoutParams.WRAP_CONTENT));

            // 标题
        TextView titleTextView = new TextView(getContext());
        titleTextView.setTextSize(18f);
        titleTextView.setGravity(Gravity.CENTER);
        titleTextView.setTextColor(Color.BLACK);
        titleTextView.setText(policyText);
        LinearLayout.LayoutParams titleLayout = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The 12dp corner radius in pixels is reused as the gap under the title.
        titleLayout.setMargins(0, 0, 0, cornerRadius);
        contentView.addView(titleTextView, titleLayout);

        TextView intro = new TextView(getContext());
        intro.setTextColor(Color.GRAY);
        intro.setTextSize(13f);
        intro.setText(ResourceHelper.getString(getContext(),
                NativeBridge.decode(new byte[]{},new byte[]{})));
        contentView.addView(intro, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        contentView.addView(createDivider());

        // Expects a JSON array of objects, each giving three strings passed as icon, title and
        // content. An empty string adds no items; on a JSONException, including a missing field,
        // rows already added remain, later ones are dropped and the trace is printed.
        String ppConfig = ResourceHelper.getString(getContext(), NativeBridge.decode(new byte[]{},new byte[]{}));
        if (!TextUtils.isEmpty(ppConfig)) {
            try {
                JSONArray jsonArray = new JSONArray(ppConfig);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    contentView.addView(createPolicyItem(
                            jsonObject.getString(NativeBridge.decode(new byte[]{},new byte[]{})), jsonObject.getString(NativeBridge.decode(new byte[]{},new byte[]{})), jsonObject.getString(NativeBridge.decode(new byte[]{},new byte[]{}))));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        contentView.addView(createDivider());

        TextView textView = new TextView(getContext());
        // LinkMovementMethod is what makes the clickable spans set below respond to taps; the
        // highlight is a translucent black in ARGB form.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setHighlightColor(0x30000000);
        textView.setLinkTextColor(linkColor);
        textView.setTextColor(Color.GRAY);
        textView.setTextSize(13f);
        Spannable spannable;
        // HTML from GameData takes priority; only when it is empty does the resource-string
        // fallback below build the text.
        String policyHtml = GameData.get(getContext()).getProperty(NativeBridge.decode(new byte[]{},new byte[]{}));
        if (!TextUtils.isEmpty(policyHtml)) {
            // Android N and above take the mode-flag overload; older versions use the
            // single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            spannable = (Spannable) Html.fromHtml(policyHtml, Html.FROM_HTML_MODE_LEGACY);
            } else {
            spannable = (Spannable) Html.fromHtml(policyHtml);
        }

            URLSpan[] urlSpans = spannable.getSpans(0, policyHtml.length(), URLSpan.class);
            // Each URLSpan is replaced over the same range with a PrivacyLinkSpan holding its url,
            // so a tap goes to that span instead of the default URLSpan view intent.
            for (URLSpan urlSpan : urlSpans) {
                    String link = urlSpan.getURL();
                    int st = spannable.getSpanStart(urlSpan);
                    int en = spannable.getSpanEnd(urlSpan);
                    spannable.removeSpan(urlSpan);
                    spannable.setSpan(new PrivacyLinkSpan(this, link), st, en, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
        } else {
                // Fallback: two link texts are located inside the full resource string by indexOf.
                // Each span reaches one character past the found text on either side, e.g. text at
                // index 10 with length 6 gets a span from 9 to 17.
                String resString = getContext().getResources().getString(ResourceHelper.getStringId(getContext(), NativeBridge.decode(new byte[]{},new byte[]{})));
                spannable = new SpannableString(resString);

                String link = ResourceHelper.getString(getContext(), NativeBridge.decode(new byte[]{},new byte[]{}));
                int st = resString.indexOf(link);
                spannable.setSpan(new PolicyLinkSpan(this, link), st - 1, st + link.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                link = ResourceHelper.getString(getContext(), NativeBridge.decode(new byte[]{},new byte[]{}));
                st = resString.indexOf(link);
                spannable.setSpan(new PolicyLinkSpan2(this, link), st - 1, st + link.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(spannable);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1);
        // Top margin is half the corner radius in pixels, e.g. 36px at density 3 gives 18px.
        layoutParams.setMargins(0, cornerRadius / 2, 0, 0);
        contentView.addView(textView, layoutParams);

        LinearLayout buttonsView = new LinearLayout(getContext());
        buttonsView.setOrientation(LinearLayout.HORIZONTAL);
        buttonsView.setGravity(Gravity.CENTER);

        // The button row is 44dp tall and sits in rootView outside the ScrollView, with 16dp side
        // and bottom margins.
        LinearLayout.LayoutParams buttonsParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, (int) toPx(getContext(), 44));
        buttonsParams.setMargins(spacing, 0, spacing, spacing);
        rootView.addView(buttonsView, buttonsParams);

        // Outlined style: 1dp light-gray stroke with 6dp corners, as opposed to the filled agree
        // button.
        denyButton = new TextView(getContext());
        GradientDrawable grayBg = new GradientDrawable();
        grayBg.setCornerRadius(toPx(getContext(), 6));
        grayBg.setStroke((int) toPx(getContext(), 1), Color.LTGRAY);
        denyButton.setBackground(grayBg);
        denyButton.setGravity(Gravity.CENTER);
        denyButton.setTextSize(18f);
        denyButton.setText(ResourceHelper.getString(getContext(),
                NativeBridge.decode(new byte[]{},new byte[]{})));
        denyButton.setOnClickListener(this);
        // Both buttons use weight 1 with width 0, so they split the row equally after the agree
        // button's 16dp start margin.
        buttonsView.addView(denyButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));

        agreeButton = new TextView(getContext());
        agreeButton.setBackground(createButtonBackground(toPx(getContext(), 6), linkColor));
        agreeButton.setTextColor(Color.WHITE);
        agreeButton.setGravity(Gravity.CENTER);
        agreeButton.setTextSize(18f);
        agreeButton.setText(ResourceHelper.getString(getContext(),
                NativeBridge.decode(new byte[]{},new byte[]{})));
        agreeButton.setOnClickListener(this);
        LinearLayout.LayoutParams agreeButtonParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
        agreeButtonParams.setMarginStart(spacing);
        buttonsView.addView(agreeButton, agreeButtonParams);
    }
        /**
         * Shared by both dialogs: the policy dialog reports the final answer through it, and
         * ConfirmDialog maps its two buttons onto onAgreed and onDenied.
         */
        public interface Callback {
            void onAgreed();

            void onDenied();
        }

        // 按钮点击
        @Override
        public void onClick(View v) {
            // Deny does not close the dialog directly. A reused ConfirmDialog gets a fresh
            // callback each click: its onAgreed does nothing, leaving the policy dialog open,
            // while its onDenied dismisses this dialog, reports the denial, and forwards onDenied
            // to the caller only when the report's callback fires. Nothing is written to
            // preferences, so show prompts again next time.
            if (v == denyButton) {
                if (confirmDialog == null) {
                    confirmDialog = new ConfirmDialog(getContext());
                }
                confirmDialog.setCallback(new Callback() {
                    @Override
                    public void onAgreed() {
                    }

                    @Override
                    public void onDenied() {
                        PrivacyPolicyDialog.this.dismiss();
                        HttpHelper.getInstance().reportPrivacyDenied(context, new com.fenterex.lib.http.Callback() {

                            @Override
                            public void callback(String data) {
                                PrivacyPolicyDialog.this.callback.onDenied();
                            }
                        });


                    }
                });
                confirmDialog.show();
            } else if (v == agreeButton) {
                // Stores false under the decoded key, which isAgreedPrivacyPolicy negates to true.
                // apply writes to disk in the background but updates the in-memory preferences at
                // once, so a following show already skips the dialog.
                SharedPreferences sharedPreferences = getContext().getApplicationContext().getSharedPreferences(NativeBridge.decode(new byte[]{},new byte[]{}), Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean(NativeBridge.decode(new byte[]{},new byte[]{}), false);
                editor.apply();
                // Dismissed before onAgreed so the caller's follow-up runs with the dialog already
                // gone.
                dismiss();
                callback.onAgreed();
            }
        }

        /**
         * Uses the default Dialog theme and is left cancelable, so closing it by back press fires
         * neither callback and the policy dialog stays open.
         */
        private static class ConfirmDialog extends Dialog implements View.OnClickListener {

            private TextView confirmButton;
            private TextView cancelButton;
            private Callback callback;

            public ConfirmDialog(@NonNull Context context) {
                super(context);
            }

            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                LinearLayout layout = new LinearLayout(getContext());
                GradientDrawable gradientDrawable = new GradientDrawable();
                gradientDrawable.setCornerRadius((int) dpToPx(getContext(), 8));
                gradientDrawable.setColor(Color.WHITE);
                layout.setBackground(gradientDrawable);
                layout.setOrientation(LinearLayout.VERTICAL);
                // Transparent window plus a rounded white drawable, 250dp wide; the message
                // resource is parsed as HTML with the same version split as the policy text.
                setContentView(layout, new FrameLayout.LayoutParams((int) dpToPx(getContext(), 250), ViewGroup.LayoutParams.WRAP_CONTENT));

                TextView textView = new TextView(getContext());
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    textView.setText(Html.fromHtml(ResourceHelper.getString(getContext(), NativeBridge.decode(new byte[]{},new byte[]{}))));
                } else {
                    textView.setText(Html.fromHtml(ResourceHelper.getString(getContext(), NativeBridge.decode(new byte[]{},new byte[]{})), Html.FROM_HTML_MODE_LEGACY));
                }
                int padding = (int) dpToPx(getContext(), 24);
                textView.setPadding(padding, padding, padding, padding);
                textView.setGravity(Gravity.CENTER);
                textView.setTextColor(Color.GRAY);
                textView.setTextSize(11f);
                layout.addView(textView);

                View divider = new View(getContext());
                divider.setBackgroundColor(Color.GRAY);
                // A 1px gray horizontal rule separates the message from the 32dp button row.
                layout.addView(divider, ViewGroup.LayoutParams.MATCH_PARENT, 1);

                LinearLayout buttonsLayout = new LinearLayout(getContext());
                buttonsLayout.setOrientation(LinearLayout.HORIZONTAL);
                layout.addView(buttonsLayout, ViewGroup.LayoutParams.MATCH_PARENT, (int) dpToPx(getContext(), 32));

                confirmButton = new TextView(getContext());
                confirmButton.setText(ResourceHelper.getString(getContext(),
                        NativeBridge.decode(new byte[]{},new byte[]{})));
                confirmButton.setGravity(Gravity.CENTER);
                confirmButton.setBackground(PrefsStore.getButtonBackground(getContext()));
                confirmButton.setOnClickListener(this);
                confirmButton.setTextColor(Color.GRAY);
                confirmButton.setTextSize(12f);
                buttonsLayout.addView(confirmButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));

                View buttonDivider = new View(getContext());
                buttonDivider.setBackgroundColor(Color.GRAY);
                // A 1px-wide gray vertical rule placed between the two equal-weight buttons.
                buttonsLayout.addView(buttonDivider, 1, ViewGroup.LayoutParams.MATCH_PARENT);

                cancelButton = new TextView(getContext());
                cancelButton.setText(ResourceHelper.getString(getContext(),
                        NativeBridge.decode(new byte[]{},new byte[]{})));
                cancelButton.setGravity(Gravity.CENTER);
                cancelButton.setBackground(PrefsStore.getButtonBackground(getContext()));
                cancelButton.setOnClickListener(this);
                cancelButton.setTextColor(Color.GRAY);
                cancelButton.setTextSize(12f);
                buttonsLayout.addView(cancelButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            }

            @Override
            public void onClick(View v) {
                // Dismisses before calling back, and a null callback just closes the dialog.
                if (v == confirmButton) {
                    dismiss();
                    if (callback != null) {
                        callback.onAgreed();
                    }
                } else if (v == cancelButton) {
                    dismiss();
                    if (callback != null) {
                        callback.onDenied();
                    }
                }
            }

            /**
             * Replaces any earlier callback; the policy dialog sets a new one on every deny click.
             */
            public void setCallback(Callback callback) {
                this.callback = callback;
            }
        }
    }
