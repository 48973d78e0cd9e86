/*
 * Turns messages posted to the given Looper into GDTAction reports, so the SDK calls run on that
 * looper's thread. what values 0 to 2 each pick a fixed action type that is logged without
 * parameters. Value 3 logs an action carrying msg.arg1 unless the owner's omitValue is set, and
 * any other value is ignored. Exceptions are caught and printed, so a failed report never escapes
 * to the looper.
 */
package com.fenterex.lib.ad.tracking;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.qq.gdt.action.GDTAction;
import com.melviria.NativeBridge;

import org.json.JSONObject;

class GdtActionHandler extends Handler {
    final GdtTracker owner;

    GdtActionHandler(GdtTracker owner, Looper looper) {
        super(looper);
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        String actionType;
        try {
            switch (msg.what) {
                case 0:
                    actionType = NativeBridge.decode(new byte[]{}, new byte[]{-64, -88});
                    break;
                case 1:
                    actionType = NativeBridge.decode(new byte[]{}, new byte[]{94, 1});
                    break;
                case 2:
                    actionType = NativeBridge.decode(new byte[]{}, new byte[]{57, -65});
                    break;
                case 3: {
                    GDTAction.logAction(NativeBridge.decode(new byte[]{}, new byte[]{}),
                            owner.omitValue ? null
                                    : new JSONObject().put(NativeBridge.decode(new byte[]{}, new byte[]{}), msg.arg1));
                    // With omitValue set, ActionLogImp gets 0 instead of arg1, matching the null
                    // parameters sent to GDTAction.
                    ActionLogImp.reportEvent(owner.omitValue ? 0 : msg.arg1, null);
                    // The message text is built but not used
                    new StringBuilder()
                            .append(NativeBridge.decode(new byte[]{}, new byte[]{}))
                            .append(owner.omitValue ? "" : NativeBridge.decode(new byte[]{}, new byte[]{}))
                            .toString();
                    // Returns so the shared parameterless logAction call below is skipped for this
                    // case.
                    return;
                }
                default:
                    return;
            }
            GDTAction.logAction(actionType);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
