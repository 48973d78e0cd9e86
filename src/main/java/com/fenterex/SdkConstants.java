package com.fenterex;

public class SdkConstants {
    /** The page PolicyLinkSpan opens: the terms page, first of the two links as in PhoneLoginView (okUrl there). */
    public static String POLICY_LINK_URL = ResourceConfig.okUrl;
}
