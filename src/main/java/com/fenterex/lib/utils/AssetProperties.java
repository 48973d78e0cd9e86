/*
 * Loads one encrypted properties file from the app's assets once per process and caches it in a
 * volatile field behind double-checked locking. The asset's header is decrypted with RsaUtils to
 * get a key, which AesDecryptor uses with bodyIv to decrypt the rest into properties text. Open,
 * read and decryption failures cache an empty Properties, and later calls then return it without
 * retrying.
 */
package com.fenterex.lib.utils;

import android.content.Context;

import com.melviria.NativeBridge;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.Arrays;
import java.util.Properties;

public class AssetProperties {
    private static final String headerKey = NativeBridge.decodeString(new byte[]{}, new byte[]{});
    private static final String bodyIv = NativeBridge.decodeString(new byte[]{}, new byte[]{});
    private static volatile Properties properties;

    public static Properties loadProperties(Context context) {
        // The first check without a lock keeps the cached path lock-free. The second check under
        // the lock stops two first callers from both loading.
        if (properties == null) {
            synchronized (AssetProperties.class) {
                if (properties == null) {
                    Properties loaded = new Properties();
                    String path = NativeBridge.decodeString(new byte[]{}, new byte[]{}) + File.separator +
                            NativeBridge.decodeString(new byte[]{}, new byte[]{});
                    try (InputStream inputStream = context.getApplicationContext().getAssets().open(path)) {
                        // 前128个字节是加密的密钥，其余是加密的内容
                        byte[] bytes = new byte[inputStream.available()];
                        // An empty asset makes read return -1. The empty set is then cached and
                        // returned straight from inside the lock.
                        if (inputStream.read(bytes) == -1)
                            return properties = loaded;
                        String body = "";
                        try {
                            // A failure in either step leaves body empty, so load adds no entries.
                            // A file shorter than 128 bytes also ends up in the catch.
                            String key = RsaUtils.decryptWithPublicKey(Arrays.copyOfRange(bytes, 0, 128), headerKey);
                            body = AesDecryptor.decrypt(Arrays.copyOfRange(bytes, 128, bytes.length), key, bodyIv);
                        } catch (Exception ignore) {
                            ;
                        }
                        loaded.load(new StringReader(body));
                    } catch (IOException ignore) {
                        ;
                    }
                    // Also reached after an open failure, so a missing asset caches an empty set.
                    properties = loaded;
                }
            }
        }
        return properties;
    }

}
