package com.fenterex;

import android.content.Context;
import android.text.TextUtils;

import com.fenterex.lib.CoreData;
import com.fenterex.lib.LSListener;
import com.fenterex.lib.http.HttpHelper;
import com.fenterex.lib.http.HttpManager;
import com.fenterex.lib.model.init.GameData;

import org.json.JSONObject;

/**
 * Init after the permissions: fetch the game's config, show the splash when the game wants one, then hand over
 * to the platform through {@link #callback}.
 */
public class SplashController {
    private static SplashController instance;
    public ExitManager.PlatformCallback callback;
    private Context context;

    private SplashController() {
    }

    public static synchronized SplashController getInstance() {
        if (instance == null) {
            instance = new SplashController();
        }
        return instance;
    }

    public void setCallback(Context context) {
        this.context = context;
        HttpManager.getInstance().request(context, HttpHelper.rootUrl(), new JSONObject(), new ConfigCallback(this, context), false, 0);
    }

    static void onConfigLoaded(SplashController controller) {
        if (GameData.get(controller.context).getIsSplashShow() == 1) {
            new SplashDialog(controller.context).setListener(new SplashOwner(controller)).show();
        } else {
            notifySplashFinished(controller, CoreData.getInstance().getListener());
        }
    }

    // The game hears the init result from the platform (LSListener.init), so the listener is not told here.
    static void notifySplashFinished(SplashController controller, LSListener listener) {
        GameData gameData = GameData.get(controller.context);
        ExitManager.gameData = gameData;
        // a channel's platform config means the channel's platform takes over
        if (TextUtils.isEmpty(gameData.getPfc())) {
            controller.callback.onCorePlatform();
        } else {
            controller.callback.onSdkPlatform();
        }
    }
}
