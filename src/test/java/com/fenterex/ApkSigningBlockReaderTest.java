/*
 * Builds minimal one-entry APK files on disk and checks that ApkSigningBlockReader finds the
 * signing block in front of the central directory and parses its id-value pairs. apk writes a
 * stored local entry, an optional signing block, the central directory and an
 * end-of-central-directory record with a zero-filled comment. readPairs runs findSigningBlock and
 * then parsePairs over a FileChannel. The tests cover a plain signed file, a signed file with a
 * 40000-byte comment, and an unsigned file, which must raise SigningBlockException.
 */
package com.fenterex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.zip.CRC32;

@RunWith(RobolectricTestRunner.class)
public class ApkSigningBlockReaderTest {

    private static final int CHANNEL_ID = 0x4275944C;
    /**
     * The JSON is 16 bytes long; that length feeds the block-size example traced in apk.
     */
    private static final byte[] CHANNEL = "{\"channel\":\"c7\"}".getBytes(StandardCharsets.UTF_8);

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void readsTheChannelPairOfTheV2SigningBlock() throws Exception {
        Map<Integer, ByteBuffer> pairs = readPairs(apk(true, 0));
        // The block holds exactly two pairs: the signature pair and the channel pair.
        assertEquals(2, pairs.size());
        assertArrayEquals(CHANNEL, bytes(pairs.get(CHANNEL_ID)));
    }

    @Test
    public void findsTheBlockBehindALongZipCommentAndRejectsAnApkWithoutOne() throws Exception {
        // a comment of 32 KiB or more has a length that is negative as a signed short
        assertArrayEquals(CHANNEL, bytes(readPairs(apk(true, 40000)).get(CHANNEL_ID)));
        try {
            readPairs(apk(false, 0));
            // Reached only if no exception was thrown; an unsigned file has to be rejected.
            fail();
        } catch (SigningBlockException expected) {
        }
    }

    private Map<Integer, ByteBuffer> readPairs(File apk) throws Exception {
        try (RandomAccessFile raf = new RandomAccessFile(apk, "r"); FileChannel channel = raf.getChannel()) {
            return ApkSigningBlockReader.parsePairs(ApkSigningBlockReader.findSigningBlock(channel).getBuffer());
        }
    }

    private static byte[] bytes(ByteBuffer value) {
        byte[] out = new byte[value.remaining()];
        // Reading through a duplicate leaves the position of the map's buffer unchanged.
        value.duplicate().get(out);
        return out;
    }

    // One stored entry, [signing block], central directory, EOCD with a comment of the given length.
    private File apk(boolean signed, int commentLength) throws Exception {
        byte[] name = "classes.dex".getBytes(StandardCharsets.US_ASCII);
        byte[] data = "dex\n".getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(data);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Local file header: signature, version 20, flags 0, method 0 (stored), zero time and
        // date, CRC, equal compressed and uncompressed sizes, name length, no extra field, then
        // the name: 30 + 11 = 41 bytes.
        out.write(le(30 + name.length).putInt(0x04034b50).putShort((short) 20).putShort((short) 0)
                .putShort((short) 0).putInt(0).putInt((int) crc.getValue()).putInt(data.length)
                .putInt(data.length).putShort((short) name.length).putShort((short) 0).put(name).array());
        out.write(data);
        if (signed) {
            byte[] signature = new byte[32];
            // Each pair is a uint64 length (the 4 id bytes plus the value), a uint32 id, and the
            // value, so the pairs take 12 + 32 + 12 + 16 = 72 bytes.
            ByteBuffer pairs = le(2 * 12 + signature.length + CHANNEL.length)
                    .putLong(4 + signature.length).putInt(0x7109871a).put(signature)
                    .putLong(4 + CHANNEL.length).putInt(CHANNEL_ID).put(CHANNEL);
            // The size field counts everything after itself: 72 bytes of pairs, the repeated
            // 8-byte size and the 16-byte magic give 96; the whole block on disk is 8 + 96 = 104
            // bytes.
            long blockSize = pairs.capacity() + 24;
            out.write(le(8).putLong(blockSize).array());
            out.write(pairs.array());
            out.write(le(24).putLong(blockSize).put("APK Sig Block 42".getBytes(StandardCharsets.US_ASCII)).array());
        }
        // The central directory starts right after the block: 41 + 4 + 104 = 149 in a signed file,
        // 45 in an unsigned one. The reader looks for the block immediately before this offset.
        int cdOffset = out.size();
        // Central directory header: signature, versions made by and needed, flags, method, time
        // and date, CRC, sizes, name length, zero extra, comment, disk and attribute fields, local
        // header offset 0, then the name: 57 bytes.
        byte[] cd = le(46 + name.length).putInt(0x02014b50).putShort((short) 20).putShort((short) 20)
                .putShort((short) 0).putShort((short) 0).putInt(0).putInt((int) crc.getValue())
                .putInt(data.length).putInt(data.length).putShort((short) name.length).putShort((short) 0)
                .putShort((short) 0).putShort((short) 0).putShort((short) 0).putInt(0).putInt(0).put(name).array();
        out.write(cd);
        // End record: signature, disk numbers 0, one entry on this disk and in total, the central
        // directory's size and offset, then the comment length, written as a short.
        out.write(le(22).putInt(0x06054b50).putShort((short) 0).putShort((short) 0).putShort((short) 1)
                .putShort((short) 1).putInt(cd.length).putInt(cdOffset).putShort((short) commentLength).array());
        out.write(new byte[commentLength]);
        File apk = folder.newFile();
        Files.write(apk.toPath(), out.toByteArray());
        return apk;
    }

    /**
     * ZIP and signing-block fields are little-endian, so every structure here is written through
     * this helper.
     */
    private static ByteBuffer le(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }
}
