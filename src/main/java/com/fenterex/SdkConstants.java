package com.fenterex;

public class SdkConstants {
    /** The page PolicyLinkSpan opens: the terms page, first of the two links as in PhoneLoginView (okUrl there). */
    public static String LINK_DIALOG_TYPE = ResourceConfig.okUrl;
}
