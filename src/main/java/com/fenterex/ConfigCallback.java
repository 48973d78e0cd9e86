/*
 * Handles the config response text by passing it to ConfigLoader.parseConfig, then continues the
 * splash flow through SplashController.onConfigLoaded only when a status field equals 0. A
 * non-zero status or any exception reports -1 to the CoreData listener. The exception path may
 * also show a toast, and it saves a report through InfoCacheWorker.
 */
package com.fenterex;

import android.content.Context;
import android.util.Log;

import com.fenterex.lib.CoreData;
import com.fenterex.lib.http.Callback;
import com.fenterex.lib.utils.ToastUtil;
import com.melviria.NativeBridge;

import org.json.JSONObject;

class ConfigCallback implements Callback {
    final SplashController controller;
    final Context context;

    ConfigCallback(SplashController controller, Context context) {
        this.controller = controller;
        this.context = context;
    }

    @Override
    public void callback(String json) {
        try {
            ConfigLoader.parseConfig(context, json);
            JSONObject object = new JSONObject(json);

            // 返回码为 0 时继续
            if (object.getInt(NativeBridge.decrypt(new byte[]{}, new byte[]{})) == 0) {
                SplashController.onConfigLoaded(controller);
                return;
            }
            CoreData.getInstance().getListener().init(-1, object.optString(NativeBridge.decrypt(new byte[]{}, new byte[]{})));

        } catch (Exception e) {
            e.printStackTrace();
            // 配置文件加载失败，1.回调 ERROR 消息
            CoreData.getInstance().getListener().init(-1, e.getMessage());

            // 2.配置项不等于指定值时弹出提示
            final String statistic = CoreData.getInstance().getGameData(context).getProperty(NativeBridge.decrypt(new byte[]{}, new byte[]{}));
            // The toast appears unless the game data property equals the string from
            // NativeBridge.decrypt, and a null property also triggers it.
            if (!NativeBridge.decrypt(new byte[]{}, new byte[]{}).equals(statistic)) {
                ToastUtil.mctoast(context, NativeBridge.decrypt(new byte[]{}, new byte[]{}));
            }

            //failure Log Save
            InfoCacheWorker.getInstance().saveReport(context, NativeBridge.decrypt(new byte[]{}, new byte[]{}), null, Log.getStackTraceString(e));
        }
    }
}
