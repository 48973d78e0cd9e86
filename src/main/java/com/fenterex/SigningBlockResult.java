package com.fenterex;

/**
 * The APK signing block read from a file, and the block's offset in that file.
 */
public final class SigningBlockResult<A, B> {
    private final A buffer;
    private final B offset;

    private SigningBlockResult(A buffer, B offset) {
        this.buffer = buffer;
        this.offset = offset;
    }

    public static <A, B> SigningBlockResult<A, B> of(A buffer, B offset) {
        return new SigningBlockResult<>(buffer, offset);
    }

    public A getBuffer() {
        return buffer;
    }
}
