/*
 * Two-button confirmation dialog whose theme, layout and view IDs are looked up by name through
 * ResourceHelper, with names from NativeBridge.decode. The button views exist only after onCreate,
 * which Dialog runs on the first show. Cancel simply dismisses, and the caller supplies the
 * confirm action.
 */
package com.fenterex.lib.views.weidgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenterex.PrefsStore;
import com.fenterex.lib.utils.ResourceHelper;
import com.melviria.NativeBridge;

public class MessageDialog extends Dialog {
    private TextView confirmButton;

    public MessageDialog(Context context) {
        super(context, ResourceHelper.getStyleId(context, NativeBridge.decode(new byte[]{}, new byte[]{})));
    }

    /**
     * Both buttons take their background from PrefsStore, and the window is sized to 292 by 136 dp
     * after the content is set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View contentView = View.inflate(getContext(), ResourceHelper.getLayoutId(getContext(), NativeBridge.decode(new byte[]{}, new byte[]{})), null);
        confirmButton = contentView.findViewById(ResourceHelper.getViewId(getContext(), NativeBridge.decode(new byte[]{}, new byte[]{})));
        confirmButton.setBackground(PrefsStore.getButtonBackground(getContext()));
        TextView cancelButton = contentView.findViewById(ResourceHelper.getViewId(getContext(), NativeBridge.decode(new byte[]{}, new byte[]{})));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageDialog.this.dismiss();
            }
        });
        cancelButton.setBackground(PrefsStore.getButtonBackground(getContext()));
        setContentView(contentView);
        if (getWindow() != null) {
            getWindow().setLayout(PrefsStore.dpToPx(getContext(), 292.0f), PrefsStore.dpToPx(getContext(), 136.0f));
        }
    }

    /**
     * Order matters: show creates the views on first use, so calling setOnClickListener first
     * would find confirmButton null. Each call shows the dialog and replaces the confirm listener.
     */
    public void setButtonClickListener(View.OnClickListener listener) {
        show();
        confirmButton.setOnClickListener(listener);
    }
}
