package com.fenterex;

/**
 * The attributes of a start element, in document order.
 */
public class AttributeList {
    private final AttributeNode[] attributes;

    public AttributeList(int count) {
        attributes = new AttributeNode[count];
    }

    public void set(int i, AttributeNode attribute) {
        attributes[i] = attribute;
    }

    public AttributeNode get(int i) {
        return attributes[i];
    }

    public int size() {
        return attributes.length;
    }
}
