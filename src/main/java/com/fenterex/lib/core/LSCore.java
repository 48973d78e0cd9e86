package com.fenterex.lib.core;

import android.content.Context;

import com.fenterex.lib.ILSApi;
import com.fenterex.lib.LSListener;
import com.fenterex.lib.model.init.GameData;
import com.fenterex.lib.platform.CorePlatform;

/**
 * The SDK's public entry: the game calls {@code LSCore.getInstance()}.
 */
public class LSCore extends GameCore {
    private static LSCore instance;

    private LSCore() {
    }

    public static LSCore getInstance() {
        if (instance == null) {
            synchronized (LSCore.class) {
                if (instance == null) {
                    instance = new LSCore();
                }
            }
        }
        return instance;
    }

    // The tree has one platform: the SDK's own.
    @Override
    public ILSApi getPlatform(Context context, GameData data, LSListener listener) {
        return new CorePlatform(context, data, listener);
    }
}
