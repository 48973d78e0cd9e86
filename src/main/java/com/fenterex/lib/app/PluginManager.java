/*
 * Process-wide singleton that prepares app-level state and lazily builds a DexClassLoader. init
 * loads ResourceConfig from the context, calls cleanup on InfoCacheWorker, and registers a
 * lifecycle listener. That listener counts started activities and tells EventReporter when the app
 * moves to the foreground or background. loadPlugin builds the loader on its first successful call
 * and returns the same one afterwards.
 */
package com.fenterex.lib.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.fenterex.ResourceConfig;
import com.fenterex.InfoCacheWorker;
import com.fenterex.lib.utils.DeviceInfoUtils;
import com.fenterex.lib.utils.EventReporter;

import dalvik.system.DexClassLoader;

public class PluginManager {
    private LifecycleAdapter lifecycleCallbacks;
    private DexClassLoader pluginLoader;
    private static PluginManager instance;

    private PluginManager() {
    }

    public static PluginManager getInstance() {
        // The lock is taken only while instance is still null, so later calls return without
        // synchronising.
        if (instance == null) {
            synchronized (PluginManager.class) {
                if (instance == null) {
                    instance = new PluginManager();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        ResourceConfig.loadFromContext(context);
        InfoCacheWorker.getInstance().cleanup(context);
        // Skipping registration on repeat init calls keeps a second listener from doubling each
        // onStart and onStop report.
        if (lifecycleCallbacks == null) {
            lifecycleCallbacks = new LifecycleAdapter() {
                // Counts activities between onStart and onStop. For example, A starts (1,
                // onStart), B starts (2), A stops (1), then B stops (0, onStop and
                // sendProgress(2)). Moving between activities keeps the count above 0, because the
                // new activity starts before the old one stops.
                private int startedCount = 0;

                @Override
                public void onActivityStarted(@NonNull Activity activity) {
                    if (++startedCount == 1) {
                        EventReporter.getInstance().onStart();
                    }
                }

                @Override
                public void onActivityStopped(@NonNull Activity activity) {
                    if (--startedCount == 0) {
                        EventReporter.getInstance().onStop();
                        EventReporter.getInstance().sendProgress(2);
                    }
                }
            };
            ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(lifecycleCallbacks);
        }
    }

    @Nullable
    public synchronized DexClassLoader loadPlugin(Context context) {
        if (pluginLoader == null) {
            pluginLoader = DeviceInfoUtils.loadDexClassLoader(context);
        }
        return pluginLoader;
    }

    /**
     * Every callback is empty, so subclasses override only the ones they need, as init does with
     * started and stopped.
     */
    public static class LifecycleAdapter implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(@NonNull Activity activity) {
        }

        @Override
        public void onActivityResumed(@NonNull Activity activity) {
        }

        @Override
        public void onActivityPaused(@NonNull Activity activity) {
        }

        @Override
        public void onActivityStopped(@NonNull Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(@NonNull Activity activity) {
        }
    }
}
