package com.fenterex;

/**
 * Hears the nodes of a binary XML file in document order: StartElementNode, EndElementNode, NamespaceNode for a
 * namespace start, a plain ElementNode (prefix as name, uri as namespace) for a namespace end and CdataNode for
 * character data.
 */
public interface ParseListener {
    void onNode(ElementNode node);
}
