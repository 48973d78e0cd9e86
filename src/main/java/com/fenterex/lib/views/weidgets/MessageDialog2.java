/*
 * Builds a single-button message dialog in code: a bold centred title, a message area and a
 * full-width button on a white rounded card. Callers set the title, message, button text and
 * listener through chained setters, then call build() to assemble the views, which reads the
 * stored texts at that moment. The setters also write to the live views, so calls made after
 * build() still take effect. The window width is set once the layout is attached: 75% of the
 * screen in portrait and 46% otherwise.
 */
package com.fenterex.lib.views.weidgets;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melviria.NativeBridge;
import com.fenterex.PrefsStore;
import com.fenterex.lib.utils.ResourceHelper;

public class MessageDialog2 extends Dialog implements View.OnClickListener {
    /**
     * Title and button texts start as resource-derived defaults; the message starts empty until
     * setMessage is called.
     */
    private String titleText = NativeBridge.readString(new byte[]{}, new byte[]{});
    private String messageText = "";
    private String buttonText = NativeBridge.readString(new byte[]{}, new byte[]{});
    private final TextView titleView;
    private final TextView messageView;
    private final Button buttonView;

    public interface ButtonListener {
        void onButtonClick(MessageDialog2 dialog);
    }


    private ButtonListener listener;
    private LinearLayout container;

    public MessageDialog2(@NonNull Context context) {
        super(context, ResourceHelper.getStyleId(context, NativeBridge.readString(new byte[]{}, new byte[]{})));
        titleView = new TextView(getContext());
        messageView = new TextView(getContext());
        buttonView = new Button(getContext());
    }

    @Override
    public void onClick(View v) {
        // The button is the only view wired to this listener, and the dialog does not dismiss
        // itself here, so the listener must call dismiss if the dialog should close.
        if (v == buttonView) {
            if (listener != null) {
                listener.onButtonClick(this);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back and outside taps are both disabled, so closing depends on the button listener or
        // the caller.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // A transparent window background lets the rounded white corners of the container show in
        // place of the theme's frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }


    public MessageDialog2 build() {
        container = new LinearLayout(getContext());
        container.setOrientation(LinearLayout.VERTICAL);

        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius((int) dpToPx(6));
        gradientDrawable.setColor(Color.WHITE);
        container.setBackground(gradientDrawable);


        container.setOrientation(LinearLayout.VERTICAL);
        // The feature request comes before setContentView because the window rejects feature
        // requests once content has been added.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(container, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        int marginTop = (int) dpToPx(32);

        //标题
        titleView.setTextSize(16);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(Color.parseColor(NativeBridge.readString(new byte[]{}, new byte[]{})));
        titleView.setText(titleText);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, marginTop, 0, 0);
        container.addView(titleView, lp);
        //提示消息
        int paddingTop = (int) dpToPx(28);
        int paddingBottom = (int) dpToPx(18);
        int paddingAll = (int) dpToPx(10);

        int messagePadding = (int) dpToPx(16);
        int space = (int) dpToPx(5);

        // Bottom padding is doubled: 16 dp on three sides and 32 dp below, which at density 3.0
        // gives 48 px and 96 px.
        messageView.setPadding(messagePadding, messagePadding, messagePadding, messagePadding + messagePadding);
        messageView.setTextColor(Color.parseColor(NativeBridge.readString(new byte[]{}, new byte[]{})));
        messageView.setTextSize(14);
        messageView.setText(messageText);
        // Weight 1 lets the message take any height left in the vertical layout above the divider
        // and the button.
        LinearLayout.LayoutParams contentLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        container.addView(messageView, contentLp);

        View horizontalLine = new View(getContext());
        horizontalLine.setBackgroundColor(Color.LTGRAY);
        // The height of 1 is in raw pixels, so the divider stays one pixel thick at every density.
        horizontalLine.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
        container.addView(horizontalLine);
//        底部按鈕
        int buttonY = (int) dpToPx(12);
        buttonView.setGravity(Gravity.CENTER);
        buttonView.setTextColor(Color.parseColor(NativeBridge.readString(new byte[]{}, new byte[]{})));
        buttonView.setTextSize(15);
        buttonView.setText(buttonText);
        buttonView.setPadding(0, buttonY, 0, buttonY);
        buttonView.setBackground(PrefsStore.getButtonBackground(getContext()));
        LinearLayout.LayoutParams buttonLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonLp.gravity = Gravity.CENTER;
        container.addView(buttonView, buttonLp);
        buttonView.setOnClickListener(this);
        // Posting defers the width change until the container is attached and the main thread runs
        // the queued task.
        container.post(new Runnable() {
            @Override
            public void run() {
                MessageDialog2 dialog = MessageDialog2.this;
                double percent = 0.46;
                // 检测转屏
                if (dialog.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) { // 竖屏
                    // Orientation is read when the posted task runs. For example, a 1080 px wide
                    // portrait screen gives 1080 × 0.75 = 810 px, while a 2340 px landscape width
                    // gives (int)(2340 × 0.46) = 1076 px.
                    percent = 0.75;
                }
                DisplayMetrics dm = new DisplayMetrics();
                WindowManager windowManager = dialog.getWindow().getWindowManager();
                windowManager.getDefaultDisplay().getMetrics(dm);
                WindowManager.LayoutParams attr = dialog.getWindow().getAttributes();
                // Only the width changes; the height stays as the window's layout params already
                // had it.
                attr.width = (int) (dm.widthPixels * percent);
                dialog.getWindow().setAttributes(attr);
            }
        });
        return this;
    }

    private float dpToPx(float dp) {
        // Converts with the context's current display density, so the same dp value gives more
        // pixels on denser screens.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getContext().getResources().getDisplayMetrics());
    }

    public MessageDialog2 setMessage(String messageText) {
        this.messageText = messageText;
        if (messageView != null) {
            messageView.setText(messageText);
        }
        return this;
    }


    //    设置内容的对齐方式
    public MessageDialog2 setMessageGravity(int messageGravity) {
        // Gravity goes straight to the view and build() does not reset it, so it can be set before
        // or after build().
        messageView.setGravity(messageGravity);
        return this;
    }

    public MessageDialog2 setListener(ButtonListener listener) {
        this.listener = listener;
        return this;
    }

    public MessageDialog2 setButtonText(String buttonText) {
        this.buttonText = buttonText;
        if (buttonView != null) {
            buttonView.setText(buttonText);
        }
        return this;
    }

    public MessageDialog2 setTitleText(String titleText) {
        this.titleText = titleText;
        if (titleView != null) {
            titleView.setText(titleText);
        }
        return this;
    }
}
