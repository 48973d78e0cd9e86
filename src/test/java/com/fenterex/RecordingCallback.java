package com.fenterex;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/** Writes down what an id supplier answered: "ok <id>" or "error <exception class>". */
class RecordingCallback implements ResultCallback {
    final List<String> heard = new ArrayList<>();

    @Override
    public void onSuccess(@NonNull String result) {
        heard.add("ok " + result);
    }

    @Override
    public void onError(@NonNull Exception e) {
        heard.add("error " + e.getClass().getSimpleName());
    }
}
