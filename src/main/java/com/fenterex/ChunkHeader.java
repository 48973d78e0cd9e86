package com.fenterex;

/**
 * The header every chunk of a binary XML file starts with (ResChunk_header).
 */
public class ChunkHeader {
    private final int type;
    protected final int headerSize;
    private final long size;

    public ChunkHeader(int type, int headerSize, long size) {
        this.type = type;
        this.headerSize = headerSize;
        this.size = size;
    }

    public int getType() {
        return type;
    }

    /**
     * The size of the chunk's body, i.e. without its header: the parser reads it once it is past the header.
     */
    public int getSize() {
        return (int) (size - headerSize);
    }
}
