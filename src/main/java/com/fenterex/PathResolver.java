package com.fenterex;

/**
 * Turns a resource id into its name or value; null when it does not know the id.
 */
public interface PathResolver {
    String resolve(long resId);
}
