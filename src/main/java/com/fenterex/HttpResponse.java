package com.fenterex;

import java.util.HashMap;
import java.util.Map;

public class HttpResponse {

    public int code;

    public String body;

    public String errorMessage;

    public Map<String, String> headers = new HashMap<>();

    public boolean isSuccess() {
        return code == 200;
    }

    @Override
    public String toString() {
        return code + " " + (body != null ? body : errorMessage);
    }
}
