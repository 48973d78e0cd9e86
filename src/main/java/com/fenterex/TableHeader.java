package com.fenterex;

/**
 * What ChunkReaders needs to know of a string pool's header.
 */
public interface TableHeader {
    int entryCount();

    long flags();

    long headerSize();

    /** Offset of the string data from the start of the chunk. */
    long dataOffset();

    /** Size of the chunk's body. */
    long chunkSize();
}
