/*
 * Holds the session-wide state as one shared instance: the current activity and context, game
 * data, icon callback, listener, current order and logged-in account, each set and read through
 * plain accessors. refreshSDKActivity updates activity and context together. getNetWrokType uses
 * the stored context to classify the active connection into one of five levels and returns a label
 * for it.
 */
package com.fenterex.lib;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;

import com.fenterex.lib.core.IconCallback;
import com.fenterex.lib.core.LSCore;
import com.fenterex.lib.model.init.GameData;
import com.fenterex.lib.model.order.LSOrder;
import com.fenterex.AccountInfo;
import com.melviria.NativeBridge;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 描述：用于存储登陆后的会话期间用的数据
 */
public class CoreData {
    /**
     * Created eagerly when the class loads; the private constructor leaves getInstance as the only
     * way to reach it.
     */
    private static final CoreData ourInstance = new CoreData();
    /**当前最新SDK activity*/
    private Activity activity;
    private Context context;
    private GameData gameData;
    private IconCallback iconCallback;
    private LSListener listener;
    private LSOrder order;

    private AccountInfo user;

    private CoreData() {
    }

    public static CoreData getInstance() {
        return ourInstance;
    }

    @Nullable
    public Activity getActivity() {
        return activity;
    }

    public Context getContext() {
        return context;
    }

    @Nullable
    public GameData getGameData() {
        return gameData;
    }

    /**
     * Ignores the stored gameData field and asks GameData for the value tied to the given context.
     */
    @NonNull
    public GameData getGameData(@NonNull Context context) {
        return GameData.get(context);
    }


    @Nullable
    public IconCallback getIconCallback() {
        return iconCallback;
    }

    public LSListener getListener() {
        return listener;
    }

    public LSOrder getOrder() {
        return order;
    }

    @SuppressWarnings("WeakerAccess")
    @Nullable
    public AccountInfo getUser() {
        // Null until setUser has been called.
        return user;
    }

    /**
     * 获取当前系统网络类型
     */
    public String getNetWrokType(){
        // Without a context no system service can be queried, so a fixed label is returned right
        // away.
        if(context == null) return NativeBridge.decode(new byte[] {},
                new byte[] {});
        //获取手机的连接服务管理器，这里是连接管理器类
        int netWrokState = 0;//0:无网络，1：wifi，2：2g及其他，3：3g，4：4g
        ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService(NativeBridge.decode(new byte[] {},
                        new byte[] {}));
        // A null result means no active network, leaving the state at 0; connection types other
        // than Wi-Fi and mobile also stay at 0.
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni != null) {
            int netType = ni.getType();
            if (netType == ConnectivityManager.TYPE_WIFI) {
                //wifi已连接
                netWrokState = 1;
            } else if (netType == ConnectivityManager.TYPE_MOBILE) {
                int subType = ni.getSubtype();
                TelephonyManager tm = (TelephonyManager) context.getSystemService(
                        NativeBridge.decode(new byte[] {},
                                new byte[] {}));
                // LTE counts as 4 and UMTS, HSDPA or EVDO_0 as 3, but only when not roaming.
                if (subType == TelephonyManager.NETWORK_TYPE_LTE
                        && !tm.isNetworkRoaming()) {
                    netWrokState = 4;
                } else if ((subType == TelephonyManager.NETWORK_TYPE_UMTS
                        || subType == TelephonyManager.NETWORK_TYPE_HSDPA
                        || subType == TelephonyManager.NETWORK_TYPE_EVDO_0)
                        && !tm.isNetworkRoaming()) {
                    netWrokState = 3;
                } else if (subType == TelephonyManager.NETWORK_TYPE_GPRS
                        || subType == TelephonyManager.NETWORK_TYPE_EDGE
                        || subType == TelephonyManager.NETWORK_TYPE_CDMA
                        && !tm.isNetworkRoaming()) {
                    // Because && binds before ||, the roaming test here applies only to CDMA; GPRS
                    // and EDGE land here even when roaming, and any other mobile subtype,
                    // including LTE or 3G while roaming, reaches the else and gets the same 2.
                    netWrokState = 2;
                } else {
                    netWrokState = 2;
                }
            }
        }

        // Each state from 0 to 4 maps to its own decoded label.
        String type = "";
        switch (netWrokState){
            case 0:
                type = NativeBridge.decode(new byte[] {}, new byte[] {-81, 22});
                break;
            case 1:
                type = NativeBridge.decode(new byte[] {}, new byte[] {-41, 37});
                break;
            case 2:
                type = NativeBridge.decode(new byte[] {-106, 73},
                        new byte[] {-14, 92});
                break;
            case 3:
                type = NativeBridge.decode(new byte[] {9, 73},
                        new byte[] {-14, -58});
                break;
            case 4:
                type = NativeBridge.decode(new byte[] {-58, 14},
                        new byte[] {-73, 14});
                break;
            default:
                type = NativeBridge.decode(new byte[] {}, new byte[] {-30, 124});
                break;
        }
        return type;
    }

    /**
     * Each map entry becomes a string member of the JSON object.
     */
    public String mapToJsonData(HashMap<String , String> map){
        JSONObject json = new JSONObject(map);
        return json.toString();
    }

    @Deprecated
    public boolean isLogin(Context context) {
        // Delegates to LSCore with the given context instead of using any state held here.
        return LSCore.getInstance().isLogin(context);
    }

    /**
     * Keeps activity and context pointing at the same object, unlike setActivity, which leaves the
     * context unchanged.
     */
    public void refreshSDKActivity(Activity activity){
        this.activity = activity;
        this.context = activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setGameData(GameData gameData) {
        this.gameData = gameData;
    }

    public void setIconCallback(IconCallback iconCallback) {
        this.iconCallback = iconCallback;
    }

    public void setListener(LSListener listener) {
        this.listener = listener;
    }

    @Deprecated
    public void setLogin(boolean logined) {
    }

    public void setOrder(LSOrder order) {
        this.order = order;
    }

    public void setUser(AccountInfo user) {
        this.user = user;
    }
}
