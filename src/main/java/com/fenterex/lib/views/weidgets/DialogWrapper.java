/*
 * Wraps a WebDialog so it can be driven through JsBridge.ContentController, forwarding show and
 * dismiss to it. Before forwarding a dismiss, it may store a boolean preference and switch on
 * ReferResolver logging, depending on two flags held by the wrapped dialog.
 */
package com.fenterex.lib.views.weidgets;

import com.fenterex.PrefsStore;
import com.fenterex.ResourceConfig;
import com.fenterex.lib.CoreData;
import com.fenterex.lib.model.ReferResolver;
import com.fenterex.lib.utils.JsBridge;

class DialogWrapper implements JsBridge.ContentController {
    final WebDialog wrapped;

    DialogWrapper(WebDialog dialog) {
        this.wrapped = dialog;
    }

    @Override
    public void dismiss() {
        // The flag is saved only once, on the first qualifying dismiss
        if (this.wrapped.saveOnDismiss && this.wrapped.firstDismiss) {
            this.wrapped.firstDismiss = false;
            PrefsStore.putBoolean(CoreData.getInstance().getContext(), ResourceConfig.DISMISS_FLAG, true);
            ReferResolver.loggingEnabled = true;
        }
        this.wrapped.dismiss();
    }

    @Override
    public void show() {
        this.wrapped.show();
    }

    @Override
    public void setCancelable2(int flag) {
        // A flag of exactly 1 makes the dialog non-cancelable; any other value, including 0,
        // leaves it cancelable.
        this.wrapped.setCancelable(flag != 1);
    }
}
