/*
 * Passes ProgressWebView events to the owning FloatMenuActivity. The show and hide events toggle
 * the overlay, a page-load start sets webNavigated, and title changes go to the title view. The
 * close event does nothing.
 */
package com.fenterex.lib.moudle.login.view.popview;

import android.view.View;

import com.fenterex.lib.views.weidgets.ProgressWebView;

class FloatWebListener implements ProgressWebView.VisibilityListener {
    final FloatMenuActivity activity;

    FloatWebListener(FloatMenuActivity activity) {
        this.activity = activity;
    }

    @Override
    public void showNavigation() {
        activity.overlayView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideNavigation() {
        activity.overlayView.setVisibility(View.GONE);
    }

    @Override
    public void onPageLoadStart() {
        activity.webNavigated = true;
    }

    @Override
    public void onTitleChanged(String title) {
        FloatMenuActivity.setTitleText(activity, title);
    }

    @Override
    public void onClose() {

    }
}
