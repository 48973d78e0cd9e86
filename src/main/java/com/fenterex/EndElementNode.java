/*
 * Marks the end of an element; it adds nothing to ElementNode.
 */
package com.fenterex;

public class EndElementNode extends ElementNode {
}
