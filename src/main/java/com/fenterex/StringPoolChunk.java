package com.fenterex;

/**
 * The header of the XML resource map (RES_XML_RESOURCE_MAP_TYPE).
 */
public class StringPoolChunk extends ChunkHeader {
    public StringPoolChunk(int type, int headerSize, long size) {
        super(type, headerSize, size);
    }
}
