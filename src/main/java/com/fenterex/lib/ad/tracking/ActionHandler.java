package com.fenterex.lib.ad.tracking;

import android.app.Application;
import android.content.Context;

class ActionHandler {

    /** Decides whether an action (by id) may be reported; ActivationFileGuard is the one in use. */
    abstract static class Callback {

        public void onInit(Application application) {
        }

        public abstract boolean isAllowed(Context context, int id);

        public abstract boolean isActivated(Context context, int id);
    }
}
