/*
 * Span for the first link in AgreementDialog's message. A tap forwards to the dialog's callback as
 * onLinkClick(0), and the text is drawn in a colour looked up by name.
 */
package com.fenterex.lib.views.weidgets;

import android.support.annotation.NonNull;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.fenterex.lib.utils.ResourceHelper;
import com.melviria.NativeBridge;

class DialogLinkSpan extends ClickableSpan {
    final AgreementDialog dialog;

    DialogLinkSpan(AgreementDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(@NonNull View widget) {
        dialog.callback.onLinkClick(0);
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        // super is not called, so the default link colour and underline are never applied. Only
        // this colour is set, and bgColor 0 removes any span background.
        ds.setColor(ResourceHelper.getColor(dialog.getContext(),
                NativeBridge.decrypt(new byte[]{},
                        new byte[]{})));
        ds.bgColor = 0;
    }
}
