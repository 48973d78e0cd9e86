package cn.belrorel.dialog.loading;

import android.content.Context;
import android.widget.ProgressBar;

/**
 * The launcher's loading view: a spinning indeterminate progress view.
 */
public class LoadingView extends ProgressBar {

    public LoadingView(Context context) {
        super(context);
        setIndeterminate(true);
    }
}
