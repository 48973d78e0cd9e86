/*
 * Splits one JSON config reply among three users: an extra-settings object stored in
 * ReferResolver, a level string saved through PrefsStore, and an update object handed to
 * UpdateInstaller. All keys are hidden strings.
 */
package com.fenterex;

import android.content.Context;
import android.text.TextUtils;

import com.fenterex.lib.model.ReferResolver;
import com.melviria.NativeBridge;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the game's config reply: the extra settings, the config level (online-time reports) and the update.
 */
public class ConfigLoader {

    public static void parseConfig(Context context, String json) throws JSONException {
        JSONObject config = new JSONObject(json);
        ReferResolver.extraConfig = config.optJSONObject(NativeBridge.decode(new byte[]{}, new byte[]{}));
        // optString gives an empty string for a missing key. An empty level is skipped, so the
        // level already saved stays.
        String level = config.optString(NativeBridge.decode(new byte[]{}, new byte[]{}));
        if (!TextUtils.isEmpty(level)) {
            PrefsStore.setConfigLevel(context, level);
        }
        UpdateInstaller.checkUpdate(context, config.optJSONObject(NativeBridge.decode(new byte[]{}, new byte[]{})));
    }
}
