package com.fenterex;

import android.support.annotation.NonNull;

public interface IdSupplier {

    boolean isSupported();

    void setCallback(@NonNull ResultCallback resultCallback);

}
