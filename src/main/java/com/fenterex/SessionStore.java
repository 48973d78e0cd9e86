package com.fenterex;

import android.util.SparseArray;

import java.util.HashMap;

/**
 * What the SDK keeps for the session (e.g. the web dialogs the float icon opens), dropped on logout and destroy.
 */
public class SessionStore {
    private static SessionStore instance;
    private final HashMap<String, SparseArray<?>> arrays = new HashMap<>();

    public static class Keys {
        public static final String dialogKey = "dialogs";
    }

    private SessionStore() {
    }

    public static synchronized SessionStore getInstance() {
        if (instance == null) {
            instance = new SessionStore();
        }
        return instance;
    }

    /** The array kept under the key, made empty on first use. */
    @SuppressWarnings("unchecked")
    public synchronized <T> SparseArray<T> getSparseArray(String key) {
        SparseArray<T> array = (SparseArray<T>) arrays.get(key);
        if (array == null) {
            array = new SparseArray<>();
            arrays.put(key, array);
        }
        return array;
    }

    public synchronized void clear() {
        arrays.clear();
    }
}
