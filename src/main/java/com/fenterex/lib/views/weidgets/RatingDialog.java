/*
 * Shows a non-cancelable rating prompt and sends the user to an app-store page for this app.
 * showIfDue reads a config object and several saved counters, decides whether the prompt is due,
 * builds the dialog, wires the feedback button and records the showing. openMarket picks the store
 * to open. It uses the dialog's configured MarketApp if there is one, otherwise the first
 * registered entry whose predicate accepts this app's package name. If no store is found or the
 * launch fails, a message dialog is shown instead.
 */
package com.fenterex.lib.views.weidgets;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.melviria.NativeBridge;
import com.fenterex.PrefsStore;
import com.fenterex.lib.model.ReferResolver;
import com.fenterex.lib.utils.DeviceInfoUtils;
import com.fenterex.lib.utils.ResourceHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评分对话框
 */
public class RatingDialog extends Dialog {
    /**
     * Static list shared by every RatingDialog. Order matters because openMarket takes the first
     * entry that matches.
     */
    private static final List<MarketApp> knownApps = new ArrayList<>();

    private Button rateButton;
    private Button laterButton;
    private Button feedbackButton;
    private TextView noteText;
    private ViewGroup noteContainer;
    /**
     * Store chosen from config by showIfDue. When it is null, openMarket falls back to matching
     * entries in knownApps.
     */
    private MarketApp app = null;

    /**
     * Static helper that takes the dialog explicitly. It needs the dialog's Context to start the
     * activity and its app field to pick the store.
     */
    static void openMarket(RatingDialog dialog) {
        Context c = dialog.getContext();
        MarketApp targetApp = dialog.app;

        // 未指定市场时，按包名匹配已知市场
        if (targetApp == null) {
            String ownPackage = dialog.getContext().getPackageName();
            // Scans in registration order and stops at the first match. If no entry matches,
            // targetApp stays null and the throw below sends control to the catch block.
            for (MarketApp app : knownApps) {
                if (app.matches(ownPackage)) {
                    targetApp = app;
                    break;
                }
            }
        }

        String packageName = dialog.getContext().getPackageName();
        try {
            String uri;
            // Throwing here, rather than returning, ensures the catch block shows the message
            // dialog when no store is known.
            if (targetApp == null)  throw new RuntimeException(NativeBridge.decode(new byte[]{}, new byte[]{}));
            // With no explicit URL, the URI is a fixed prefix followed by this app's own package
            // name. A configured URL is used as it is.
            if (TextUtils.isEmpty(targetApp.getMarketUrl())) {
                uri = NativeBridge.decode(new byte[]{}, new byte[]{}) + packageName;
            }else {
                uri = targetApp.getMarketUrl();
            }
            Intent intent = new Intent(NativeBridge.decode(new byte[]{}, new byte[]{}));
            // Setting the package limits the intent to that store app. With an empty store
            // package, any app that handles the intent may receive it.
            if (!TextUtils.isEmpty(targetApp.getStorePackage())) {
                intent.setPackage(targetApp.getStorePackage());
            }
            intent.setData(Uri.parse(uri));
            // If startActivity throws, for example when no activity handles the intent, the
            // preference write below is skipped. That flag is set only after a launch that did not
            // throw.
            c.startActivity(intent);

            // 记录已跳转评分
            PrefsStore.putBoolean(c, NativeBridge.decode(new byte[]{}, new byte[]{}), true);
        } catch (Exception e) {
            e.printStackTrace();
            // Uses the target's package name in the message when available, otherwise a fixed
            // fallback text.
            String storeName = targetApp != null && !TextUtils.isEmpty(targetApp.getPackageName())
                    ? targetApp.getPackageName()
                    : NativeBridge.decode(new byte[]{}, new byte[]{});
            new MessageDialog2(c).build()
                    .setTitleText(NativeBridge.decode(new byte[]{}, new byte[]{}))
                    .setMessage(NativeBridge.decode(new byte[]{}, new byte[]{})
                            + storeName
                            + NativeBridge.decode(new byte[]{}, new byte[]{}))
                    .setMessageGravity(Gravity.CENTER)
                    .setButtonText(NativeBridge.decode(new byte[]{}, new byte[]{}))
                    .setListener(new DismissOnCallback())
                    .show();
        }
    }

    /**
     * 构造器
     *
     * @param context 上下文对象
     */
    public RatingDialog(Context context) {
        // The theme comes from a style looked up by name at run time.
        super(context, ResourceHelper.getStyleId(context, NativeBridge.decode(new byte[]{}, new byte[]{})));
        // Runs on every construction and appends to the static list. Entries from earlier
        // constructions stay ahead of later ones.
        registerKnownApps();
    }

    /**
     * 顺序注册市场
     */
    private static void registerKnownApps() {
        // Each entry pairs two strings with a predicate on the host package name. Most entries
        // test a suffix; one tests a prefix.
        knownApps.add(new MarketApp(NativeBridge.decode(new byte[]{}, new byte[]{}), NativeBridge.decode(new byte[]{}, new byte[]{}), new Predicate<String>() {
            @Override
            public boolean test(String s) {
                return s.endsWith(NativeBridge.decode(new byte[]{}, new byte[]{}));
            }

        }));
        String s;
        // The store package for this entry depends on the platform level. Levels above P (API 28)
        // get one value, older ones another.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            s = NativeBridge.decode(new byte[]{}, new byte[]{-10, 37});
        } else {
            s = NativeBridge.decode(new byte[]{}, new byte[]{123, 106});
        }
        knownApps.add(new MarketApp(NativeBridge.decode(new byte[]{}, new byte[]{}), s, new Predicate<String>() {
            @Override
            public boolean test(String s) {
                return s.endsWith(NativeBridge.decode(new byte[]{}, new byte[]{}));
            }

        }));
        knownApps.add(new MarketApp(NativeBridge.decode(new byte[]{}, new byte[]{}), NativeBridge.decode(new byte[]{}, new byte[]{}), new Predicate<String>() {
            @Override
            public boolean test(String s) {
                return s.endsWith(NativeBridge.decode(new byte[]{}, new byte[]{}));
            }

        }));
        knownApps.add(new MarketApp(NativeBridge.decode(new byte[]{}, new byte[]{}), NativeBridge.decode(new byte[]{}, new byte[]{}), new Predicate<String>() {
            @Override
            public boolean test(String s) {
                return s.endsWith(NativeBridge.decode(new byte[]{}, new byte[]{}));
            }

        }));
        // This entry matches on the start of the package name, unlike the suffix tests around it.
        knownApps.add(new MarketApp(NativeBridge.decode(new byte[]{}, new byte[]{}), NativeBridge.decode(new byte[]{}, new byte[]{}), new Predicate<String>() {
            @Override
            public boolean test(String s) {
                return s.startsWith(NativeBridge.decode(new byte[]{}, new byte[]{}));
            }

        }));
        knownApps.add(new MarketApp(NativeBridge.decode(new byte[]{}, new byte[]{}), NativeBridge.decode(new byte[]{}, new byte[]{}), new Predicate<String>() {
            @Override
            public boolean test(String s) {
                return s.endsWith(NativeBridge.decode(new byte[]{}, new byte[]{}));
            }

        }));
        knownApps.add(new MarketApp(NativeBridge.decode(new byte[]{}, new byte[]{}), NativeBridge.decode(new byte[]{}, new byte[]{}), new Predicate<String>() {
            @Override
            public boolean test(String s) {
                return s.endsWith(NativeBridge.decode(new byte[]{}, new byte[]{}));
            }

        }));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back presses and outside touches do not close the dialog, so only button handlers
        // dismiss it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    /**
     * 构造内容视图
     *
     * @return 当前对象
     */
    public RatingDialog build() {
        // Must be called before show. It inflates the layout and fills the view fields that
        // showIfDue reads afterwards (noteContainer, feedbackButton). It returns this so calls can
        // be chained after the constructor.
        View layout = View.inflate(
                getContext(), ResourceHelper.getLayoutId(getContext(), NativeBridge.decode(new byte[]{}, new byte[]{})), null);
        rateButton = layout.findViewById(ResourceHelper.getViewId(getContext(), NativeBridge.decode(new byte[]{}, new byte[]{})));
        rateButton.setBackground(PrefsStore.getButtonBackground(getContext()));
        noteContainer = layout.findViewById(ResourceHelper.getViewId(getContext(), NativeBridge.decode(new byte[]{}, new byte[]{})));
        feedbackButton = layout.findViewById(ResourceHelper.getViewId(getContext(), NativeBridge.decode(new byte[]{}, new byte[]{})));
        feedbackButton.setBackground(PrefsStore.getButtonBackground(getContext()));

        laterButton = layout.findViewById(ResourceHelper.getViewId(getContext(), NativeBridge.decode(new byte[]{}, new byte[]{})));
        laterButton.setBackground(PrefsStore.getButtonBackground(getContext()));

        noteText = layout.findViewById(ResourceHelper.getViewId(getContext(), NativeBridge.decode(new byte[]{}, new byte[]{})));
        // The note is a format string filled with the app's display name.
        noteText.setText(String.format(NativeBridge.decode(new byte[]{}, new byte[]{}), DeviceInfoUtils.getAppName(getContext())));


        // Opens the store first, then dismisses this dialog whether or not the launch succeeded.
        View.OnClickListener rateClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openMarket(RatingDialog.this);
                dismiss();
            }
        };
        rateButton.setOnClickListener(rateClickListener);

        View.OnClickListener laterClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
        laterButton.setOnClickListener(laterClickListener);

        // Any listener on feedbackButton is set later, by showIfDue; build itself leaves that
        // button without one.
        setContentView(layout);
        return this;
    }

    /**
     * 确认是否显示评分框
     *
     * @param context         上下文对象
     * @param applicationInfo 应用信息
     */
    public static void showIfDue(final Context context, final JSONObject applicationInfo) {
        // Reads config and saved state, then returns early unless every gate passes. Required keys
        // read with getJSONObject or getString throw JSONException when missing, which is caught
        // at the end, so no dialog appears.
        try {
            JSONObject config = ReferResolver.extraConfig
                    .getJSONObject(NativeBridge.decode(new byte[]{}, new byte[]{}));
            long appInstallTime = applicationInfo.optLong(NativeBridge.decode(new byte[]{}, new byte[]{}));
            long installTimeLimit = config.optLong(NativeBridge.decode(new byte[]{}, new byte[]{}));
            final String note = config.getString(NativeBridge.decode(new byte[]{}, new byte[]{}));
            final String wrapped = wrapLink(note);

            // 配置中没有指定市场时为空
            MarketApp target = null;
            try {
                JSONObject marketAppObj = config.getJSONObject(NativeBridge.decode(new byte[]{}, new byte[]{}));
                // The market object is optional. If it or its first key is absent, the
                // JSONException is swallowed and target stays null, so openMarket falls back to
                // package matching.
                target = new MarketApp(marketAppObj.getString(NativeBridge.decode(new byte[]{}, new byte[]{})), marketAppObj.optString(NativeBridge.decode(new byte[]{}, new byte[]{})), marketAppObj.optString(NativeBridge.decode(new byte[]{}, new byte[]{})), null);
            } catch (JSONException ignored) {
            }
            // AtomicInteger works here as a mutable holder that the anonymous Runnable can
            // increment.
            final AtomicInteger showTimeCount = new AtomicInteger(PrefsStore.getInt(context, NativeBridge.decode(new byte[]{}, new byte[]{}), 0));
            final long finalAppInstallTime = appInstallTime;
            // The prompt continues only when the stored install time differs from the current one.
            // It also stops if appInstallTime is below installTimeLimit: with a time of 100 and a
            // limit of 200, it returns.
            boolean newInstallTime = PrefsStore.getLong(context, NativeBridge.decode(new byte[]{}, new byte[]{}), 0L) != finalAppInstallTime;
            if (!newInstallTime)
                return;
            // 时间不足
            if (appInstallTime < installTimeLimit)
                return;

            boolean hadRated = PrefsStore.getBoolean(context, NativeBridge.decode(new byte[]{}, new byte[]{}), false);
            if (hadRated)
                return;

            // 弹出次数已达上限
            if (showTimeCount.intValue() >= 3)
                return;

            // The default of 0 is the epoch, which is never today, so a first run passes this
            // check.
            boolean shownToday = DateUtils.isToday(PrefsStore.getLong(context, NativeBridge.decode(new byte[]{}, new byte[]{}), 0L));
            if (shownToday)
                return;

            // The prompt is built before the store target is assigned. openMarket reads app only
            // at click time, so the later assignment still takes effect.
            final RatingDialog dialog = new RatingDialog(context).build();
            dialog.app = target;
            // An empty note hides the note area entirely.
            if (!note.isEmpty()) {
                dialog.noteContainer.setVisibility(View.VISIBLE);
            } else {
                dialog.noteContainer.setVisibility(View.GONE);
            }

            View.OnClickListener showText = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new MessageDialog2(context)
                            .build()
                            .setTitleText(NativeBridge.decode(new byte[]{}, new byte[]{}))
                            .setMessage(wrapped)
                            .setMessageGravity(Gravity.CENTER)
                            .setButtonText(NativeBridge.decode(new byte[]{}, new byte[]{}))
                            .setListener(new MessageDialog2.ButtonListener() {
                                @Override
                                public void onButtonClick(MessageDialog2 dialog) {
                                    dialog.dismiss();
                                }

                            }).show();
                }

            };
            // The feedback button gets the note-display listener wrapped together with the dialog.
            dialog.feedbackButton.setOnClickListener(new DismissingClickListener(dialog, showText));
            // Saves the install time, the current timestamp and the incremented show count. This
            // feeds the gates above on the next call.
            Runnable onShow = new Runnable() {
                @Override
                public void run() {
                    PrefsStore.putLong(context, NativeBridge.decode(new byte[]{}, new byte[]{}), finalAppInstallTime);
                    showTimeCount.incrementAndGet();
                    PrefsStore.putLong(context, NativeBridge.decode(new byte[]{}, new byte[]{}), System.currentTimeMillis());
                    PrefsStore.putInt(context, NativeBridge.decode(new byte[]{}, new byte[]{}), showTimeCount.intValue());
                }
            };
            // show is called before onShow, so state is recorded only after show returns without
            // throwing.
            dialog.show();
            onShow.run();
        } catch (NullPointerException | JSONException e) {
            // NullPointerException also covers a null extraConfig or a null applicationInfo. In
            // every caught case the prompt is skipped.
            e.printStackTrace();
        }
    }

    /**
     * Wraps the note text between a fixed prefix and suffix for display in the message dialog. The
     * 128 is only an initial capacity hint.
     */
    private static String wrapLink(String text) {
        final StringBuilder sb = new StringBuilder(128);
        sb.append(NativeBridge.decode(new byte[]{}, new byte[]{}))
                .append(text)
                .append(NativeBridge.decode(new byte[]{}, new byte[]{}));
        return sb.toString();
    }

    /**
     * A single-method test used by MarketApp to decide whether an entry applies to a package name.
     */
    public interface Predicate<T> {
        boolean test(T value);
    }

    /**
     * Store descriptor holding a display package name, an optional store package for the intent,
     * an optional explicit URL and an optional matcher.
     */
    public static class MarketApp {
        private final String packageName;
        private final Predicate<String> matcher;
        private final String storePackage;
        private String marketUrl;

        /**
         * Delegates with a null matcher, so instances built this way never match in knownApps
         * scans. They are used only when assigned directly to a dialog.
         */
        public MarketApp(String packageName, String storePackage, String marketUrl, Predicate<String> matcher) {
            this(packageName, storePackage, null);
            this.marketUrl = marketUrl;
        }

        public MarketApp(String packageName, String storePackage, Predicate<String> matcher) {
            this.packageName = packageName;
            this.storePackage = storePackage;
            this.matcher = matcher;
        }

        public String getStorePackage() {
            return storePackage;
        }

        public String getPackageName() {
            return packageName;
        }

        /**
         * Returns false when there is no matcher.
         */
        public boolean matches(final String packageName) {
            if (matcher != null) {
                return matcher.test(packageName);
            } else {
                return false;
            }
        }

        /**
         * Null for entries made with the three-argument constructor. openMarket's isEmpty check
         * treats null like an empty URL and builds the URI from the package name.
         */
        public String getMarketUrl() {
            return marketUrl;
        }
    }
}
