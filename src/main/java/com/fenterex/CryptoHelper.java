package com.fenterex;

/**
 * Held by the old HttpRequestTask, which encrypts through NativeBridge.encryptData/decryptData itself.
 */
public class CryptoHelper {
}
