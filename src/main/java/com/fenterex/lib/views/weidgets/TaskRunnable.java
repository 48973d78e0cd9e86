/*
 * Wraps a single call to WebDialog.adjustWindow on the owner given at construction, so that call
 * can be posted and run later as a Runnable. The nested LoadingRowView builds a horizontal row in
 * a RelativeLayout. The row has a label with a leading icon at the start, a small spinning
 * progress indicator right after the label, and an action text aligned to the end. The label and
 * the spinner are tied together by a generated view id.
 */
package com.fenterex.lib.views.weidgets;

import android.content.Context;
import android.graphics.drawable.RotateDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenterex.lib.utils.ResourceHelper;
import com.melviria.NativeBridge;

class TaskRunnable implements Runnable {
    final WebDialog owner;
    TaskRunnable(WebDialog owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        WebDialog.adjustWindow(this.owner);
    }

    class LoadingRowView extends RelativeLayout {

        /**
         * actionText is visible within the package, while labelText stays private to the row.
         */
        TextView actionText;
        private TextView labelText;

        public LoadingRowView(Context context) {
            super(context);
            this.buildLayout();
        }

        private void buildLayout() {

            this.setBackground(ResourceHelper.getDrawable(this.getContext(),
                    NativeBridge.decode(new byte[]{}, new byte[]{})));

            labelText = new TextView(this.getContext());
            RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

            // The margins use start and end rather than left and right, so the row mirrors in
            // right-to-left layouts.
            labelParams.setMarginStart(this.dpToPx(19));

            labelParams.addRule(CENTER_VERTICAL);
            labelText.setLayoutParams(labelParams);

            labelText.setCompoundDrawablesWithIntrinsicBounds(ResourceHelper.getDrawable(this.getContext(), NativeBridge.decode(new byte[]{}, new byte[]{})), null, null, null);

            labelText.setCompoundDrawablePadding(this.dpToPx(10));
            labelText.setGravity(Gravity.CENTER_VERTICAL);
            labelText.setTextColor(ResourceHelper.getColor(this.getContext(), NativeBridge.decode(new byte[]{}, new byte[]{})));

            labelText.setTextSize(13.0F);
            labelText.setIncludeFontPadding(false);

            // The generated id lets the spinner's END_OF rule refer to the label; without an id
            // that rule would have nothing to anchor to.
            int labelId = generateViewId();
            labelText.setId(labelId);
            addView(labelText);

            // The spinner is added only on Lollipop and later; on older versions the row holds
            // just the label and the action text.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ProgressBar spinner = new ProgressBar(this.getContext());
                RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(this.dpToPx(13), this.dpToPx(13));

                progressParams.setMarginStart(this.dpToPx(7));

                progressParams.addRule(END_OF, labelId);
                progressParams.addRule(CENTER_VERTICAL);
                RotateDrawable progressDrawable = new RotateDrawable();
                progressDrawable.setDrawable(ResourceHelper.getDrawable(this.getContext(), NativeBridge.decode(new byte[]{}, new byte[]{})));
                // 10000 is the top of the 0 to 10000 drawable level range, which a RotateDrawable
                // maps to its end angle.
                progressDrawable.setLevel(10000);
                spinner.setIndeterminateDrawable(progressDrawable);

                spinner.setLayoutParams(progressParams);
                spinner.setScrollBarFadeDuration(1000);
                addView(spinner);
            }

            actionText = new TextView(this.getContext());
            // Matching the parent height makes the action text span the full row height, with its
            // text centred in it.
            RelativeLayout.LayoutParams actionParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            actionParams.addRule(ALIGN_PARENT_END);
            actionText.setPadding(this.dpToPx(12), 0, this.dpToPx(12), 0);

            actionText.setTextColor(ResourceHelper.getColor(this.getContext(), NativeBridge.decode(new byte[]{}, new byte[]{})));
            actionText.setText(ResourceHelper.getString(this.getContext(), NativeBridge.decode(new byte[]{}, new byte[]{})));
            actionText.setLayoutParams(actionParams);
            actionText.setGravity(Gravity.CENTER);

            actionText.setTextSize(13.0F);
            actionText.setIncludeFontPadding(false);
            addView(actionText);
        }

        /**
         * applyDimension multiplies by the display density and the cast truncates, so 13 dp at
         * density 1.5 gives 19.5, which becomes 19 px.
         */
        int dpToPx(int dp) {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, this.getContext().getResources().getDisplayMetrics());
        }
    }
}
