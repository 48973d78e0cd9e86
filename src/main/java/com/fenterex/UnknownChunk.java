package com.fenterex;

/**
 * A chunk of type RES_NULL_TYPE.
 */
public class UnknownChunk extends ChunkHeader {
    public UnknownChunk(int type, int headerSize, long size) {
        super(type, headerSize, size);
    }
}
