/*
 * Static helpers that read device identifiers, network details and app metadata, plus a few UI
 * conveniences. The identifier getters (getWifiMac, getImei, getSlotDeviceId, getAndroidId) first
 * return a value cached in PrefsStore and query the system only when that cache is empty and
 * PrefsStore.isAllowed passes for the key. getDeviceId builds on them. It tries prefs, then the
 * first DeviceFileStore record, then hashes the collected identifiers with digestString, and saves
 * the result only when GameCore.sdkCommonParams is set. loadDexClassLoader copies a dex asset into
 * internal storage and builds a class loader only after verifyFile matches the file's digest
 * against an expected value from AssetProperties.
 */
package com.fenterex.lib.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;

import com.fenterex.OaidStore;
import com.fenterex.PrefsStore;
import com.fenterex.lib.bean.DeviceBean;
import com.fenterex.lib.core.GameCore;
import com.melviria.NativeBridge;

import dalvik.system.DexClassLoader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

public class DeviceInfoUtils {
    /**
     * @return WIFI MAC 地址
     */
    public static String getWifiMac(Context context) {
        // The cached value wins; the interface lookup below runs only when the cache is empty and
        // the key is allowed.
        String macAddress = PrefsStore.getString(context, NativeBridge.decode(new byte[]{}, new byte[]{}), "");
        if (TextUtils.isEmpty(macAddress) && PrefsStore.isAllowed(context, NativeBridge.decode(new byte[]{}, new byte[]{}))) {
            try {
                // Tries one interface name, and a second name if the first interface is absent.
                NetworkInterface network = NetworkInterface.getByName(NativeBridge.decode(new byte[]{}, new byte[]{}));
                if (network == null) {
                    network = NetworkInterface.getByName(NativeBridge.decode(new byte[]{}, new byte[]{}));
                }
                // With neither interface present, getInetMacAddress uses whichever interface owns
                // the first suitable local address.
                if (network == null) {
                    macAddress = getInetMacAddress();
                } else {
                    // getHardwareAddress can return null; the for-each loop then throws, and the
                    // catch falls back to getInetMacAddress.
                    byte[] addr = network.getHardwareAddress();
                    StringBuilder buffer = new StringBuilder();
                    for (byte b : addr) {
                        buffer.append(String.format(NativeBridge.decode(new byte[]{}, new byte[]{}), b));
                    }
                    // Drops the last character that the per-byte format left at the end. The
                    // length guard keeps a zero-byte address from throwing.
                    if (buffer.length() > 0) {
                        buffer.deleteCharAt(buffer.length() - 1);
                    }
                    macAddress = buffer.toString();
                }
            } catch (Exception ignored) {
                macAddress = getInetMacAddress();
            }
            // The result is stored even when empty. Because the cache check uses isEmpty, an empty
            // result is looked up again on the next call.
            PrefsStore.putString(context, NativeBridge.decode(new byte[]{}, new byte[]{}), macAddress);
        }
        return macAddress;
    }

    /**
     * Follows the same cache-then-query pattern as getImei, but reads the identifier through a
     * reflected TelephonyManager method with slot index 1.
     */
    public static String getSlotDeviceId(Context context) {
        String deviceId = PrefsStore.getString(context, NativeBridge.decode(new byte[]{}, new byte[]{}), "");
        if (TextUtils.isEmpty(deviceId) && PrefsStore.isAllowed(context, NativeBridge.decode(new byte[]{}, new byte[]{}))) {
            try {
                // From Android Q on, it returns "" without querying or caching.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    return "";
                }
                // Proceeds when the runtime is below M, where no runtime permission check applies,
                // or when the permission is granted.
                if (!((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context.checkSelfPermission(NativeBridge.decode(new byte[]{}, new byte[]{})) != PackageManager.PERMISSION_GRANTED))) {
                    TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(NativeBridge.decode(new byte[]{}, new byte[]{}));
                    // getDeclaredMethod searches only the runtime class itself. If it finds no
                    // matching int-parameter method, it throws, and the method returns "".
                    Method method = telephonyManager.getClass().getDeclaredMethod(NativeBridge.decode(new byte[]{}, new byte[]{}), int.class);
                    // A null return from the reflected call makes toString throw; the catch then
                    // leads to "".
                    deviceId = method.invoke(telephonyManager, 1).toString();
                    if (!TextUtils.isEmpty(deviceId)) {
                        // Only a non-empty id is cached, through saveSlotDeviceId rather than
                        // putString.
                        PrefsStore.saveSlotDeviceId(context, deviceId);
                        return deviceId;
                    }
                }
            } catch (Exception e) {
                String message = NativeBridge.decode(new byte[]{}, new byte[]{}) + e;
            }
            return "";
        } else {
            // This branch covers a non-empty cache, and also a disallowed key with an empty cache,
            // which returns "".
            return deviceId;
        }
    }

    /**
     * Not cached: it reads the current connection's SSID on every call and returns "" rather than
     * null.
     */
    public static String getWifiSsid(Context context) {
        // 获取wifi名称
        String wifiSsid = null;
        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(NativeBridge.decode(new byte[]{}, new byte[]{}));
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            wifiSsid = wifiInfo.getSSID();

        } catch (Exception e) {
            e.printStackTrace();
        }
        // A null SSID, or any exception from the manager or connection info, ends up as "".
        if (wifiSsid == null) {
            wifiSsid = "";
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // When the SSID both starts and ends with the given markers, substring(1, length - 1)
            // removes one character from each end.
            if (wifiSsid.startsWith(NativeBridge.decode(new byte[]{}, new byte[]{})) && wifiSsid.endsWith(NativeBridge.decode(new byte[]{}, new byte[]{}))) {
                wifiSsid = wifiSsid.substring(1, wifiSsid.length() - 1);
            }
        }
        // One specific SSID value is reported as "".
        if (NativeBridge.decode(new byte[]{}, new byte[]{}).equals(wifiSsid)) {
            wifiSsid = "";
        }
        return wifiSsid;
    }

    /**
     * Streams the file through a digest in 1024-byte chunks and compares the hex result, ignoring
     * case, with an expected value from the asset properties.
     */
    private static boolean verifyFile(Context context, File file) {
        String hash = null;
        if (file.isFile()) {
            byte[] buffer = new byte[1024];
            try {
                FileInputStream fis = new FileInputStream(file);
                MessageDigest md;
                try {
                    md = MessageDigest.getInstance(NativeBridge.decode(new byte[]{}, new byte[]{}));
                    while (true) {
                        int numRead = fis.read(buffer, 0, 1024);
                        if (numRead == -1) {
                            break;
                        }
                        md.update(buffer, 0, numRead);
                    }
                } finally {
                    fis.close();
                }
                // Signum 1 treats the digest as unsigned. toString(16) drops leading zero nibbles,
                // so the loop below prepends padding until the text is 32 characters long.
                BigInteger bi = new BigInteger(1, md.digest());
                StringBuilder hex = new StringBuilder(bi.toString(16));
                while (hex.length() < 32) {
                    hex.insert(0, NativeBridge.decode(new byte[]{}, new byte[]{}));
                }
                hash = hex.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A missing file, or any read or digest failure, leaves hash null and fails verification.
        if (hash == null) {
            return false;
        }
        if (hash.isEmpty()) {
            return false;
        }
        // If the property is absent, equalsIgnoreCase(null) is false, so verification fails.
        if (!hash.equalsIgnoreCase(AssetProperties.loadProperties(context).getProperty(NativeBridge.decode(new byte[]{}, new byte[]{})))) {
            return false;
        }
        return true;
    }

    /**
     * Returns the cached IMEI, or queries TelephonyManager below Android Q when the permission
     * check passes. A non-empty result is cached; otherwise it returns "".
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei(Context context) {
        String imei = PrefsStore.getString(context, NativeBridge.decode(new byte[]{}, new byte[]{}), "");
        if (TextUtils.isEmpty(imei) && PrefsStore.isAllowed(context, NativeBridge.decode(new byte[]{}, new byte[]{}))) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    return "";
                }
                if (!((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context.checkSelfPermission(NativeBridge.decode(new byte[]{}, new byte[]{})) != PackageManager.PERMISSION_GRANTED))) {
                    TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(NativeBridge.decode(new byte[]{}, new byte[]{}));
                    // On O and later it tries getImei, then getMeid when that is empty; older
                    // releases use getDeviceId.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        imei = telephonyManager.getImei();
                        if (TextUtils.isEmpty(imei)) {
                            imei = telephonyManager.getMeid();
                        }
                    } else {
                        imei = telephonyManager.getDeviceId();
                    }
                    if (!TextUtils.isEmpty(imei)) {
                        PrefsStore.putString(context, NativeBridge.decode(new byte[]{}, new byte[]{}), imei);
                        return imei;
                    }
                }
            } catch (Exception e) {
                String message = NativeBridge.decode(new byte[]{}, new byte[]{}) + e;
            }
            return "";
        } else {
            return imei;
        }
    }

    /**
     * Reads the Android ID from Settings.Secure when the cache is empty and allowed. A non-empty
     * value is saved via saveAndroidId, and any failure or empty value returns "".
     */
    public static String getAndroidId(Context context) {
        String androidId = PrefsStore.getString(context, NativeBridge.decode(new byte[]{}, new byte[]{}), "");
        if (TextUtils.isEmpty(androidId) && PrefsStore.isAllowed(context, NativeBridge.decode(new byte[]{}, new byte[]{}))) {
            try {
                androidId = Settings.Secure.getString(context.getContentResolver(), NativeBridge.decode(new byte[]{}, new byte[]{}));
                if (!TextUtils.isEmpty(androidId)) {
                    PrefsStore.saveAndroidId(context, androidId);
                    return androidId;
                }
            } catch (Exception e) {

            }
            return "";
        } else {
            return androidId;
        }
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    /**
     * Any Throwable, not just lookup failures, turns into "".
     */
    public static String getAppName(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            return String.valueOf(packageManager.getApplicationLabel(context.getApplicationInfo()));
        } catch (Throwable e) {
            return "";
        }
    }

    /**
     * 获取应用版本名
     */
    public static String getAppVersionName(Context context) {
        // This default is returned when the package lookup throws; otherwise
        // packageInfo.versionName is returned as is, which may be null.
        String versionName = NativeBridge.decode(new byte[]{}, new byte[]{});
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Returns an IPv4 string for a connected mobile or Wi-Fi network. It returns null for other
     * network types, no active network, or any exception.
     */
    public static String getIpAddress(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(NativeBridge.decode(new byte[]{}, new byte[]{}));
            NetworkInfo ni = cm.getActiveNetworkInfo();
            if (ni != null && ni.isConnected()) {
                if (ni.getType() == ConnectivityManager.TYPE_MOBILE) {
                    // For mobile it walks every interface, not only the mobile one, and returns
                    // the first non-loopback IPv4 address found.
                    Enumeration en = NetworkInterface.getNetworkInterfaces();
                    while (en.hasMoreElements()) {
                        NetworkInterface intf = (NetworkInterface) en.nextElement();
                        Enumeration enumIpAddr = intf.getInetAddresses();
                        while (enumIpAddr.hasMoreElements()) {
                            InetAddress inetAddress = (InetAddress) enumIpAddr.nextElement();
                            if (!inetAddress.isLoopbackAddress()) {
                                if (inetAddress instanceof Inet4Address) {
                                    return inetAddress.getHostAddress();
                                }
                            }
                        }
                    }
                } else if (ni.getType() == ConnectivityManager.TYPE_WIFI) {
                    WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(NativeBridge.decode(new byte[]{}, new byte[]{}));
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    int ipAddress = wifiInfo.getIpAddress();
                    return formatIpAddress(ipAddress);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Splits the int lowest byte first, the order WifiInfo packs the address in. For example,
     * 0x0100A8C0 yields 192, 168, 0 and 1 joined by the separators. Masking with 0xFF keeps the
     * arithmetic shift safe for negative ints.
     */
    public static String formatIpAddress(int ip) {
        return (ip & 0xFF) + NativeBridge.decode(new byte[]{}, new byte[]{}) + ((ip >> 8) & 0xFF) + NativeBridge.decode(new byte[]{}, new byte[]{}) + ((ip >> 16) & 0xFF) + NativeBridge.decode(new byte[]{}, new byte[]{}) + ((ip >> 24) & 0xFF);
    }

    /**
     * Each digit is drawn independently from 0 to 9, so leading zeros can occur. A digitCount of
     * zero or less gives "".
     */
    public static String randomDigits(Context context, int digitCount) {
        SecureRandom secureRandom = new SecureRandom();
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < digitCount; i++) {
            builder.append(secureRandom.nextInt(10));
        }
        return builder.toString();
    }

    public static String getDeviceId(Context context) {
        String deviceId = PrefsStore.getString(context, NativeBridge.decode(new byte[]{}, new byte[]{}), "");
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        } else {
            // With no cached id, it falls back to the first record in DeviceFileStore and copies
            // that id into prefs.
            List<DeviceBean> records = DeviceFileStore.loadRecords(context);
            if (records != null && records.size() != 0) {
                deviceId = records.get(0).getDev();
            }
            if (!TextUtils.isEmpty(deviceId)) {
                PrefsStore.putString(context, NativeBridge.decode(new byte[]{}, new byte[]{}), deviceId);
                return deviceId;
            }
            String time = NativeBridge.decode(new byte[]{}, new byte[]{});
            String imei = getImei(context);
            String slotId = getSlotDeviceId(context);
            String wifiMac = getWifiMac(context);
            String oaidStore = OaidStore.getOaid(context);
            // A random UUID is used only when OAID, IMEI and slot id are all empty and the MAC is
            // empty or matches one of two placeholder values. Otherwise all four sources are
            // concatenated.
            if (TextUtils.isEmpty(oaidStore) && (TextUtils.isEmpty(wifiMac) || NativeBridge.decode(new byte[]{}, new byte[]{}).equals(wifiMac) || NativeBridge.decode(new byte[]{}, new byte[]{}).equals(wifiMac)) && TextUtils.isEmpty(imei) && TextUtils.isEmpty(slotId)) {
                deviceId = UUID.randomUUID().toString() + time;
            } else {
                deviceId = imei + slotId + wifiMac + oaidStore + time;
            }
            // The input here is never empty, so digestString returns a real hex digest,
            // lowercased.
            deviceId = digestString(deviceId).toLowerCase();
            // Without sdkCommonParams nothing is persisted, so each call recomputes the id. In the
            // UUID branch, that gives a different id every time.
            if (GameCore.sdkCommonParams != null) {
                PrefsStore.putString(context, NativeBridge.decode(new byte[]{}, new byte[]{}), deviceId);
                DeviceBean deviceBean = new DeviceBean();
                deviceBean.setDev(deviceId);
                deviceBean.setDevImei(imei);
                DeviceFileStore.saveRecord(context, deviceBean);
            }
            return deviceId;
        }
    }

    @Nullable
    public static ActivityInfo getMainActivityInfo(Context context) {
        Intent resolveIntent = new Intent(NativeBridge.decode(new byte[]{}, new byte[]{}));
        resolveIntent.addCategory(NativeBridge.decode(new byte[]{}, new byte[]{}));
        PackageManager pManager = context.getPackageManager();
        List<ResolveInfo> apps = pManager.queryIntentActivities(resolveIntent, 0);
        for (ResolveInfo ri : apps) {
            if (ri.activityInfo.packageName.equals(context.getPackageName())) {
                return ri.activityInfo;
            }
        }
        return null;
    }

    /**
     * 获取时区英文缩写
     */
    public static String getTimeZoneName() {
        TimeZone localTimeZone = TimeZone.getDefault();
        String timeZoneName = localTimeZone.getDisplayName(false, TimeZone.SHORT);
        if (timeZoneName.contentEquals(NativeBridge.decode(new byte[]{}, new byte[]{}))) {
            return NativeBridge.decode(new byte[]{}, new byte[]{});
        }
        return timeZoneName;
    }

    /**
     * Finds the interface owning getLocalInetAddress's address and formats its hardware address as
     * uppercase hex pairs joined by ':'. Any failure, including no address found, returns "".
     */
    private static String getInetMacAddress() {
        try {
            InetAddress ia = getLocalInetAddress();
            byte[] mac = NetworkInterface.getByInetAddress(ia).getHardwareAddress();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < mac.length; i++) {
                if (i != 0) {
                    sb.append(':');
                }
                String s = Integer.toHexString(mac[i] & 0xFF);
                // 0 + s is int-plus-String concatenation, which pads a single hex digit: byte 0x0A
                // gives "a", then "0a", and finally "0A" after upperCase.
                sb.append(s.length() == 1 ? 0 + s : s);
            }
            return sb.toString().toUpperCase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns the first non-loopback address whose text does not contain the given substring, or
     * null.
     */
    private static InetAddress getLocalInetAddress() {
        InetAddress ip = null;
        try {
            for (Enumeration<NetworkInterface> en_netInterface = NetworkInterface.getNetworkInterfaces(); en_netInterface.hasMoreElements(); ) {
                NetworkInterface ni = en_netInterface.nextElement();
                for (Enumeration<InetAddress> en_ip = ni.getInetAddresses(); en_ip.hasMoreElements(); ) {
                    ip = en_ip.nextElement();
                    // The else branch resets ip, so a rejected last address of one interface does
                    // not stop the outer loop.
                    if (!ip.isLoopbackAddress() && !ip.getHostAddress().contains(NativeBridge.decode(new byte[]{}, new byte[]{}))) break;
                    else ip = null;
                }
                if (ip != null) {
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ip;
    }


    @SuppressLint("MissingPermission")
    public static String getPhoneNumber(Context context) {
        String number = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(NativeBridge.decode(new byte[]{}, new byte[]{}));
            number = tm.getLine1Number();
        } catch (Exception e) {
            number = "";
        }
        return number;
    }

    /**
     * 获取当前网络类型
     */
    public static String getNetworkTypeName(Context context) {
        String networkName = NativeBridge.decode(new byte[]{}, new byte[]{});
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(NativeBridge.decode(new byte[]{}, new byte[]{}));
            NetworkInfo mobileInfo = manager.getActiveNetworkInfo();
            return mobileInfo.getTypeName();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return networkName;
    }

    /**
     * Reuses an internal copy of the dex whose digest already verifies; otherwise it copies the
     * asset over it and verifies again. It returns null when the asset cannot be opened, copied or
     * closed, and throws when the copy fails verification.
     */
    public static DexClassLoader loadDexClassLoader(Context context) {
        String DEX_ASSET_PATH = NativeBridge.decode(new byte[]{}, new byte[]{}) + File.separator + NativeBridge.decode(new byte[]{}, new byte[]{});

        File dexInternalStoragePath = new File(context.getFilesDir(), DEX_ASSET_PATH);
        if (verifyFile(context, dexInternalStoragePath)) {
            // The app's cache directory is the optimized-output directory, no native library path
            // is given, and the app's class loader is the parent.
            return new DexClassLoader(dexInternalStoragePath.getAbsolutePath(), context.getCacheDir().getAbsolutePath(), null, context.getClassLoader());
        }
        InputStream is;
        try {
            is = context.getApplicationContext().getAssets().open(DEX_ASSET_PATH);
        } catch (IOException e) {
            return null;
        }
        try {
            File parent = dexInternalStoragePath.getParentFile();
            if (parent != null) {
                // If the parent directory cannot be created, nothing is written, and the
                // verification below then throws.
                if (parent.isDirectory() || parent.mkdirs()) {
                    FileOutputStream fos = new FileOutputStream(dexInternalStoragePath);
                    try {
                        byte[] buf = new byte[1024];
                        while (true) {
                            int len = is.read(buf);
                            if (len == -1) {
                                break;
                            }
                            fos.write(buf, 0, len);
                        }
                    } finally {
                        fos.close();
                    }
                }
            }
        } catch (IOException e) {
            return null;
        } finally {
            // A failure closing the asset returns null even after a successful copy.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    return null;
                }
            }
        }

        // The fresh copy must match the expected digest; a mismatch is an exception rather than a
        // null return.
        if (!verifyFile(context, dexInternalStoragePath)) {
            throw new RuntimeException(NativeBridge.decode(new byte[]{}, new byte[]{}));
        }
        return new DexClassLoader(dexInternalStoragePath.getAbsolutePath(), context.getCacheDir().getAbsolutePath(), null, context.getClassLoader());
    }

    /**
     * Loads a UTF-8 properties asset. It returns null when the asset cannot be opened, and the
     * partly filled Properties when loading fails midway.
     */
    public static Properties loadProperties(Context ctx, String filename) {
        InputStream inputStream = null;
        Properties properties = null;
        try {
            AssetManager assetManager = ctx.getResources().getAssets();
            inputStream = assetManager.open(filename);
            properties = new Properties();
            properties.load(new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8)));
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return properties;
    }

    /**
     * 获取应用签名摘要（十六进制大写）
     */
    public static String getSignatureHash(Context context, String algorithm) {
        try {
            Signature signature;
            // On P and later the first getApkContentsSigners entry is used; older releases use
            // signatures[0].
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES);
                SigningInfo signingInfo = packageInfo.signingInfo;
                signature = signingInfo.getApkContentsSigners()[0];
            } else {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
                signature = packageInfo.signatures[0];
            }
            byte[] cert = signature.toByteArray();
            MessageDigest algorithmInstance = MessageDigest.getInstance(algorithm);
            byte[] digestedCertArray = algorithmInstance.digest(cert);
            StringBuilder hexString = new StringBuilder();
            for (byte aDigestedCertArray : digestedCertArray) {
                String appendString = Integer.toHexString(0xFF & aDigestedCertArray).toUpperCase();
                // Pads single-digit bytes so each byte contributes exactly two hex characters.
                if (appendString.length() == 1) hexString.append(NativeBridge.decode(new byte[]{}, new byte[]{}));
                hexString.append(appendString);
            }
            return hexString.toString();
        } catch (Throwable e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Returns lowercase hex of the UTF-8 bytes' digest. Null or empty input, or a digest failure,
     * gives "".
     */
    public static String digestString(String string) {
        if (!TextUtils.isEmpty(string)) {
            try {
                MessageDigest digest = MessageDigest.getInstance(NativeBridge.decode(new byte[]{}, new byte[]{}));
                byte[] bytes = digest.digest(string.getBytes(StandardCharsets.UTF_8));
                StringBuilder hex = new StringBuilder(2 * bytes.length);
                int i = bytes.length;
                int j = 0;
                while (j < i) {
                    int k = bytes[j] & 0xFF;
                    // Bytes below 16 produce one hex digit, so they are padded to two.
                    if (k < 16) hex.append(NativeBridge.decode(new byte[]{}, new byte[]{}));
                    hex.append(Integer.toHexString(k));
                    j += 1;
                }
                return hex.toString();
            } catch (Exception ignored) {
            }
        }
        return "";
    }

    /**
     * Reflectively fetches a singleton from a named class, reads its map field, and pulls an
     * Activity out of each map value. On any failure it returns whatever was collected up to that
     * point.
     */
    public static List<Activity> getActivities() {
        List<Activity> activityList = new ArrayList<Activity>();
        try {
            Class activityThreadClass = Class.forName(NativeBridge.decode(new byte[]{}, new byte[]{}));
            Method activityThreadMethod = activityThreadClass.getDeclaredMethod(NativeBridge.decode(new byte[]{}, new byte[]{}));
            activityThreadMethod.setAccessible(true);
            Object activityThread = activityThreadMethod.invoke(null);
            Field field_mActivities = activityThreadClass.getDeclaredField(NativeBridge.decode(new byte[]{}, new byte[]{}));
            field_mActivities.setAccessible(true);
            Map activities = (Map) field_mActivities.get(activityThread);
            Set entries = activities.entrySet();
            for (Object entry : entries) {
                Object activityRecord = ((Map.Entry) entry).getValue();
                Field activity = activityRecord.getClass().getDeclaredField(NativeBridge.decode(new byte[]{}, new byte[]{}));
                activity.setAccessible(true);
                Activity ai = (Activity) activity.get(activityRecord);
                activityList.add(ai);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return activityList;
    }


    /**
     * Picks a relative-time string from the age in seconds. 0 has its own string, under 60 seconds
     * is one fixed string, and under 3600 gives minutes (150 s → 2). Under 43200 gives hours (7200
     * s → 2), and under 86400 is a fixed string. Under seven days gives days (200000 s → 2);
     * beyond that come month, year and older fixed strings. A future time gives a negative
     * interval and takes the under-a-minute branch.
     */
    public static String formatTimeAgo(Context context, long time) {
        String formatString, timeInString;
        if (time == 0) {
            return ResourceHelper.getString(context, NativeBridge.decode(new byte[]{}, new byte[]{}));
        }
        formatString = ResourceHelper.getString(context, NativeBridge.decode(new byte[]{}, new byte[]{}));
        long interval = (System.currentTimeMillis() - time) / 1000;
        if (interval < 60) { // 一分钟内
            return ResourceHelper.getString(context, NativeBridge.decode(new byte[]{}, new byte[]{}));
        }
        if (interval < 3600) { // 一小时内
            timeInString = interval / 60 + NativeBridge.decode(new byte[]{}, new byte[]{});
            return String.format(formatString, timeInString);
        }
        if (interval < 43200) { // 12小时内
            timeInString = interval / 60 / 60 + NativeBridge.decode(new byte[]{}, new byte[]{});
            return String.format(formatString, timeInString);
        }
        if (interval < 86400) { // 一天内
            return ResourceHelper.getString(context, NativeBridge.decode(new byte[]{}, new byte[]{}));
        }
        if (interval < 86400 * 7) {  //一周内
            timeInString = interval / 60 / 60 / 24 + NativeBridge.decode(new byte[]{}, new byte[]{});
            return String.format(formatString, timeInString);
        }
        if (interval < 86400 * 30) {  //一个月内
            return ResourceHelper.getString(context, NativeBridge.decode(new byte[]{}, new byte[]{}));
        }
        if (interval < 31536000) {  //一年内
            return ResourceHelper.getString(context, NativeBridge.decode(new byte[]{}, new byte[]{}));
        }
        return ResourceHelper.getString(context, NativeBridge.decode(new byte[]{}, new byte[]{}));
    }

    public static void captureView(Context context, View view) {
        // View drawing has to happen on the main thread, so the task is posted there; it then
        // moves file writing to a background executor.
        ThreadPoolUtils.getMainThreadExecutor().execute(new ViewScreenshotTask(view, context));
    }

    /**
     * Returns false without a toast for null or empty content. Otherwise it sets a plain-text
     * clip, shows the toast even when no clipboard service is returned, and returns true unless an
     * exception occurs.
     */
    public static boolean copyToClipboard(Context context, String content, String message) {
        if (content != null && !"".equals(content)) {
            try {
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(NativeBridge.decode(new byte[]{}, new byte[]{}));
                if (clipboard != null) {
                    ClipData clip = ClipData.newPlainText(null, content);
                    clipboard.setPrimaryClip(clip);
                    if (clipboard.hasPrimaryClip()) {
                        clipboard.getPrimaryClip().getItemAt(0).getText();
                    }
                }
                ToastUtil.toast(context, message);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }
}
