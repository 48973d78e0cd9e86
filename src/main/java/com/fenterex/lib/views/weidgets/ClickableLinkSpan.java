/*
 * Turns a span of text into a link whose taps go to the owning AgreementDialog's callback. The
 * link is drawn in a colour looked up from resources, on a transparent background.
 */
package com.fenterex.lib.views.weidgets;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.melviria.NativeBridge;
import com.fenterex.lib.utils.ResourceHelper;

class ClickableLinkSpan extends ClickableSpan {
    final AgreementDialog owner;

    ClickableLinkSpan(AgreementDialog agreementDialog) {
        owner = agreementDialog;
    }

    @Override
    public void onClick(@NonNull View widget) {
        // The fixed value 1 is reported on every tap of this span.
        owner.callback.onLinkClick(1);
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        ds.setColor(ResourceHelper.getColor(owner.getContext(), NativeBridge.readString(new byte[]{}, new byte[]{})));
        ds.bgColor = Color.TRANSPARENT;
    }


}
