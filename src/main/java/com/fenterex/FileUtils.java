/*
 * Reads a text value from one entry of a file's APK signing block, returning null on any failure.
 * ApkSigningBlockReader locates the block through a FileChannel and splits it into an ID-to-buffer
 * map. The entry's bytes are then copied out and decoded as a String. I/O errors, a missing block,
 * an absent entry and an unsupported charset all produce null rather than an exception.
 */
package com.fenterex;

import android.support.annotation.Nullable;

import com.melviria.NativeBridge;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.Map;

public final class FileUtils {
    // Reads the value stored under ID 1115001932 in the file's APK signing block
    @Nullable
    public static String readSigningBlockText(File file) {
        Map<Integer, ByteBuffer> apkSigningBlock = null;
        RandomAccessFile raf = null;
        FileChannel fileChannel = null;
        try {
            // The inner finally closes the channel and the file on both success and failure. The
            // parsed map is used only after both are closed.
            try {
                raf = new RandomAccessFile(file, NativeBridge.decode(new byte[]{}, new byte[]{}));

                fileChannel = raf.getChannel();
                apkSigningBlock = ApkSigningBlockReader.parsePairs(
                        ApkSigningBlockReader.findSigningBlock(fileChannel).getBuffer());
            } catch (IOException ignore) { } finally {
                if (fileChannel != null) {
                    try {
                        fileChannel.close();
                    } catch (IOException ignore) { }
                }
                if (raf != null) {
                    try {
                        raf.close();
                    } catch (IOException ignore) { }
                }
            }
        } catch (SigningBlockException ignore) { }

        byte[] bytes = null;
        if (apkSigningBlock != null) {
            ByteBuffer buff = apkSigningBlock.get(1115001932);
            if (buff != null) {
                // Copies only the bytes between position and limit, shifted by arrayOffset. For
                // example, arrayOffset 8, position 0 and limit 5 copy backing-array indices 8 to
                // 12. This relies on the buffer being array-backed.
                bytes = Arrays.copyOfRange(buff.array(), buff.arrayOffset() + buff.position(), buff.arrayOffset() + buff.limit());
            }
        }
        String value = null;
        if (bytes != null) {
            try {
                value = new String(bytes, NativeBridge.decode(new byte[]{}, new byte[]{}));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return value;
    }
}
