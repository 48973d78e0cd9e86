package com.fenterex;

import com.fenterex.lib.model.init.GameData;

/**
 * The platform choice: which platform takes over, and the game data it is built with.
 */
public class ExitManager {
    /** The game data the platform is built with; set when the platform is chosen. */
    public static GameData gameData;

    public interface PlatformCallback {
        /** The channel's platform takes over (LSCore.getPlatform). */
        void onSdkPlatform();

        /** The SDK's own platform takes over. */
        void onCorePlatform();
    }
}
