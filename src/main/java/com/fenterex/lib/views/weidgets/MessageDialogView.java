/*
 * Builds a dialog-style card that is centred inside a frame filling its parent, with a title line,
 * a confirm button and an optional action button below it. The constructor builds the layout at
 * once, so every field except actionButton is set before any setter can run. The setters fill in
 * text and click handling and return this, so calls can be chained. The action button is created
 * only when a listener is first given and is removed again when a null listener is passed.
 */
package com.fenterex.lib.views.weidgets;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenterex.PrefsStore;
import com.fenterex.lib.utils.ResourceHelper;
import com.melviria.NativeBridge;

public class MessageDialogView extends FrameLayout {

    private LinearLayout container;
    private TextView titleText;
    private TextView confirmButton;
    private TextView actionButton;

    public MessageDialogView(Context context) {
        super(context);
        buildLayout();
    }

    private void buildLayout() {
        // Filling the parent is what lets the Gravity.CENTER in the card's layout params centre
        // the card in the whole available area.
        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        this.container = new LinearLayout(this.getContext());
        container.setBackgroundResource(ResourceHelper.getDrawableId(this.getContext(), NativeBridge.decode(new byte[]{}, new byte[]{})));
        this.container.setOrientation(LinearLayout.VERTICAL);
        container.setGravity(Gravity.CENTER);

        // One 12-dp value, converted by PrefsStore.dpToPx, is used as padding on all four sides of
        // the card.
        int paddingValue = PrefsStore.dpToPx(this.getContext(), 12.0F);
        this.container.setPadding(paddingValue, paddingValue, paddingValue, paddingValue);

        // The minimum height keeps the card at 180 dp even while the title and button text are
        // empty.
        this.container.setMinimumHeight(PrefsStore.dpToPx(this.getContext(), 180.0F));

        // The card has a fixed width of 280 dp and its height follows its content.
        LayoutParams containerParams = new LayoutParams(PrefsStore.dpToPx(this.getContext(), 280.0F), LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        this.addView(this.container, containerParams);

        this.titleText = new TextView(this.getContext());
        this.titleText.setGravity(Gravity.CENTER);
        this.titleText.setTextColor(ResourceHelper.getColor(this.getContext(), NativeBridge.decode(new byte[]{}, new byte[]{})));
        int shadowRadius = PrefsStore.dpToPx(this.getContext(), 6.0F);
        // The shadow offset is half the radius on both axes, so a radius of 9 px gives an offset
        // of 4.5 px; dividing by 2.0F keeps the fraction.
        this.titleText.setShadowLayer(shadowRadius, shadowRadius / 2.0F, shadowRadius / 2.0F, Color.WHITE);
        this.container.addView(this.titleText);

        this.confirmButton = new TextView(this.getContext());
        this.confirmButton.setIncludeFontPadding(false);
        this.confirmButton.setTextColor(ResourceHelper.getColor(this.getContext(), NativeBridge.decode(new byte[]{}, new byte[]{})));
        confirmButton.setBackground(PrefsStore.getButtonBackground(this.getContext()));

        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int buttonPadding = PrefsStore.dpToPx(this.getContext(), 12.0F);
        // Only the confirm button gets a top margin, which separates it from the title; the action
        // button added later has no margin and sits directly under it.
        buttonParams.topMargin = buttonPadding;
        this.confirmButton.setPadding(buttonPadding, buttonPadding, buttonPadding, buttonPadding);
        this.container.addView(this.confirmButton, buttonParams);
    }

    /**
     * A non-null listener creates the button only on the first call and places it last, after the
     * confirm button; later calls reuse it and only replace the listener. A null listener removes
     * the button only if it is attached, and a detached button stays in the field.
     */
    public MessageDialogView setActionButton(View.OnClickListener clickListener) {
        if (clickListener != null) {
            if (this.actionButton == null) {
                this.actionButton = new TextView(this.getContext());
                this.actionButton.setIncludeFontPadding(false);
                this.actionButton.setText(ResourceHelper.getStringId(this.getContext(), NativeBridge.decode(new byte[]{}, new byte[]{})));
                this.actionButton.setTextColor(ResourceHelper.getColor(this.getContext(), NativeBridge.decode(new byte[]{}, new byte[]{})));
                this.actionButton.setBackground(PrefsStore.getButtonBackground(this.getContext()));
                int buttonPadding = PrefsStore.dpToPx(this.getContext(), 12.0F);
                this.actionButton.setPadding(buttonPadding, buttonPadding, buttonPadding, buttonPadding);
                this.container.addView(this.actionButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }

            this.actionButton.setOnClickListener(clickListener);
        } else if (this.actionButton != null && this.actionButton.getParent() != null) {
            this.container.removeView(this.actionButton);
            this.actionButton = null;
        }

        return this;
    }

    public MessageDialogView setTitle(String title) {
        this.titleText.setText(title);
        return this;
    }

    /**
     * Each call replaces both the button text and its listener.
     */
    public MessageDialogView setConfirmButton(String buttonText, View.OnClickListener clickListener) {
        this.confirmButton.setText(buttonText);
        this.confirmButton.setOnClickListener(clickListener);
        return this;
    }
}
