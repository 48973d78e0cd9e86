/*
 * Builds one shared game configuration object from a properties file bundled with the app, the
 * first time get(Context) is called. get tries a path made of two decoded segments joined by the
 * file separator, falls back to a second decoded location, and throws if neither loads. It then
 * copies the needed entries into fields, passing some through ZipString.zipString2Json and parsing
 * numeric flags as ints. It also sets AppConfig.debug and registers the instance with CoreData.
 * Later calls return the cached instance, and getProperty reads any other key from the kept
 * Properties.
 */
package com.fenterex.lib.model.init;

import android.content.Context;
import android.support.annotation.NonNull;

import com.fenterex.AppConfig;
import com.fenterex.lib.CoreData;
import com.fenterex.lib.utils.ZipString;
import com.fenterex.lib.utils.DeviceInfoUtils;
import com.melviria.NativeBridge;

import java.io.File;
import java.util.Properties;

/**
 * Game configuration read from the SDK properties file.
 **/
public class GameData {
    /**
     * Shared instance created by the first get call that gets past the loading checks; nothing in
     * this class clears it.
     */
    private static GameData gameData;

    /**
     * Kept so getProperty can serve keys that have no field; every instance handed out by get has
     * it set before returning.
     */
    private Properties properties;
    public String appid;
    public String appkey;
    public String refer;
    public String merchantId;
    public String gameId;
    public String serverId;
    public String gameName;
    /**
     * Integer flags parsed in get from string entries, each with a decoded default used when the
     * entry is absent.
     */
    public int landScape;
    public int logDebug;
    public int isSplashShow;
    public String pfc;
    public int usePlatformExit;
    /**
     * True only when the entry equals a decoded value exactly (String.equals), so a missing entry
     * gives false.
     */
    private boolean useQuietLogin;
    private boolean doNotShowExit;

    private GameData() {
    }

    /**
     * Only the first call reads the file, and later calls ignore the context. Loading goes through
     * the application context, not the caller's.
     */
    public static GameData get(@NonNull Context context) {
        if (gameData == null) {
            Properties properties = DeviceInfoUtils.loadProperties(context.getApplicationContext(), NativeBridge.decodeString(new byte[]{}, new byte[]{}) + File.separator + NativeBridge.decodeString(new byte[]{}, new byte[]{}));
            // Second location tried only when the first load returns null.
            if (properties == null) {
                properties = DeviceInfoUtils.loadProperties(context.getApplicationContext(), NativeBridge.decodeString(new byte[]{}, new byte[]{}));
            }
            if (properties == null) {
                // Failing here leaves gameData null, so the next get call tries loading again.
                throw new NullPointerException(NativeBridge.decodeString(new byte[]{}, new byte[]{}));
            }
            gameData = new GameData();
            gameData.properties = properties;

            // appid and appkey go through ZipString.zipString2Json when present and become an
            // empty string when absent, never null; pfc below becomes null when absent instead.
            gameData.setAppid(properties.getProperty(NativeBridge.decodeString(new byte[]{}, new byte[]{})) != null ? ZipString.zipString2Json(properties.getProperty(NativeBridge.decodeString(new byte[]{}, new byte[]{}))) : "");
            gameData.setAppkey(properties.getProperty(NativeBridge.decodeString(new byte[]{}, new byte[]{})) != null ? ZipString.zipString2Json(properties.getProperty(NativeBridge.decodeString(new byte[]{}, new byte[]{}))) : "");
            // The result is trimmed, so whitespace around the value in the file does not reach
            // callers.
            gameData.setRefer(properties.getProperty(NativeBridge.decodeString(new byte[]{}, new byte[]{}), NativeBridge.decodeString(new byte[]{}, new byte[]{})).trim());
            // Stored raw, so these are null when the key is missing.
            gameData.setMerchantId(properties.getProperty(NativeBridge.decodeString(new byte[]{}, new byte[]{})));
            gameData.setGameId(properties.getProperty(NativeBridge.decodeString(new byte[]{}, new byte[]{})));
            gameData.setServerId(properties.getProperty(NativeBridge.decodeString(new byte[]{}, new byte[]{})));
            gameData.setGameName(properties.getProperty(NativeBridge.decodeString(new byte[]{}, new byte[]{})));
            // A value that is not a number makes Integer.parseInt throw NumberFormatException out
            // of get.
            gameData.setLandScape(Integer.parseInt(properties.getProperty(NativeBridge.decodeString(new byte[]{}, new byte[]{}), NativeBridge.decodeString(new byte[]{}, new byte[]{}))));
            gameData.setDebug(Integer.parseInt(properties.getProperty(NativeBridge.decodeString(new byte[]{}, new byte[]{}), NativeBridge.decodeString(new byte[]{}, new byte[]{}))));
            gameData.setIsSplashShow(Integer.parseInt(properties.getProperty(NativeBridge.decodeString(new byte[]{}, new byte[]{}), NativeBridge.decodeString(new byte[]{}, new byte[]{}))));
            gameData.setUsePlatformExit(Integer.parseInt(properties.getProperty(NativeBridge.decodeString(new byte[]{}, new byte[]{}), NativeBridge.decodeString(new byte[]{}, new byte[]{}))));
            gameData.setPfc(properties.getProperty(NativeBridge.decodeString(new byte[]{}, new byte[]{})) != null ? ZipString.zipString2Json(properties.getProperty(NativeBridge.decodeString(new byte[]{}, new byte[]{}))) : null);

            gameData.setUseQuietLogin(NativeBridge.decodeString(new byte[]{}, new byte[]{}).equals(properties.getProperty(NativeBridge.decodeString(new byte[]{}, new byte[]{}))));
            gameData.setDoNotShowExit(NativeBridge.decodeString(new byte[]{}, new byte[]{}).equals(properties.getProperty(NativeBridge.decodeString(new byte[]{}, new byte[]{}))));

            // Only the value 1 turns debug on; for example 0 or 2 both leave AppConfig.debug
            // false.
            AppConfig.debug = gameData.getDebug() == 1;
            CoreData.getInstance().setGameData(gameData);
        }
        return gameData;
    }


    /**
     * Returns the raw file value with no ZipString decoding, or null if the key is absent.
     */
    public String getProperty(String name) {
        return properties.getProperty(name);
    }

    public String getProperty(String name, String defaultValue) {
        return properties.getProperty(name, defaultValue);
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getAppkey() {
        return appkey;
    }

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }

    public String getRefer() {
        return refer;
    }

    public void setRefer(String refer) {
        this.refer = refer;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public int getLandScape() {
        return landScape;
    }

    public void setLandScape(int landScape) {
        this.landScape = landScape;
    }

    public int getDebug() {
        return logDebug;
    }

    public void setDebug(int logDebug) {
        this.logDebug = logDebug;
    }

    public int getIsSplashShow() {
        return isSplashShow;
    }

    public void setIsSplashShow(int isSplashShow) {
        this.isSplashShow = isSplashShow;
    }

    public String getPfc() {
        return pfc;
    }

    public void setPfc(String pfc) {
        this.pfc = pfc;
    }

    public boolean isUseQuietLogin() {
        return useQuietLogin;
    }

    public void setUseQuietLogin(boolean useQuietLogin) {
        this.useQuietLogin = useQuietLogin;
    }

    public int getUsePlatformExit() {
        return usePlatformExit;
    }

    public void setUsePlatformExit(int usePlatformExit) {
        this.usePlatformExit = usePlatformExit;
    }

    public boolean isDoNotShowExit() {
        return doNotShowExit;
    }

    public void setDoNotShowExit(boolean doNotShowExit) {
        this.doNotShowExit = doNotShowExit;
    }

}
