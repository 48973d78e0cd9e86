package com.fenterex;

/**
 * A namespace start: the prefix is kept as the name, the uri as the namespace.
 */
public class NamespaceNode extends ElementNode {
    public void setPrefix(String prefix) {
        setName(prefix);
    }

    public void setUri(String uri) {
        setNamespace(uri);
    }
}
