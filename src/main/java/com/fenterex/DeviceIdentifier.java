/*
 * Reads a JSON configuration attached to the app's own APK and returns one field from it.
 * loadValue finds the APK through findApkFile or the context's package code path, tries
 * FileUtils.readSigningBlockText first, and otherwise falls back to readTail. readTail parses a
 * trailer at the end of the file and may DES-decrypt it. The result lives in the static cache and
 * loaded fields, so the lookup runs once per process and later calls only read the cached object.
 */
package com.fenterex;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.melviria.NativeBridge;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.json.JSONObject;

/**
 * 从 APK 文件中读取附加的 json 配置
 */
public class DeviceIdentifier {

    /**
     * Stays null for the life of the process if the first load fails, since nothing resets loaded.
     */
    @Nullable
    private static JSONObject cache = null;
    private static boolean loaded = false;

    // 加解密要用的参数
    public static final String cipherTransformation = NativeBridge.decrypt(new byte[]{}, new byte[]{});
    public static final String keyFactoryAlgorithm = NativeBridge.decrypt(new byte[]{}, new byte[]{});
    public static final String desKey = NativeBridge.decrypt(new byte[]{}, new byte[]{});
    public static final Charset charset = StandardCharsets.UTF_8;

    /**
     * loaded is set before the try, so an exception on the first call is printed and every later
     * call returns null without retrying. A tail result is stored as a string under one key rather
     * than parsed as JSON.
     */
    @Nullable
    /**
     * 只加载一次配置：先尝试直接读取 json 文本，失败时读取 APK 文件末尾附加的内容，
     * 然后返回其中对应字段的值
     */
    public static String loadValue(Context context) {
        String key = NativeBridge.decrypt(new byte[]{}, new byte[]{});

        if (!loaded) {
            loaded = true;
            try {
                // 获取 APK 文件位置
                File apk = findApkFile(context);
                if (apk == null) {
                    // 没获取到文件的路径则直接使用 context 的信息
                    apk = new File(context.getPackageCodePath());
                }

                // 首先尝试直接读取 json 文本
                String text = FileUtils.readSigningBlockText(apk);
                if (!TextUtils.isEmpty(text)) {
                    cache = new JSONObject(text);
                } else {
                    // 从 APK 文件末尾读取附加的内容
                    text = readTail(apk, desKey);
                    if (!TextUtils.isEmpty(text)) {
                        cache = new JSONObject().put( NativeBridge.decrypt(new byte[]{}, new byte[]{}) , text);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // optString with a null fallback returns null when the key is absent.
        return cache != null ?cache.optString(key, null):null;
    }

    /**
     * 获得文件末尾的json字符串
     * @Param file:指向apk的文件
     * @Param key:解密用的秘钥
     */
    private static String readTail(File file, String key) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        //指向文件
        RandomAccessFile raf = new RandomAccessFile(file, NativeBridge.decrypt(new byte[]{}, new byte[]{}));
        // Read backwards from the end, the layout is: content, 2-byte content length, 1-byte
        // encrypt flag, tag, 2-byte tag length, then the marker bytes. For example, a 1000-byte
        // file with an 8-byte marker, tag length 5 and content length 100 has the marker at 992,
        // tag length at 990, tag at 985, flag at 984, content length at 982 and content at 882 to
        // 981.
        try {

            //定义关键字的byte数组
            byte byteKey[] = NativeBridge.decrypt(new byte[]{}, new byte[]{}).getBytes(charset);
            byte buff[] = new byte[byteKey.length];

            //定位：找到key的位置
            long pos = raf.length() - byteKey.length;
            raf.seek(pos);
            raf.readFully(buff);

            //回到文件的末尾获得标识符，标识符的长度放在关键字前面的2字节，根据标识符长度获取文件末尾的内容
            String tag = null;
            // Without the marker, tag stays null, the equals check below fails and the method
            // returns null.
            if (Arrays.equals(buff, byteKey)) {
                byte[] len = new byte[2];
                pos -= len.length;
                raf.seek(pos);
                raf.readFully(len);
                // Lengths are signed shorts, so a stored value of 0x8000 or more comes back
                // negative and the array allocation throws.
                short tagLength = readShort(len, 0);
                pos -= tagLength;
                // 关键字
                byte[] buf = new byte[tagLength];
                raf.seek(pos);
                // 读取identifier
                raf.readFully(buf);
                tag = new String(buf, charset);
            }

            byte[] content;
            if (NativeBridge.decrypt(new byte[]{}, new byte[]{}).equals(tag)) {

                // 读一个字节的值，判断内容是否加密
                byte[] encryptFlag = new byte[1];
                raf.seek(--pos);
                raf.readFully(encryptFlag);
                // Only a flag byte of exactly 1 marks the content as encrypted.
                boolean encrypt = encryptFlag[0] == 0x1;

                //拿到字符串的长度
                byte[] length = new byte[2];
                pos -= length.length;
                raf.seek(pos);
                raf.readFully(length);

                //拿到json字符串的内容
                short len = readShort(length, 0);
                content = new byte[len];
                pos -= content.length;
                raf.seek(pos);

                // 秘钥加密/不加密要做的事情
                raf.readFully(content);
                // Decryption is skipped when the flag is clear or the key is null or empty.
                // DESKeySpec also needs at least 8 key bytes or it throws InvalidKeyException.
                if (encrypt && key != null && key.length() > 0) {

                    DESKeySpec dks = new DESKeySpec(key.getBytes(charset));
                    SecretKeyFactory factory = SecretKeyFactory.getInstance(keyFactoryAlgorithm);
                    SecretKey secretKey = factory.generateSecret(dks);
                    Cipher cipher = Cipher.getInstance(cipherTransformation);

                    IvParameterSpec iv = new IvParameterSpec(new byte[]{});
                    cipher.init(Cipher.DECRYPT_MODE, secretKey, iv);
                    content = cipher.doFinal(content);
                }
            } else {
                content = null;
            }

            return content != null ? new String(content, charset) : null;
        } finally {
            // Runs in finally, so the file handle is released when an exception is thrown as well.
            raf.close();
        }
    }

    /**
     * Calls a static method, found by reflection, that takes a Context. It returns the file only
     * when the result is a PackageInfo whose sourceDir names an existing regular file, and the
     * listed reflection failures yield null.
     */
    @Nullable
    /**
     * 获取应用在apk中的文件路径
     */
    public static File findApkFile(Context context) {
        try {
            // 通过反射调用静态方法获取 PackageInfo
            Class<?> appClass = Class.forName(NativeBridge.decrypt(new byte[]{}, new byte[]{}));
            Method method = appClass.getMethod(NativeBridge.decrypt(new byte[]{}, new byte[]{}), Context.class);

            //拿到的是一个package info
            Object info = method.invoke(null, context);
            if (info instanceof PackageInfo) {
                //设置文件的路径
                File apk = new File(((PackageInfo) info).applicationInfo.sourceDir);
                if (apk.isFile()) {
                    return apk;
                }
            }
        } catch (NoSuchMethodException | ClassNotFoundException | InvocationTargetException | IllegalAccessException e) {
        }
        return null;
    }

    /**
     * Decodes two bytes as little-endian, so {0x34, 0x12} gives 0x1234 = 4660.
     */
    private static short readShort(byte[] buffer, int offset) {
        ByteBuffer buff = ByteBuffer.allocate(2);
        buff.order(ByteOrder.LITTLE_ENDIAN);
        buff.put(buffer[offset]);
        buff.put(buffer[offset + 1]);
        return buff.getShort(0);
    }

}
