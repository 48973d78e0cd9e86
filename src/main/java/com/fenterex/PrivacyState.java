package com.fenterex;

/** Consent given from the debug panel (DebugInfoDialog), which then starts the tracking SDKs. */
public class PrivacyState {
    public static boolean privacyAgreed;
}
