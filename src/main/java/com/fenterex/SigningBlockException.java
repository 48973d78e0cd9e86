package com.fenterex;

/**
 * The APK signing block is missing or malformed. Checked, and deliberately not an IOException:
 * FileUtils handles I/O failures and signing-block failures in separate catch blocks.
 */
public class SigningBlockException extends Exception {
    public SigningBlockException(String message) {
        super(message);
    }
}
