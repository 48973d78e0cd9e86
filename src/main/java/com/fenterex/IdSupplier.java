/*
 * Contract for an ID source: a support check and a callback-based fetch.
 */
package com.fenterex;

import android.support.annotation.NonNull;

public interface IdSupplier {

    boolean isSupported();

    void fetch(@NonNull ResultCallback resultCallback);

}
