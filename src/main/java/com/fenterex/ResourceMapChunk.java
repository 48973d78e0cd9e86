package com.fenterex;

/**
 * The header of the binary XML document (RES_XML_TYPE).
 */
public class ResourceMapChunk extends ChunkHeader {
    public ResourceMapChunk(int type, int headerSize, long size) {
        super(type, headerSize, size);
    }
}
