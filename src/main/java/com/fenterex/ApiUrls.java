package com.fenterex;

import com.fenterex.lib.http.HttpHelper;

/**
 * Addresses of the bind requests. Their paths are hidden with the SDK's other strings, so like every
 * {@link ResourceConfig} address they are the root of the back end in use when this class is first used.
 */
public class ApiUrls {
    /** Sends the SMS code for binding a phone. */
    public static final String CHANGE_NAME = HttpHelper.rootUrl();
    public static final String BIND_PHONE = HttpHelper.rootUrl();
    public static final String BIND_ID_CARD = HttpHelper.rootUrl();
}
