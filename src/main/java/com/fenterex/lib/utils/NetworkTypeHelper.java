/*
 * Turns the device's active connection into one of six label strings. getNetworkType first maps
 * the connection to an int code: -1 for none, 1 for Wi-Fi, 2, 4 and 8 for mobile generations, and
 * 0 for anything else. A second switch then picks the label from that code. Any exception while
 * querying leaves the code at 0, which gives the unknown label.
 */
package com.fenterex.lib.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.melviria.NativeBridge;

public class NetworkTypeHelper {

    // 无网络
    private static final String noNetwork = NativeBridge.decodeString(new byte[]{}, new byte[]{});
    // 未知网络
    private static final String unknownNetwork = NativeBridge.decodeString(new byte[]{}, new byte[]{});
    // WIFI网络
    private static final String wifi = NativeBridge.decodeString(new byte[]{}, new byte[]{});
    // 2G网络
    private static final String network2G = NativeBridge.decodeString(new byte[]{}, new byte[]{});
    // 3G网络
    private static final String network3G = NativeBridge.decodeString(new byte[]{}, new byte[]{});
    // 4G网络
    private static final String network4G = NativeBridge.decodeString(new byte[]{}, new byte[]{});

    public static String getNetworkType(Context context) {
        // 0 is the fallback. It stays when the connection is neither Wi-Fi nor mobile, and when a
        // query throws.
        int networkType = 0;
        try {
            // Both system services are looked up by decoded names. A null service or a missing
            // phone-state permission throws, and the catch below leaves the code at 0.
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(NativeBridge.decodeString(new byte[]{}, new byte[]{}));
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // A null NetworkInfo, or one reported as unavailable, counts as no network and gets
            // -1, not the unknown code.
            if (null != networkInfo && networkInfo.isAvailable()) {
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    networkType = 1;
                } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(NativeBridge.decodeString(new byte[]{}, new byte[]{}));
                    // Example: NETWORK_TYPE_HSPA falls in the first case group and sets 4, so the
                    // second switch returns network3G. LTE sets 8 and returns network4G.
                    int mobileNetworkType = telephonyManager.getNetworkType();
                    switch (mobileNetworkType) {
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                            // 3G
                            networkType = 4;
                            break;
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                            // 2G
                            networkType = 2;
                            break;
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            // 4G
                            networkType = 8;
                            break;
                        // Subtypes not listed, including NETWORK_TYPE_NR and NETWORK_TYPE_UNKNOWN,
                        // end here and report the unknown label.
                        default:
                            networkType = 0;
                            break;
                    }
                }
            } else {
                networkType = -1; // 无网络
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String ret;
        // Each path above sets exactly one code. 0 and any value not listed fall to default and
        // give unknownNetwork.
        switch (networkType) {
            case -1:
                ret = noNetwork;
                break;
            case 1:
                ret = wifi;
                break;
            case 2:
                ret = network2G;
                break;
            case 4:
                ret = network3G;
                break;
            case 8:
                ret = network4G;
                break;
            default:
                ret = unknownNetwork;
                break;
        }
        return ret;
    }

}
