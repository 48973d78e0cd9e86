package com.fenterex.lib.views.activitys;

import com.fenterex.lib.utils.JsBridge;

/** The page's controller for NoticeActivity: an activity is already shown and has no cancelable mode. */
class ActivityCallback implements JsBridge.ContentController {
    final NoticeActivity activity;

    ActivityCallback(NoticeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void dismiss() {
        activity.finish();
    }

    @Override
    public void show() {
    }

    @Override
    public void setCancelable2(int flag) {
    }
}
