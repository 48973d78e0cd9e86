/*
 * Carries the outcome of an asynchronous fetch: a result string or an error.
 */
package com.fenterex;

import android.support.annotation.NonNull;

public interface ResultCallback
{
    void onSuccess(@NonNull String result);
    void onError(@NonNull Exception e);
}
