/*
 * Keeps a text node's characters twice: as the raw string and as a typed ChunkValue, each through
 * its own setter.
 */
package com.fenterex;

/**
 * Character data of a binary XML file.
 */
public class CdataNode extends ElementNode {
    private String rawText;
    private ChunkValue text;

    public void setRawText(String rawText) {
        this.rawText = rawText;
    }

    public String getRawText() {
        return rawText;
    }

    public void setText(ChunkValue text) {
        this.text = text;
    }
}
