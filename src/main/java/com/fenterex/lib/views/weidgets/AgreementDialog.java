/*
 * Builds an agreement prompt entirely in code: a message with two tappable link spans, a hairline,
 * and two buttons split by a short vertical divider. The caller passes an AgreementDialogCallback
 * to the constructor. The two buttons dismiss the dialog and then call onCancel or onConfirm. The
 * spans in the message reach the same callback through the dialog's package-visible callback
 * field. The style, colours, drawables and strings are all looked up by name through
 * ResourceHelper, and each name comes from NativeBridge.decrypt.
 */
package com.fenterex.lib.views.weidgets;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenterex.PrefsStore;
import com.fenterex.lib.utils.ResourceHelper;
import com.melviria.NativeBridge;

public class AgreementDialog extends Dialog {
    /**
     * Package-visible so that link spans built in onCreate, such as DialogLinkSpan, can call it.
     * Every button and link tap dereferences it, so a null callback fails only when something is
     * tapped.
     */
    final AgreementDialogCallback callback;

    public AgreementDialog(Context context, AgreementDialogCallback callback) {
        // The theme id is resolved before super runs, because Dialog applies its theme in the
        // constructor.
        super(context, ResourceHelper.getStyleId(context, NativeBridge.decrypt(new byte[]{},
                new byte[]{})));
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taps outside the window are ignored, so the buttons below are the touch paths that
        // report a choice to the callback.
        setCanceledOnTouchOutside(false);

        RelativeLayout rootView = new RelativeLayout(getContext());
        rootView.setBackground(ResourceHelper.getDrawable(getContext(), NativeBridge.decrypt(new byte[]{}, new byte[]{})));

        View buttonDivider = new View(getContext());
        // The vertical divider gets a generated id because the other children are placed relative
        // to it: the hairline goes above it, and the buttons align to its top and sit at its start
        // and end.
        int hvDivId = View.generateViewId();
        buttonDivider.setId(hvDivId);
        buttonDivider.setBackgroundColor(ResourceHelper.getColor(getContext(), NativeBridge.decrypt(new byte[]{}, new byte[]{})));
        // The divider is 0.67dp wide and 38dp tall, centred at the bottom. Its height sets the
        // height of the button row, and its position splits that row into two halves.
        RelativeLayout.LayoutParams buttonDividerParams = new RelativeLayout.LayoutParams(
                PrefsStore.dpToPx(getContext(), 0.67f), PrefsStore.dpToPx(getContext(), 38));
        buttonDividerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        buttonDividerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rootView.addView(buttonDivider, buttonDividerParams);

        View textDivider = new View(getContext());
        textDivider.setBackgroundColor(ResourceHelper.getColor(getContext(), NativeBridge.decrypt(new byte[]{}, new byte[]{})));
        RelativeLayout.LayoutParams textDividerParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, PrefsStore.dpToPx(getContext(), 0.67f));
        // ABOVE the vertical divider puts this full-width hairline directly on top of the button
        // row.
        textDividerParams.addRule(RelativeLayout.ABOVE, hvDivId);
        rootView.addView(textDivider, textDividerParams);

        TextView shutDownText = new TextView(getContext());
        // setText(int) treats the looked-up id as a string resource id.
        shutDownText.setText(ResourceHelper.getStringId(getContext(), NativeBridge.decrypt(new byte[]{}, new byte[]{})));
        shutDownText.setTextColor(ResourceHelper.getColor(getContext(), NativeBridge.decrypt(new byte[]{}, new byte[]{})));
        shutDownText.setTextSize(14);
        shutDownText.setBackground(PrefsStore.getButtonBackground(getContext()));
        shutDownText.setGravity(Gravity.CENTER);
        shutDownText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before onCancel runs, so the callback runs with the
                // dialog already closing.
                dismiss();
                callback.onCancel();
            }
        });
        RelativeLayout.LayoutParams shutDownParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // ALIGN_TOP together with ALIGN_PARENT_BOTTOM stretches the button over the divider's 38dp
        // band. START_OF limits the MATCH_PARENT width to the half before the divider.
        shutDownParams.addRule(RelativeLayout.ALIGN_TOP, hvDivId);
        shutDownParams.addRule(RelativeLayout.START_OF, hvDivId);
        shutDownParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rootView.addView(shutDownText, shutDownParams);


        TextView playText = new TextView(getContext());
        playText.setText(ResourceHelper.getStringId(getContext(), NativeBridge.decrypt(new byte[]{}, new byte[]{})));
        playText.setTextColor(ResourceHelper.getColor(getContext(), NativeBridge.decrypt(new byte[]{}, new byte[]{})));
        playText.setTextSize(14);
        playText.setBackground(PrefsStore.getButtonBackground(getContext()));
        playText.setGravity(Gravity.CENTER);
        playText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                callback.onConfirm();
            }
        });
        RelativeLayout.LayoutParams playTextParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        playTextParams.addRule(RelativeLayout.ALIGN_TOP, hvDivId);
        // This mirrors the cancel button, using END_OF to fill the half after the divider.
        playTextParams.addRule(RelativeLayout.END_OF, hvDivId);
        playTextParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rootView.addView(playText, playTextParams);

        TextView dialogText = new TextView(getContext());
        // The whole message is loaded first. Each link text is then found inside it with indexOf,
        // and its span covers exactly that substring.
        String title = dialogText.getResources().getString(
                ResourceHelper.getStringId(dialogText.getContext(), NativeBridge.decrypt(new byte[]{}, new byte[]{})));
        SpannableString spannableTitle = new SpannableString(title);
        String privacyLink = dialogText.getResources().getString(
                ResourceHelper.getStringId(dialogText.getContext(), NativeBridge.decrypt(new byte[]{}, new byte[]{})));
        // Each link text must appear verbatim in the message. Only its first occurrence is linked.
        // A missing text makes indexOf return -1, and setSpan rejects the negative range by
        // throwing.
        int start = title.indexOf(privacyLink);
        spannableTitle.setSpan(new DialogLinkSpan(this), start, start +
                privacyLink.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        String webPageLink = dialogText.getResources().getString(
                ResourceHelper.getStringId(dialogText.getContext(), NativeBridge.decrypt(new byte[]{}, new byte[]{})));
        start = title.indexOf(webPageLink);
        spannableTitle.setSpan(new ClickableLinkSpan(this), start, start +
                webPageLink.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        dialogText.setText(spannableTitle);
        // LinkMovementMethod routes taps on the spans to their onClick. Without it the spans would
        // draw but not respond.
        dialogText.setMovementMethod(LinkMovementMethod.getInstance());
        dialogText.setHighlightColor(Color.TRANSPARENT);
        // 设置透明背景色，否则点击事件后会有背景颜色
        dialogText.setTextSize(16);
        dialogText.setTextColor(ResourceHelper.getColor(getContext(), NativeBridge.decrypt(new byte[]{}, new byte[]{})));
        dialogText.setGravity(Gravity.CENTER);

        // The message view has no placement rule, so its 96dp box sits at the top of the
        // RelativeLayout, above the bottom-aligned divider.
        RelativeLayout.LayoutParams dialogTextParams = new RelativeLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT,
                PrefsStore.dpToPx(getContext(), 96));
        rootView.addView(dialogText, dialogTextParams);
        setContentView(rootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The window is 292dp by 136dp. The content needs 96 + 0.67 + 38 = 134.67dp, which leaves
        // about 1.3dp to spare.
        if (getWindow() != null) {
            int width = PrefsStore.dpToPx(getContext(), 292);
            int height = PrefsStore.dpToPx(getContext(), 136);
            getWindow().setLayout(width, height);
        }
    }

    /**
     * onConfirm and onCancel come from the two buttons, and onLinkClick comes from the message
     * spans. DialogLinkSpan passes 0 as which.
     */
    public interface AgreementDialogCallback {
        void onConfirm();
        void onCancel();
        void onLinkClick(int which);
    }
}
