/*
 * Declares the calls a game makes into the SDK: initialisation, login state, payment, exit, data
 * and action reporting, plus the activity lifecycle and result events it forwards.
 * LSCore.getPlatform returns an implementation of it, and listeners added through addCallback
 * receive the results.
 */
package com.fenterex.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.fenterex.lib.bean.LSLogActionData;
import com.fenterex.lib.model.order.LSOrder;

import org.json.JSONObject;

/**
 * The SDK's public calls, made by the game and relayed to the platform.
 */
public interface ILSApi {

    void setContext(Context context);

    /**
     * There are two init overloads, one taking a Context and one taking an Activity.
     */
    void init(Context context);

    void init(Activity activity);

    void pay(Context context, LSOrder order);

    void login(Context context);

    boolean isLogin(Context context);

    void logout(Context context);

    /**
     * The on* methods mirror the Activity callbacks of the same names, and each takes the same
     * arguments as its Activity counterpart.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onDestroy();

    void onNewIntent(Intent intent);

    void onPause();

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onRestart();

    void onResume();

    void onStart();

    void onStop();

    void exit(Context context);

    void addCallback(LSListener listener);

    void reportData(JSONObject data);

    void logAction(Context context, LSLogActionData data);
}
