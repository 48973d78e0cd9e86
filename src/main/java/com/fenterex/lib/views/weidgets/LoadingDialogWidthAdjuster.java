/*
 * Sets a LoadingDialog window's width to a share of the display width, 75% in portrait and 46%
 * otherwise, leaving the height as it is.
 */
package com.fenterex.lib.views.weidgets;

import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.WindowManager;

final class LoadingDialogWidthAdjuster implements Runnable {
    final LoadingDialog target;

    LoadingDialogWidthAdjuster(LoadingDialog target) {
        this.target = target;
    }

    public void run() {
        DisplayMetrics dm;
        WindowManager.LayoutParams l;
        final double w = target.getContext().getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_PORTRAIT ? 0.75 : 0.46;
        dm = new DisplayMetrics();
        target.getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        l = target.getWindow().getAttributes();
        // For example, a 1080px-wide portrait display gives 810px. A 2340px landscape display
        // gives (int) 1076.4 = 1076px.
        l.width = (int) (dm.widthPixels * w);
        target.getWindow().setAttributes(l);
    }
}
