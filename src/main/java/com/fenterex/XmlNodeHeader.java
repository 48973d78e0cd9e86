/*
 * Holds the fields of a binary resource string-pool chunk header and exposes them through
 * TableHeader, so table readers can get the entry count, flags, header size, data offset and chunk
 * size. A parser creates it with the header and chunk sizes and then fills the rest through the
 * setters.
 */
package com.fenterex;

/**
 * The header of a string pool chunk (ResStringPool_header).
 */
public class XmlNodeHeader extends ChunkHeader implements TableHeader {
    private long stringCount;
    private long styleCount;
    private long flags;
    private long stringsStart;

    public XmlNodeHeader(int headerSize, long size) {
        // 0x0001 is the chunk type of a string pool in the Android binary resource format.
        super(0x0001, headerSize, size);
    }

    public void setStringCount(long stringCount) {
        this.stringCount = stringCount;
    }

    public void setStyleCount(long styleCount) {
        this.styleCount = styleCount;
    }

    public void setFlags(long flags) {
        this.flags = flags;
    }

    public void setStringsStart(long stringsStart) {
        this.stringsStart = stringsStart;
    }

    @Override
    public int entryCount() {
        // The count is held as an unsigned 32-bit value in a long; the cast assumes it fits in an
        // int.
        return (int) stringCount;
    }

    @Override
    public long flags() {
        return flags;
    }

    @Override
    public long headerSize() {
        return headerSize;
    }

    @Override
    public long dataOffset() {
        // In the string-pool format, stringsStart is measured from the start of the chunk header,
        // not from the end of the header.
        return stringsStart;
    }

    @Override
    public long chunkSize() {
        return getSize();
    }
}
