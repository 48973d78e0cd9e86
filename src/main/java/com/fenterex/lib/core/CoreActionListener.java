/*
 * Starts the game core when permission handling ends and then writes false to a boolean
 * preference. A grant, or a denial whose array names at least one permission, leads to onGranted;
 * an empty denial array does nothing.
 */
package com.fenterex.lib.core;

import android.content.Context;

import com.fenterex.PermissionRequester;
import com.fenterex.PrefsStore;
import com.fenterex.lib.CoreData;
import com.melviria.NativeBridge;

class CoreActionListener implements PermissionRequester.PermissionCallback {
    final GameCore core;

    CoreActionListener(GameCore core) {
        this.core = core;
    }

    @Override
    public void onGranted() {
        // The core is started first, so the preference is written only after start() returns.
        core.start();
        final Context context = CoreData.getInstance().getContext();
        PrefsStore.putBoolean(
                context,
                NativeBridge.decrypt(new byte[]{}, new byte[]{}),
                false
        );
    }

    @Override
    public void onDenied(String[] deniedPermissions) {
        if (deniedPermissions.length != 0) {
            onGranted();
        }
    }
}
