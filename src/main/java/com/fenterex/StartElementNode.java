/*
 * A start-element node of the binary XML, holding the attribute list set on it.
 */
package com.fenterex;

public class StartElementNode extends ElementNode {
    private AttributeList attributes;

    public void setAttributes(AttributeList attributes) {
        this.attributes = attributes;
    }

    public AttributeList getAttributes() {
        return attributes;
    }
}
