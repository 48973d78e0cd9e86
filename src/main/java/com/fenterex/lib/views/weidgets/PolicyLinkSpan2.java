/*
 * Span for PrivacyPolicyDialog text. A tap calls PrivacyPolicyDialog.showLinkDialog with the
 * dialog, the title stored at construction and ResourceConfig.pathO. The span keeps the link
 * colour but drops the underline.
 */
package com.fenterex.lib.views.weidgets;

import android.support.annotation.NonNull;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.fenterex.ResourceConfig;

class PolicyLinkSpan2 extends ClickableSpan {
    final PrivacyPolicyDialog dialog;
    final String title;

    PolicyLinkSpan2(PrivacyPolicyDialog dialog, String title) {
        this.dialog = dialog;
        this.title = title;
    }

    @Override
    public void onClick(@NonNull View widget) {
        PrivacyPolicyDialog.showLinkDialog(dialog, title, ResourceConfig.pathO);
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        // super applies the link colour and turns the underline on, so the underline must be
        // switched off after this call.
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
    }
}
