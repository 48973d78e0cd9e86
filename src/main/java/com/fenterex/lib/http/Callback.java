/*
 * Single-method hook that HttpHelper's requests hand to HttpManager for the reply text.
 */
package com.fenterex.lib.http;

public interface Callback {

    void callback(String result);
}
