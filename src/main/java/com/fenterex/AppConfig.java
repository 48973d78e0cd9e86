package com.fenterex;

/**
 * Global switches. {@link #debug} turns on the SDK's debug logs; GameData sets it from the game's debug setting.
 */
public class AppConfig {
    public static boolean debug;
}
