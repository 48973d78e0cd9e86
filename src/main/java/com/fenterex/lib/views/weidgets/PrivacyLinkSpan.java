/*
 * Clickable text span that passes its URL to PrivacyPolicyDialog.showLinkDialog when tapped.
 */
package com.fenterex.lib.views.weidgets;

import android.support.annotation.NonNull;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

class PrivacyLinkSpan extends ClickableSpan {
    final PrivacyPolicyDialog dialog;
    final String url;

    PrivacyLinkSpan(PrivacyPolicyDialog dialog, String url) {
        this.dialog = dialog;
        this.url = url;
    }

    @Override
    public void onClick(@NonNull View widget) {
        PrivacyPolicyDialog.showLinkDialog(dialog, null, url);
    }

    /**
     * super applies the link colour and an underline; only the underline is removed.
     */
    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
    }
}
