package com.fenterex;

/**
 * A binary XML file that the parser cannot read.
 */
public class ChunkException extends RuntimeException {
    public ChunkException(String message) {
        super(message);
    }
}
