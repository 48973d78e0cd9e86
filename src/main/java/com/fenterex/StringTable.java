package com.fenterex;

/**
 * The strings of a string pool chunk, by index.
 */
public class StringTable {
    private final String[] strings;

    public StringTable(int count) {
        strings = new String[count];
    }

    public void put(int index, String s) {
        strings[index] = s;
    }

    public String get(int index) {
        return strings[index];
    }
}
