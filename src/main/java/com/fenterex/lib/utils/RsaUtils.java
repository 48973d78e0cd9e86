/*
 * Decodes a Base64 X.509 public key, decrypts a byte array with it and returns the result as UTF-8
 * text. Any failure, checked or unchecked, reaches the caller unchanged through sneakyThrow, even
 * though no exceptions are declared.
 */
package com.fenterex.lib.utils;

import android.util.Base64;

import com.melviria.NativeBridge;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RsaUtils {

    public static String decryptWithPublicKey(byte[] encryptedData, String publicKeyString) {
        try {
            // publicKeyString must hold the Base64 form of X.509 SubjectPublicKeyInfo bytes.
            // Malformed input fails here or in generatePublic.
            byte[] publicKeyBytes = Base64.decode(publicKeyString, Base64.NO_WRAP);
            X509EncodedKeySpec x509EncodedKeySpec = new X509EncodedKeySpec(publicKeyBytes);
            Cipher cipher = Cipher.getInstance(NativeBridge.decode(new byte[]{}, new byte[]{}));
            PublicKey publicKey = KeyFactory.getInstance(NativeBridge.decode(new byte[]{}, new byte[]{})).generatePublic(x509EncodedKeySpec);
            // Decrypting with a public key only recovers data that was produced with the matching
            // private key.
            cipher.init(Cipher.DECRYPT_MODE, publicKey);
            byte[] decryptedData = cipher.doFinal(encryptedData);
            return new String(decryptedData, StandardCharsets.UTF_8);
        } catch (Throwable e) {
            // T is inferred as RuntimeException, so the compiler accepts this without a throws
            // clause. sneakyThrow always throws, so the outer throw only satisfies flow analysis.
            throw sneakyThrow(e);
        }
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
