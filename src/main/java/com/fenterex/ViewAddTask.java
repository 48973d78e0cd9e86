/*
 * Runnable that puts the floating icon view into the window, reading its WindowManager from the
 * owning FloatWindowManager at run time. It updates the layout of a view that is already attached
 * and adds one that is not. Any failure is printed and swallowed.
 */
package com.fenterex;

import android.view.WindowManager;

import com.fenterex.lib.views.weidgets.EdgeSnapLayout;

/** Adds the float icon to the window, or updates it when it is there already. */
class ViewAddTask implements Runnable {
    private final FloatWindowManager owner;
    private final EdgeSnapLayout view;
    private final WindowManager.LayoutParams params;

    ViewAddTask(FloatWindowManager owner, EdgeSnapLayout view, WindowManager.LayoutParams params) {
        this.owner = owner;
        this.view = view;
        this.params = params;
    }

    @Override
    public void run() {
        WindowManager windowManager = owner.windowManager;
        // The manager may not be set yet or may already be released, so the task then does
        // nothing.
        if (windowManager == null) {
            return;
        }
        try {
            // WindowManager.addView throws when the view is already attached, so an attached view
            // only has its LayoutParams reapplied.
            if (FloatWindowManager.isViewAttached(view)) {
                windowManager.updateViewLayout(view, params);
            } else {
                windowManager.addView(view, params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
