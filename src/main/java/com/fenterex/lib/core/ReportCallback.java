/*
 * Turns the outcome of a lookup into message 2 on the core's handler, whether it succeeded or
 * failed; on success the result string is first handed to ActionLogImp.setOaid.
 */
package com.fenterex.lib.core;

import android.support.annotation.NonNull;

import com.fenterex.ResultCallback;
import com.fenterex.lib.ad.tracking.ActionLogImp;

class ReportCallback implements ResultCallback {
    final GameCore core;

    ReportCallback(GameCore core) {this.core = core;}

    @Override
    public void onError(@NonNull Exception e) {
        core.handler.sendEmptyMessage(2);
    }

    @Override
    public void onSuccess(@NonNull String result) {
        core.getAppContext();
        ActionLogImp.setOaid(result);
        core.handler.sendEmptyMessage(2);
    }
}
