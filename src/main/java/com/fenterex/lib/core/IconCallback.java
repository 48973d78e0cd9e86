/*
 * An interface that declares no methods, so implementing it requires nothing.
 */
package com.fenterex.lib.core;

public interface IconCallback {
}
