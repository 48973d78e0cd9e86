/*
 * Decrypts a byte array with a cipher named by decoded constants and returns the plaintext as
 * UTF-8, using the UTF-8 bytes of the key and IV strings directly; any failure is rethrown
 * unchanged through sneakyThrow.
 */
package com.fenterex.lib.utils;

import com.melviria.NativeBridge;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesDecryptor {
    private static final String algorithm = NativeBridge.decodeString(new byte[]{}, new byte[]{});
    private static final String transformation = NativeBridge.decodeString(new byte[]{}, new byte[]{});

    public static String decrypt(byte[] encrypted, String key, String iv) {
        try {
            // The key string is not hashed or derived, so its UTF-8 byte length must be a key size
            // the algorithm accepts. The IV bytes must also fit the transformation, or init
            // throws.
            byte[] bytes = key.getBytes(StandardCharsets.UTF_8);
            SecretKeySpec secretKey = new SecretKeySpec(bytes, algorithm);
            Cipher cipher = Cipher.getInstance(transformation);
            IvParameterSpec ivSpec = new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8));
            cipher.init(Cipher.DECRYPT_MODE, secretKey, ivSpec);
            byte[] decryptedBytes = cipher.doFinal(encrypted);
            return new String(decryptedBytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            // sneakyThrow never returns; writing throw lets the compiler see that the method ends
            // here.
            throw sneakyThrow(e);
        }
    }

    // 不声明受检异常，原样抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // At the call site T is inferred as RuntimeException and the cast is erased. A checked
        // exception such as BadPaddingException therefore leaves decrypt unwrapped, with no throws
        // clause.
        throw (T) thrown;
    }
}
