package com.fenterex;

/**
 * A node handed to ParseListener: an element's name and namespace uri.
 */
public class ElementNode {
    private String name;
    private String namespace;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    public String getNamespace() {
        return namespace;
    }
}
