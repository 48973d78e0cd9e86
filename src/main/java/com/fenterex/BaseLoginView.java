package com.fenterex;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.fenterex.lib.utils.ResourceHelper;

/**
 * A page of the login screen: inflates its layout into itself, finds its views, then binds its listeners.
 */
public abstract class BaseLoginView extends FrameLayout {
    protected Context mContext;

    public BaseLoginView(Context context, String layoutName) {
        super(context);
        this.mContext = context;
        LayoutInflater.from(context).inflate(ResourceHelper.getLayoutId(context, layoutName), this);
        initViews(context);
        bindListeners();
    }

    public abstract void initViews(Context context);

    public abstract void bindListeners();
}
