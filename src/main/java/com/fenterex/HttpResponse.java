/*
 * Holds one HTTP exchange. Only status 200 counts as success, and toString shows the body, or the
 * error text when the body is null.
 */
package com.fenterex;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

public class HttpResponse {

    public int code;

    public String body;

    public String errorMessage;

    public Map<String, String> headers = new HashMap<>();

    public boolean isSuccess() {
        return code == HttpURLConnection.HTTP_OK;
    }

    @Override
    public String toString() {
        return code + " " + (body != null ? body : errorMessage);
    }
}
