package com.fenterex;

/**
 * An id supplier could not give an id. Unchecked, so that the binder transformers can throw it next to RemoteException.
 */
public class IdException extends RuntimeException {

    public IdException(String message) {
        super(message);
    }

    public IdException(Throwable cause) {
        super(cause);
    }
}
