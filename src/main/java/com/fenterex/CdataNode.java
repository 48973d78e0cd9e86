package com.fenterex;

/**
 * Character data of a binary XML file.
 */
public class CdataNode {
    private String rawText;
    private ChunkValue text;

    public void setRawText(String rawText) {
        this.rawText = rawText;
    }

    public void setText(ChunkValue text) {
        this.text = text;
    }
}
