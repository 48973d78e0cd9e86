/*
 * Sends periodic online-status reports for a JSON payload that arrives in the start intent, while
 * the service is marked active. onCreate derives the report interval from the stored config level
 * and registers a receiver for three broadcast actions. onStartCommand parses the payload and, for
 * the role-entry event, sends one report and schedules tickTask, which re-posts itself every
 * interval. The receiver clears the active flag on two of the actions and resumes ticking on the
 * third. Every report goes through sendReport, which writes the config level, start time and tick
 * time into the shared payload before the request.
 */
package com.fenterex.lib.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.fenterex.PrefsStore;
import com.fenterex.ResourceConfig;
import com.fenterex.lib.http.Callback;
import com.fenterex.lib.http.HttpManager;
import com.fenterex.lib.model.LSEventData;
import com.fenterex.lib.utils.EventReporter;
import com.fenterex.lib.utils.Logger;
import com.melviria.NativeBridge;

import org.json.JSONException;
import org.json.JSONObject;

public class OnlineService extends Service {
    /**
     * Read by tickTask and the receiver; while false, a running tickTask returns without
     * re-posting, which ends the chain.
     */
    public boolean active = false;
    private Handler handler;
    /**
     * Stays zero unless the config level is above 40; zero keeps onStartCommand from scheduling
     * and stops tickTask from re-posting.
     */
    private long intervalMillis = 0;
    private String requestData = "";
    private JSONObject payload;
    private ScreenStateReceiver receiver = null;


    /**
     * Start, previous-tick and last-tick times are all seconds since the epoch, as sent in the
     * report.
     */
    private long startTime = 0;
    private long prevTickTime = 0;
    private long lastTickTime = 0;
    private int intervalMinutes;
    private final Runnable tickTask = new Runnable() {
        @Override
        public void run() {
            if (!OnlineService.this.active) return;
            lastTickTime = System.currentTimeMillis() / 1000;
            sendReport();
            if (intervalMillis > 0) {
                getHandler().postDelayed(tickTask, intervalMillis);
            }
        }
    };
    /**
     * Default used when no level is stored; a stored numeric value replaces it in onCreate.
     */
    private int configLevel = 5;

    class ScreenStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Either of the first two actions marks the service inactive and sends an empty
            // message, whose handler reports only if more than a minute has passed since the last
            // tick.
            if (NativeBridge.decode(new byte[]{}, new byte[]{}).equals(intent.getAction())
                    || NativeBridge.decode(new byte[]{}, new byte[]{}).equals(intent.getAction())) {
                OnlineService.this.active = false;
                // Only one of those two actions also cancels the pending tick; for the other, an
                // already queued tick still runs once but stops there because active is false.
                if (NativeBridge.decode(new byte[]{}, new byte[]{})
                        .equals(intent.getAction())) {
                    getHandler().removeCallbacks(tickTask);
                }
                getHandler().sendEmptyMessage(0);
            } else if (NativeBridge.decode(new byte[]{}, new byte[]{})
                    .equals(intent.getAction())) {
                // Resumes only after an inactive spell and once a payload exists; removing before
                // posting keeps two tick chains from running at once.
                if (!OnlineService.this.active && payload != null) {
                    getHandler().removeCallbacks(tickTask);
                    getHandler().postDelayed(tickTask, intervalMillis);
                }
                OnlineService.this.active = true;
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        String level = PrefsStore.getConfigLevel(this);
        if (!"".equals(level)) {
            configLevel = Integer.parseInt(level);

            if (configLevel > 40) {
                //  延迟
                intervalMinutes = (5 + (configLevel - 41) * 5);
                intervalMillis = (intervalMinutes) * 60 * 1000;
            }
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(NativeBridge.decode(new byte[]{}, new byte[]{}));
        filter.addAction(NativeBridge.decode(new byte[]{}, new byte[]{}));
        filter.addAction(NativeBridge.decode(new byte[]{}, new byte[]{}));
        this.receiver = new ScreenStateReceiver();
        this.registerReceiver(receiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver is registered in onCreate, so it is non-null here unless onCreate failed
        // before that point.
        if (null != receiver) {
            this.unregisterReceiver(receiver);
        }
        // Cancels a queued tick so no report is sent after the service is gone.
        getHandler().removeCallbacks(tickTask);
    }

    @Override
    @SuppressLint("WrongConstant")
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The outer catch swallows every failure, including a null intent or missing extras, so a
        // bad start leaves the state unchanged.
        try {
            requestData = intent.getExtras().getString(NativeBridge.decode(new byte[]{}, new byte[]{}), "");
            // Needs non-empty data and a positive interval; otherwise nothing is parsed, scheduled
            // or marked active.
            if (null != requestData && !"".equals(requestData) && intervalMillis > 0) {
                this.active = true;
                try {
                    payload = new JSONObject(requestData);
                    // Any other event still sets the payload and the active flag but starts no
                    // clock; ticks can then begin only through the receiver's resume action after
                    // an inactive spell.
                    if (LSEventData.EVENT_ENTER_ROLEINFO == payload.getInt(NativeBridge.decode(new byte[]{}, new byte[]{}))) {
                        startTime = System.currentTimeMillis() / 1000;
                        sendReport();
                        getHandler().postDelayed(tickTask, intervalMillis);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        } catch (Exception e) {
        }
        // Returns the default start mode from Service.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // Event code 4 is passed to EventReporter whenever the task is removed.
        EventReporter.getInstance().report(4);
    }

    /**
     * Lazily creates the handler used for the report ticks.
     *
     * @return the handler
     */
    public Handler getHandler() {
        if (null == handler) {
            // This constructor binds to the looper of the thread that first calls getHandler,
            // which is the main thread for service callbacks and for receivers registered without
            // a handler.
            handler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    prevTickTime = lastTickTime;
                    lastTickTime = System.currentTimeMillis() / 1000;
                    // Example: last tick at 1000 s and a message at 1030 s sends nothing; a
                    // message at 1070 s sends a report. Returning false lets the handler's default
                    // handling run as well.
                    if (lastTickTime - prevTickTime > 60) {
                        sendReport();
                    }
                    return false;
                }
            });
        }
        return handler;
    }

    private void sendReport() {
        if (payload != null) {
            // Captured as strings before the payload is modified.
            String tickTime = "" + lastTickTime;
            String start = "" + startTime;
            Callback callback = new Callback() {
                @Override
                public void callback(String result) {
                    Logger.i(NativeBridge.decode(new byte[]{}, new byte[]{}));
                }
            };
            try {
                // The same payload object is reused and its keys are overwritten on every report;
                // the config level is read from prefs again each time.
                payload.put(NativeBridge.decode(new byte[]{}, new byte[]{}), PrefsStore.getConfigLevel(this));
                payload.put(NativeBridge.decode(new byte[]{}, new byte[]{}), start);
                payload.put(NativeBridge.decode(new byte[]{}, new byte[]{}), tickTime);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The callback only logs; the result of the request is not inspected.
            HttpManager.getInstance().request(this, ResourceConfig.onlineUrl, payload, callback, false, 0);
        }
    }

}
