/*
 * Clickable span for policy links inside PrivacyPolicyDialog. It is drawn in the link colour
 * without an underline, and a tap asks PrivacyPolicyDialog to open SdkConstants.POLICY_LINK_URL
 * under the span's title. The nested listener forwards page title changes and close requests from
 * a ProgressWebView to the span's dialog.
 */
package com.fenterex.lib.views.weidgets;

import android.support.annotation.NonNull;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.fenterex.SdkConstants;

class PolicyLinkSpan extends ClickableSpan {
    final PrivacyPolicyDialog dialog;
    final String title;

    PolicyLinkSpan(PrivacyPolicyDialog dialog, String title) {
        this.dialog = dialog;
        this.title = title;
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        // super applies the link colour and turns the underline on, so the underline is switched
        // off only after this call.
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
    }

    @Override
    public void onClick(@NonNull View widget) {
        PrivacyPolicyDialog.showLinkDialog(dialog, title, SdkConstants.POLICY_LINK_URL);
    }

    /**
     * Only title and close events act on the dialog; the navigation and load-start callbacks are
     * no-ops.
     */
    static class PolicyLinkSpanListener implements ProgressWebView.VisibilityListener {
        final PolicyLinkSpan span;

        PolicyLinkSpanListener(PolicyLinkSpan span) {
            this.span = span;
        }

        @Override
        public void showNavigation() {
        }

        @Override
        public void hideNavigation() {
        }

        @Override
        public void onPageLoadStart() {
        }

        @Override
        public void onTitleChanged(String title) {
            span.dialog.setTitle(title);
        }

        @Override
        public void onClose() {
            span.dialog.dismiss();
        }
    }
}
