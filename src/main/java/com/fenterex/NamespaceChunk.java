package com.fenterex;

/**
 * The header of an XML node chunk (namespace, element or cdata).
 */
public class NamespaceChunk extends ChunkHeader {
    public NamespaceChunk(int type, int headerSize, long size) {
        super(type, headerSize, size);
    }
}
