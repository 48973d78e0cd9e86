package com.fenterex;

/**
 * A string of a string pool: its index and the position of its data in the buffer.
 */
public class TableEntry {
    private final int index;
    private final long offset;

    public TableEntry(int index, long offset) {
        this.index = index;
        this.offset = offset;
    }

    public int index() {
        return index;
    }

    public long offset() {
        return offset;
    }
}
