/*
 * Decodes parts of Android binary resource chunks from a ByteBuffer: typed resource values, string
 * pools, fixed-length UTF-16 names, and a chunk type check. parseStringTable fills a StringTable
 * that readValue later hands to StringValue instances, so a pool has to be parsed before the
 * values that index into it. Every reader moves the shared buffer position, so callers must invoke
 * them in the order the bytes appear.
 */
package com.fenterex;

import android.util.TypedValue;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class ChunkReaders {

    /**
     * Used only to decode UTF-8 pool strings, and public and mutable, so reassigning it changes
     * how every later pool is decoded.
     */
    public static Charset charset = StandardCharsets.UTF_8;

    /**
     * Reads a one- or two-byte length. A set high bit on the first byte makes its low 7 bits the
     * high byte of the result, so 0x81 0x05 gives (1 << 8) + 5 = 261, while 0x05 alone gives 5.
     */
    private static int readVarInt(ByteBuffer buffer) {
        int in = buffer.get() & 0xff;
        int next;
        int val = in;
        if ((in & 0x80) != 0) {
            val &= 0x7f;
            val <<= 8;
            next = buffer.get() & 0xff;
            val += next;
        }
        return val;
    }

    /**
     * 读取一个资源值（ResTable_value）
     */
    public static ChunkValue readValue(ByteBuffer buffer, StringTable table) {

        //size  ResTable_value -> size
        buffer.getShort();
        //res0
        buffer.get();
        //dataType
        short dataType = (short) (buffer.get() & 0xff);
        //data;
        switch (dataType) {
            // Each branch except TYPE_NULL consumes the trailing 4-byte data word, which leaves
            // the buffer just past the 8-byte value.
            case TypedValue.TYPE_DIMENSION: // complex (encoded) value
                return new ChunkValue.DimensionValue(buffer.getInt());
            case TypedValue.TYPE_FRACTION: // complex (encoded) value
                return new ChunkValue.FractionValue(buffer.getInt());

            // Both ARGB variants pass 8 as the second argument and both RGB variants pass 6,
            // whether the source was the 4-bit or the 8-bit form.
            case TypedValue.TYPE_INT_COLOR_ARGB8:
            case TypedValue.TYPE_INT_COLOR_ARGB4:
                return new ChunkValue.ColorValue(buffer.getInt(), 8);

            case TypedValue.TYPE_INT_COLOR_RGB8:
            case TypedValue.TYPE_INT_COLOR_RGB4:
                return new ChunkValue.ColorValue(buffer.getInt(), 6);

            case TypedValue.TYPE_REFERENCE:
                return new ChunkValue.ResourceIdValue(buffer.getInt());

            case TypedValue.TYPE_INT_DEC:
                return new ChunkValue.IntValue(buffer.getInt());

            case TypedValue.TYPE_INT_HEX:
                return new ChunkValue.HexValue(buffer.getInt());

            case TypedValue.TYPE_INT_BOOLEAN:
                return new ChunkValue.BoolValue(buffer.getInt());

            // Returns without reading the data word, so the buffer ends 4 bytes earlier than in
            // the other cases.
            case TypedValue.TYPE_NULL:
                return ChunkValue.NullValue.INSTANCE;

            case TypedValue.TYPE_STRING: {
                // A negative index, such as 0xFFFFFFFF read as -1, yields null instead of a
                // StringValue. Otherwise the index and table are wrapped together.
                int index = buffer.getInt();
                return index < 0 ? null : new ChunkValue.StringValue(index, table);
            }
            default:
                return new ChunkValue.RawValue(buffer.getInt(), dataType);
        }
    }

    /**
     * 解析chunk中的字符串池
     * @param buffer
     * @param chunkHeader
     * @return
     */
    public static StringTable parseStringTable(ByteBuffer buffer, TableHeader chunkHeader) {
        //获取到缓冲区中
        long start = buffer.position();

        // Expects the buffer to sit just past the string pool header, where entryCount 32-bit
        // offsets follow, each relative to the start of the string data.
        TableEntry[] entries;
        int[] offsets = new int[chunkHeader.entryCount()];
        if (chunkHeader.entryCount() > 0) {
            for (int i = 0; i < chunkHeader.entryCount(); i++) {
                //获得一个int
                int offset = buffer.getInt();
                offsets[i] = (int) (offset & 0XFFFFFFFFL);
            }
        }

        // UTF-8 标志
        boolean utf8 = (chunkHeader.flags() & 0x100L) != 0;

        // 字符串开始的位置 == chunk 起点 (buffer - headerSize) + 开始偏移
        long stringStart = start - chunkHeader.headerSize() + chunkHeader.dataOffset();
        //获得基址位置
        buffer.position(PrefsStore.toPosition(stringStart));

        //处理每一项
        entries = new TableEntry[chunkHeader.entryCount()];
        // Example: a header at byte 100 with headerSize 28 puts start at 128, a dataOffset of 60
        // gives stringStart 160, and an entry offset of 12 resolves to byte 172.
        for (int i = 0; i < chunkHeader.entryCount(); i++) {
            // 获取偏移：解析后获取字符串最终开始位置 == 实际开始偏移 + 基址偏移
            entries[i] = new TableEntry(i, stringStart + PrefsStore.toPosition(offsets[i]));
        }

        //new一个字典表
        long lastOffset = -1L;
        StringTable table = new StringTable(chunkHeader.entryCount());
        String sv = null;

        //读取单个的字符串：表中索引，字符串本身内容
        for (int i = 0; i < entries.length; i++) {
            TableEntry entry = entries[i];
            // A string is reused only when its offset equals the immediately preceding entry's
            // offset. Equal offsets that are not adjacent are decoded again.
            if (entry.offset() == lastOffset) {
                table.put(entry.index(), sv);
            } else {
                buffer.position(PrefsStore.toPosition(entry.offset()));
                lastOffset = entry.offset();

                // 读到原始的字符串值
                if (utf8) {
                    // The first length in the UTF-8 layout is the character count, which is
                    // skipped. The second is the byte count that sizes the read.
                    readVarInt(buffer);
                    int len = readVarInt(buffer);
                    byte[] ds = new byte[len];
                    buffer.get(ds);
                    sv = new String(ds, charset);
                    buffer.get();
                //utf-16
                } else {
                    int len = buffer.getShort() & 0xFFFF;
                    // A set high bit means the length spans two 16-bit units, so 0x8001 then
                    // 0x0002 gives (1 << 16) + 2 = 65538 chars.
                    if ((0x8000 & len) != 0) {
                        len &= 0x7fff;
                        len <<= 16;
                        len += buffer.getShort() & 0xffff;
                    }
                    StringBuilder sb = new StringBuilder(len);
                    for (int x = 0; x < len; x++) sb.append((char) buffer.getChar());
                    sv = sb.toString();
                    buffer.getShort();
                }

                table.put(entry.index(), sv);
            }
        }

        // Leaves the buffer at start plus chunkSize, wherever the last string read stopped.
        buffer.position(PrefsStore.toPosition(start + chunkHeader.chunkSize()));
        return table;
    }

    /**
     * 读取指定个数的 UTF-16 字符，并在第一个 '\0' 处截断
     * @param buffer
     * @param length 字符的个数
     * @return
     */
    public static String readString(ByteBuffer buffer, int length) {
        // Always consumes 2 * length bytes even when a NUL appears early, and only the returned
        // text is cut, so chars 'a', 'b', 0, 'c' give "ab".
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append((char) buffer.getChar());
        }
        String ret = sb.toString();
        //等于零拿到字串
        for (int i = 0; i < ret.length(); i++) {
            if (ret.charAt(i) == 0) {
                ret = ret.substring(0, i);
                break;
            }
        }
        return ret;
    }

    /**
     * Throws ChunkException with both types in hex when they differ, so expected 0x1 and actual
     * 0x2 give "Expect chunk type:1, but got:2".
     */
    public static void checkChunkType(int expected, int actual) {
        if (expected != actual) {
            throw new ChunkException("Expect chunk type:" + Integer.toHexString(expected) + ", but got:" + Integer.toHexString(actual));
        }
    }
}
