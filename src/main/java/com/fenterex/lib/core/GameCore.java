/*
 * Acts as the game-facing entry point of an SDK. Calls from any thread become messages on a
 * main-looper Handler, which shows the privacy dialog, requests permissions, and forwards login,
 * logout, payment, event reports and action logs to a platform object held in the static sdkapi.
 * That platform is built only after start() and the delayed readiness message allow it, when a
 * SplashController callback picks either the subclass's getPlatform result or a CorePlatform.
 * Activity lifecycle calls are enqueued on a TaskThread whose processing begins once a platform
 * exists, and listeners added through addCallback are reached through one fan-out proxy stored in
 * CoreData.
 */
package com.fenterex.lib.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.AnyThread;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.SparseArray;

import com.fenterex.AccountInfo;
import com.fenterex.ExitDialogHelper;
import com.fenterex.ExitManager;
import com.fenterex.FloatWindowManager;
import com.fenterex.LoginManager;
import com.fenterex.OaidStore;
import com.fenterex.PermissionRequester;
import com.fenterex.PrefsStore;
import com.fenterex.ResourceConfig;
import com.fenterex.SessionStore;
import com.fenterex.SplashController;
import com.fenterex.lib.CoreData;
import com.fenterex.lib.ILSApi;
import com.fenterex.lib.LSListener;
import com.fenterex.lib.ad.tracking.ActionLogImp;
import com.fenterex.lib.bean.ActionLogDetail;
import com.fenterex.lib.bean.LSLogActionData;
import com.fenterex.lib.http.Callback;
import com.fenterex.lib.http.HttpHelper;
import com.fenterex.lib.http.HttpManager;
import com.fenterex.lib.model.LSEventData;
import com.fenterex.lib.model.SDKCommonParams;
import com.fenterex.lib.model.init.GameData;
import com.fenterex.lib.model.order.LSOrder;
import com.fenterex.lib.moudle.login.view.LoginRegisterActivity;
import com.fenterex.lib.platform.BasePlatform;
import com.fenterex.lib.platform.CorePlatform;
import com.fenterex.lib.service.OnlineService;
import com.fenterex.lib.utils.AccountStore;
import com.fenterex.lib.utils.DeviceInfoUtils;
import com.fenterex.lib.utils.DeviceReporter;
import com.fenterex.lib.utils.Logger;
import com.fenterex.lib.utils.ThreadPoolUtils;
import com.fenterex.lib.utils.ToastUtil;
import com.fenterex.lib.views.weidgets.PrivacyPolicyDialog;
import com.fenterex.lib.views.weidgets.ProgressWebView;
import com.fenterex.lib.views.weidgets.RatingDialog;
import com.fenterex.lib.views.weidgets.WebDialog;
import com.melviria.NativeBridge;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public abstract class GameCore implements ILSApi {
    /**
     * True once the delayed message 2 has fired; together with started and platformLoading it
     * decides whether initSdkPlatform may run, and requestPermissionsAndInit resets all three to
     * false.
     */
    private boolean ready;
    /**
     * Set by start(); message 2 only builds the platform when this is already true, so the timer
     * alone never triggers initialisation.
     */
    private boolean started;
    /**
     * Set when initSdkPlatform runs and cleared afterwards only by requestPermissionsAndInit or
     * the constructor, so a second start() or a late message 2 does not build another platform.
     */
    private boolean platformLoading;
    /**
     * Receivers of the fan-out proxy built in addCallback, kept in insertion order with no nulls
     * or duplicates; onDestroy empties it.
     */
    private final ArrayList<LSListener> listeners = new ArrayList<>();
    /**
     * Holds lifecycle calls made before the platform exists; the thread is started in the
     * constructor and beginProcessing is called from either platform callback.
     */
    private final TaskThread actionQueue;
    /**
     * Static, so it is shared by every GameCore instance; null means no platform has been built
     * yet or onDestroy has run, and the handler cases check it before forwarding.
     */
    public static ILSApi sdkapi;
    /**
     * Non-null once OnlineService has been started for an enter-role event; onRestart and onStop
     * only send their broadcasts after that.
     */
    private Intent serviceIntent;
    public static SDKCommonParams sdkCommonParams;
    /**
     * Computed once at class load and returned unchanged by getSDKVersion.
     */
    private static final String sdkVersion = NativeBridge.decode(new byte[]{}, new byte[]{});

    /**
     * Posts the given event JSON to ResourceConfig.eventUrl through HttpManager with the context
     * kept in CoreData; any exception is printed and swallowed, so the caller never sees it.
     */
    public void ael(JSONObject object) {
        try {
            HttpManager.getInstance().request(CoreData.getInstance().getContext(), ResourceConfig.eventUrl, object, null, false, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 支付二次请求
    public static void paySecondRequest(final Context context, final String url, final HashMap<String, String> params, final Callback callback) {
        // Static, so it can be called without a GameCore instance; the parameter map goes straight
        // to HttpManager.postMap and the outcome arrives only through callback.
        HttpManager.getInstance().postMap(context, url, params, callback, true, true);
    }

    //region 回调初始化sdk
    final Handler handler = new Handler(Looper.getMainLooper()) {
        @SuppressWarnings("unused")
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // Message codes used by this class: 1 from init, 2 from the two-second timer in start,
            // 10 login, 11 logout, 100 pay, 200 reportData and 201 logAction; all are handled on
            // the main looper, so callers on any thread get their platform calls on the main
            // thread.
            switch (msg.what) {
                case 1:
                    // With no platform yet this is the first init and nothing proceeds until the
                    // user answers the privacy dialog, while a repeated init after a platform
                    // exists just re-initialises that platform.
                    if (sdkapi == null) {
                        PrivacyPolicyDialog.show(getAppContext(), new PrivacyPolicyDialog.Callback() {
                            @Override
                            public void onAgreed() {
                                // 上报设备信息
                                ThreadPoolUtils.getBackgroundExecutor().execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        DeviceReporter.report(getAppContext());
                                    }
                                });
                                requestPermissionsAndInit(GameCore.this);
                            }

                            @Override
                            public void onDenied() {
                                // Refusing the policy ends the session through the listener proxy
                                // instead of continuing without consent.
                                CoreData.getInstance().getListener().exit();
                            }
                        });
                    } else {
                        ((BasePlatform) sdkapi).initPlatform(getAppContext());
                    }
                    break;
                case 2:
                    // Fired two seconds after start() found no OAID; it only builds the platform
                    // if start() has already run and no build is in progress.
                    ready = true;
                    if (started && !platformLoading) {
                        initSdkPlatform();
                    }
                    break;
                case 10:
                    // Without a platform, or when the message carries no Context, the game still
                    // gets an answer: a login callback with code -1.
                    if (sdkapi != null && msg.obj instanceof Context) {
                        sdkapi.login((Context) msg.obj);
                    } else if (CoreData.getInstance().getListener() != null) {
                        CoreData.getInstance().getListener().login(-1, NativeBridge.decode(new byte[]{}, new byte[]{}));
                    }
                    break;
                case 11:
                    if (sdkapi != null && msg.obj instanceof Context) {
                        sdkapi.logout((Context) msg.obj);
                    }
                    break;
                case 100: {
                    // The order travels in the message bundle as a Serializable, placed there by
                    // pay().
                    LSOrder order = (LSOrder) msg.getData().getSerializable(NativeBridge.decode(new byte[]{}, new byte[]{}));
                    Context context = (Context) msg.obj;
                    if (order == null) {
                        ToastUtil.toast(context, NativeBridge.decode(new byte[]{}, new byte[]{}));
                        CoreData.getInstance().getListener().paySuccess(-1, NativeBridge.decode(new byte[]{}, new byte[]{}));
                        return;
                    }
                    // The order is stored in CoreData before the login check, so it is recorded
                    // even when the payment then fails.
                    CoreData.getInstance().setOrder(order);
                    // Each failure branch here toasts and reports paySuccess with -1 before
                    // returning, so a bad request gets a -1 result rather than no callback.
                    if (!isLogin(context)) {
                        ToastUtil.toast(context, NativeBridge.decode(new byte[]{}, new byte[]{}));
                        CoreData.getInstance().getListener().paySuccess(-1, NativeBridge.decode(new byte[]{}, new byte[]{}));
                        return;
                    }
                    if (sdkapi != null) {
                        sdkapi.pay(context, order);
                    } else {
                        // SDK not initialized - notify callback with error
                        ToastUtil.toast(getAppContext(), NativeBridge.decode(new byte[]{}, new byte[]{}));
                        CoreData.getInstance().getListener().paySuccess(-1, NativeBridge.decode(new byte[]{}, new byte[]{}));
                    }
                    break;
                }
                case 200:
                    // The object placed on the message by reportData; the platform gets it first,
                    // then its event code is read for the broadcast.
                    JSONObject data = (JSONObject) msg.obj;
                    if (sdkapi != null) {
                        sdkapi.reportData(data);
                    }
                    int event = data.optInt(NativeBridge.decode(new byte[]{}, new byte[]{}));
                    ProgressWebView.sendCodeBroadcast(getAppContext(), event);
                    // Only the enter-role event starts OnlineService with the whole JSON as an
                    // extra and asks RatingDialog.showIfDue; setting serviceIntent here also
                    // enables the broadcasts in onRestart and onStop.
                    if (event == LSEventData.EVENT_ENTER_ROLEINFO) {
                        serviceIntent = new Intent(getAppContext(), OnlineService.class);
                        serviceIntent.putExtra(NativeBridge.decode(new byte[]{}, new byte[]{}), data.toString());
                        getAppContext().startService(serviceIntent);
                        RatingDialog.showIfDue(getAppContext(), data);
                    }
                    break;
                case 201:
                    if (sdkapi != null) {
                        // Forwards the action record to the platform after logAction has already
                        // sent it over HTTP.
                        sdkapi.logAction(getAppContext(), (LSLogActionData) msg.obj);
                    }
                    break;
            }
        }
    };
    //endregion

    static void requestPermissionsAndInit(GameCore core) {
        // Resets the three init flags so a fresh permission round starts from a clean state, then
        // starts the OAID lookup with a ReportCallback for this core.
        core.ready = false;
        core.started = false;
        core.platformLoading = false;
        OaidStore.init(CoreData.getInstance().getContext(), new ReportCallback(core));

        // A stored flag, defaulting to true when absent, decides whether permissions are asked at
        // all; when it is false, start() runs directly.
        boolean askPermissions = PrefsStore.getBoolean(CoreData.getInstance().getContext(), NativeBridge.decode(new byte[]{}, new byte[]{}), true);
        // request permissions
        if (askPermissions) {
            ArrayList<String> permissions = new ArrayList<>();
            permissions.add(NativeBridge.decode(new byte[]{}, new byte[]{}));
            permissions.add(NativeBridge.decode(new byte[]{}, new byte[]{}));
            // The third permission is only added below Android 10 (API 29), so the request holds
            // two entries on newer devices and three on older ones.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q) {
                permissions.add(NativeBridge.decode(new byte[]{}, new byte[]{}));
            }
            // The permission result goes to a CoreActionListener for this core instead of calling
            // start() here.
            PermissionRequester.getInstance().requestPermissions(
                    CoreData.getInstance().getActivity(), new CoreActionListener(core),
                    permissions.toArray(new String[0]));
        } else {
            core.start();
        }
    }

    /**
     * SDK work uses the context kept in CoreData, not the contexts passed to individual calls.
     */
    final Context getAppContext() {
        return CoreData.getInstance().getContext();
    }

    @MainThread
    final void start() {
        started = true;
        // With && binding tighter than ||, initialisation is deferred when the core is not ready
        // and no OAID is stored, or when a build is already running. Example: a first call with no
        // OAID sees ready false, so message 2 is queued for 2000 ms; when it fires, ready becomes
        // true, started is true and platformLoading is false, so initSdkPlatform runs. If an OAID
        // is already stored, the platform is built at once.
        if (!ready && TextUtils.isEmpty(OaidStore.getOaid(CoreData.getInstance().getContext())) || platformLoading) {
            if (!ready) {
                handler.sendEmptyMessageDelayed(2, 2000L);
            }
        } else {
            initSdkPlatform();
        }
        // Apart from initialisation, the grant state of one permission is passed to ActionLogImp
        // as a result for request code 1024; checkPermission yields PERMISSION_GRANTED (0) or
        // PERMISSION_DENIED (-1) for this process.
        String[] permissions = {NativeBridge.decode(new byte[]{}, new byte[]{})};
        ActionLogImp.onPermissionResult(1024, permissions, new int[]{CoreData.getInstance().getContext().checkPermission(
                permissions[0], android.os.Process.myPid(), android.os.Process.myUid())});
    }

    //region Common methods
    private void initSdkPlatform() {
        Logger.i(NativeBridge.decode(new byte[]{}, new byte[]{}));
        // Set before the callback is installed so start() and message 2 cannot begin a second
        // build while this one is pending.
        platformLoading = true;
        // Whichever of the two callbacks is invoked decides the platform: onSdkPlatform uses the
        // subclass's getPlatform, onCorePlatform uses CorePlatform, and both then initialise it
        // and start processing the queued lifecycle tasks.
        SplashController.getInstance().callback = new ExitManager.PlatformCallback() {

            @Override
            public void onSdkPlatform() {
                Logger.i(NativeBridge.decode(new byte[]{}, new byte[]{}));
                sdkapi = getPlatform(getAppContext(), ExitManager.gameData, CoreData.getInstance().getListener());
                ((BasePlatform) sdkapi).initPlatform(getAppContext());
                // Lifecycle tasks enqueued earlier are released here, after sdkapi has been
                // assigned, so they can reach the new platform.
                if (actionQueue != null) {
                    actionQueue.beginProcessing();
                }
            }

            @Override
            public void onCorePlatform() {
                Logger.i(NativeBridge.decode(new byte[]{}, new byte[]{}));
                sdkapi = new CorePlatform(getAppContext(), ExitManager.gameData, CoreData.getInstance().getListener());
                ((BasePlatform) sdkapi).initPlatform(getAppContext());
                if (actionQueue != null) {
                    actionQueue.beginProcessing();
                }
            }
        };
        // The callback is assigned first so it is already in place when SplashController is handed
        // the context.
        SplashController.getInstance().setCallback(CoreData.getInstance().getContext());
    }

    @NonNull
    public static String getRefer(Context context) {
        // Delegates entirely to ReferResolver; the NonNull annotation promises callers a non-null
        // result.
        return com.fenterex.lib.model.ReferResolver.resolveRefer(context);
    }

    public static boolean getSDKPayShow(Context context) {
        // The context argument is ignored; the value is ReferResolver's static loggingEnabled
        // flag.
        return com.fenterex.lib.model.ReferResolver.loggingEnabled;
    }

    public static String getSDKDev(Context context) {
        return com.fenterex.lib.utils.DeviceInfoUtils.getDeviceId(context);
    }

    public static String getSDKVersion() {
        return sdkVersion;
    }

    @Nullable
    public static String getUserId(@SuppressWarnings("unused") Context context) {
        // Each of the three user getters returns null when CoreData holds no user, and none of
        // them uses the context argument.
        if (CoreData.getInstance().getUser() != null) {
            return CoreData.getInstance().getUser().getUid();
        }
        return null;
    }

    @Nullable
    public static String getUserName(@SuppressWarnings("unused") Context context) {
        if (CoreData.getInstance().getUser() != null) {
            return CoreData.getInstance().getUser().getNick();
        }
        return null;
    }

    @Nullable
    public static String getToken(@SuppressWarnings("unused") Context context) {
        if (CoreData.getInstance().getUser() != null) {
            return CoreData.getInstance().getUser().getToken();
        }
        return null;
    }
    //endregion

    public void clickIcon(int code) {
        // Only code 0 does anything; any other code returns at once.
        if (code != 0) {
            return;
        }
        // SparseArray.get(0) looks up key 0, not the first position, and showing is posted to the
        // main-looper handler because dialogs must be shown on the UI thread.
        final SparseArray<WebDialog> dialogs = SessionStore.getInstance().getSparseArray(SessionStore.Keys.dialogKey);
        if (dialogs != null && dialogs.size() > 0) {
            handler.post(new Runnable() {
                public void run() {
                    dialogs.get(0).show();
                }
            });
        }
    }

    //region the constructor
    public GameCore() {
        // Starting the task thread here lets lifecycle calls be enqueued from construction onward,
        // well before any platform exists.
        this.platformLoading = false;
        this.ready = false;
        this.started = false;
        this.actionQueue = new TaskThread();
        serviceIntent = null;
        actionQueue.start();
    }

    public void setIconCallback(IconCallback callback) {
        CoreData.getInstance().setIconCallback(callback);
    }

    /**
     * Supplies the platform used when SplashController takes the onSdkPlatform path.
     */
    public abstract ILSApi getPlatform(Context context, GameData data, LSListener listener);

    @Override
    public void setContext(Context context) {
        // Non-Activity contexts are ignored, so CoreData keeps its previous activity.
        if (context instanceof Activity) {
            CoreData.getInstance().refreshSDKActivity((Activity) context);
        }
    }

    @Override
    @Deprecated
    public void init(Context context) {
        Logger.i(NativeBridge.decode(new byte[]{}, new byte[]{}));
        // The cast requires an Activity; resources are loaded before message 1 is sent so the
        // privacy and init steps on the main thread can use them.
        CoreData.getInstance().refreshSDKActivity((Activity) context);
        ResourceConfig.loadFromContext(context);
        // Posting instead of calling directly moves the rest of init onto the main thread,
        // whatever thread the caller is on.
        handler.sendEmptyMessage(1);
    }

    @AnyThread
    @Override
    public void init(Activity activity) {
        init((Context) activity);
    }

    @Override
    @AnyThread
    public void pay(Context context, LSOrder order) {
        Logger.i(NativeBridge.decode(new byte[]{}, new byte[]{}));
        // The context rides as the message object and the order in the bundle; both are unpacked
        // in the message 100 case.
        Message message = handler.obtainMessage(100, context);
        message.getData().putSerializable(NativeBridge.decode(new byte[]{}, new byte[]{}), order);
        message.sendToTarget();
    }
    //endregion

    @Override
    @AnyThread
    public void login(Context context) {
        Logger.i(NativeBridge.decode(new byte[]{}, new byte[]{}));
        // Message 10 decides on the main thread whether to call the platform or report a failed
        // login.
        handler.obtainMessage(10, context).sendToTarget();
    }

    @Override
    public boolean isLogin(@SuppressWarnings("unused") Context context) {
        // False whenever no platform exists.
        return sdkapi != null && sdkapi.isLogin(context);
    }

    public void l(Context context) {
        // Tries the saved credentials first, then the last entry in the stored account list, then
        // a quick login; each login passes a null activity because no login screen is involved.
        String account = PrefsStore.getSavedAccount(context);
        String password = PrefsStore.getSavedPassword(context);
        if (!"".equals(account) && !"".equals(password)) {
            LoginManager.getInstance().login(context, account, password, (LoginRegisterActivity) null);
            return;
        }
        // fall back to the last saved account
        ArrayList<AccountInfo> accounts = (ArrayList) AccountStore.loadAccounts(context);
        if (accounts.size() > 0) {
            String lastAccount = accounts.get(accounts.size() - 1).getAccount();
            String lastPassword = accounts.get(accounts.size() - 1).getPassword();
            PrefsStore.setSavedAccount(context, lastAccount);
            PrefsStore.setSavedPassword(context, lastPassword);
            LoginManager.getInstance().login(context, lastAccount, lastPassword, (LoginRegisterActivity) null);
            return;
        }
        // With no stored accounts, quick login is given a six-digit value from
        // DeviceInfoUtils.randomDigits.
        LoginManager.getInstance().quickLogin(context, DeviceInfoUtils.randomDigits(context, 6),
                (LoginRegisterActivity) null);
    }

    @Override
    @AnyThread
    public void logout(@SuppressWarnings("unused") Context context) {
        Logger.i(NativeBridge.decode(new byte[]{}, new byte[]{}));
        // Nothing is queued without a platform, and the handler checks again before calling
        // logout.
        if (sdkapi != null) {
            handler.obtainMessage(11, context).sendToTarget();
        }
    }

    //region actions
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        Logger.i(NativeBridge.decode(new byte[]{}, new byte[]{}));
        // Every lifecycle method here follows one pattern: log, then enqueue a task that calls the
        // platform only if it exists when the task runs, so calls made before the build are held
        // in the queue until processing begins.
        actionQueue.enqueue(new TaskThread.MainThreadTask() {

            @Override
            public void run() {
                if (sdkapi != null) {
                    sdkapi.onActivityResult(requestCode, resultCode, data);
                    Logger.i(NativeBridge.decode(new byte[]{}, new byte[]{}));
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        Logger.i(NativeBridge.decode(new byte[]{}, new byte[]{}));
        // Tears down in order: the platform gets onDestroy before the static reference is cleared,
        // then the listeners, float window and session data go, and pending handler messages such
        // as queued pay or login requests are dropped.
        if (sdkapi != null) {
            sdkapi.onDestroy();
        }
        sdkapi = null;
        listeners.clear();
        FloatWindowManager.getInstance().dismiss();
        SessionStore.getInstance().clear();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onNewIntent(final Intent intent) {
        Logger.i(NativeBridge.decode(new byte[]{}, new byte[]{}));
        actionQueue.enqueue(new TaskThread.MainThreadTask() {

            @Override
            public void run() {
                if (sdkapi != null) {
                    sdkapi.onNewIntent(intent);
                    Logger.i(NativeBridge.decode(new byte[]{}, new byte[]{}));
                }
            }
        });
    }

    @Override
    public void onPause() {
        Logger.i(NativeBridge.decode(new byte[]{}, new byte[]{}));
        actionQueue.enqueue(new TaskThread.MainThreadTask() {

            @Override
            public void run() {
                if (sdkapi != null) {
                    sdkapi.onPause();
                    Logger.i(NativeBridge.decode(new byte[]{}, new byte[]{}));
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        Logger.i(NativeBridge.decode(new byte[]{}, new byte[]{}));
        actionQueue.enqueue(new TaskThread.MainThreadTask() {

            @Override
            public void run() {
                if (sdkapi != null) {
                    sdkapi.onRequestPermissionsResult(requestCode, permissions, grantResults);
                    Logger.i(NativeBridge.decode(new byte[]{}, new byte[]{}));
                }
            }
        });
    }

    @Override
    public void onRestart() {
        Logger.i(NativeBridge.decode(new byte[]{}, new byte[]{}));
        actionQueue.enqueue(new TaskThread.MainThreadTask() {

            @Override
            public void run() {
                if (sdkapi != null) {
                    sdkapi.onRestart();
                    Logger.i(NativeBridge.decode(new byte[]{}, new byte[]{}));
                }
            }
        });
        // Broadcast only after OnlineService was started for an enter-role event; onStop sends its
        // own broadcast under the same condition.
        if (serviceIntent != null) {
            CoreData.getInstance().getContext().sendBroadcast(new Intent(NativeBridge.decode(new byte[]{}, new byte[]{})));
        }
    }

    @Override
    public void onResume() {
        Logger.i(NativeBridge.decode(new byte[]{}, new byte[]{}));
        actionQueue.enqueue(new TaskThread.MainThreadTask() {

            @Override
            public void run() {
                if (sdkapi != null) {
                    sdkapi.onResume();
                    Logger.i(NativeBridge.decode(new byte[]{}, new byte[]{}));
                }
            }
        });
    }

    @Override
    public void onStart() {
        Logger.i(NativeBridge.decode(new byte[]{}, new byte[]{}));
        actionQueue.enqueue(new TaskThread.MainThreadTask() {

            @Override
            public void run() {
                if (sdkapi != null) {
                    sdkapi.onStart();
                    Logger.i(NativeBridge.decode(new byte[]{}, new byte[]{}));
                }
            }
        });
    }

    @Override
    public void onStop() {
        Logger.i(NativeBridge.decode(new byte[]{}, new byte[]{}));
        actionQueue.enqueue(new TaskThread.MainThreadTask() {

            @Override
            public void run() {
                if (sdkapi != null) {
                    sdkapi.onStop();
                    Logger.i(NativeBridge.decode(new byte[]{}, new byte[]{}));
                }
            }
        });
        if (serviceIntent != null) {
            CoreData.getInstance().getContext().sendBroadcast(new Intent(NativeBridge.decode(new byte[]{}, new byte[]{})));
        }
    }

    //endregion
    @Override
    public void exit(Context context) {
        Logger.i(NativeBridge.decode(new byte[]{}, new byte[]{}));
        // Exit is handed to ExitDialogHelper; the platform is not called here.
        ExitDialogHelper.getInstance().requestExit(context);

    }

    //region listener methods
    @Override
    public void addCallback(final LSListener listener) {
        Logger.i(NativeBridge.decode(new byte[]{}, new byte[]{}));
        // Null and already registered listeners are skipped, so a listener added twice is still
        // called once per event.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
        // The proxy is created only when CoreData has no listener; later calls just extend the
        // list it reads, so each LSListener call on the CoreData listener reaches every registered
        // listener in insertion order.
        if (CoreData.getInstance().getListener() == null) {
            CoreData.getInstance().setListener((LSListener) Proxy.newProxyInstance(LSListener.class.getClassLoader(),
                    new Class[]{LSListener.class}, new InvocationHandler() {

                        @Override
                        public Object invoke(Object proxy, final Method method, final Object[] args) throws IllegalAccessException, InvocationTargetException {
                            Iterator<LSListener> iter = listeners.iterator();
                            while (iter.hasNext()) {
                                final LSListener lsListener = iter.next();
                                method.invoke(lsListener, args);
                            }
                            // Every proxied call returns null, whatever the interface method
                            // declares.
                            return null;
                        }
                    }));
        }
    }

    public boolean removeCallback(LSListener listener) {
        return listeners.remove(listener);
    }

    @Override
    @AnyThread
    public void reportData(JSONObject object) {
        // This event code drives both the action-log decision and the report decision below.
        final int code = object.optInt(NativeBridge.decode(new byte[]{}, new byte[]{}));
        boolean need = true;
        // the exit event skips the action log but is still reported
        if (code != LSEventData.EVENT_EXIT) {
            ActionLogDetail logDetail = new ActionLogDetail(object.optInt(NativeBridge.decode(new byte[]{}, new byte[]{})));

            logDetail.setUserName(object.optString(NativeBridge.decode(new byte[]{}, new byte[]{})))
                    .setUserId(object.optString(NativeBridge.decode(new byte[]{}, new byte[]{})))
                    .setChannel(object.optString(NativeBridge.decode(new byte[]{}, new byte[]{})))
                    .setDetail(object.optString(NativeBridge.decode(new byte[]{}, new byte[]{})))
                    .setTitle(object.optString(NativeBridge.decode(new byte[]{}, new byte[]{})))

                    .setCategory(object.optString(NativeBridge.decode(new byte[]{}, new byte[]{})))
                    .setTarget(object.optString(NativeBridge.decode(new byte[]{}, new byte[]{})))
                    .setSource(object.optString(NativeBridge.decode(new byte[]{}, new byte[]{})))
                    .setDeviceId(object.optString(NativeBridge.decode(new byte[]{}, new byte[]{})))
                    .setTimestamp(object.optInt(NativeBridge.decode(new byte[]{}, new byte[]{})))
                    .setCode(object.optInt(NativeBridge.decode(new byte[]{}, new byte[]{})))
                    .setMessage(object.optString(NativeBridge.decode(new byte[]{}, new byte[]{})))
                    .setAppName(object.optString(NativeBridge.decode(new byte[]{}, new byte[]{})))
                    .setLevel(object.optInt(NativeBridge.decode(new byte[]{}, new byte[]{})))
                    .setSessionId(object.optString(NativeBridge.decode(new byte[]{}, new byte[]{})))
                    .setVersion(object.optString(NativeBridge.decode(new byte[]{}, new byte[]{})));

            // Create, enter and update role events map to eids 400, 401 and 405, with update also
            // forcing code 1. Any other non-exit event sets need to false, so it is still
            // action-logged but goes no further. Example: an update event gets eid 405 and code 1,
            // is logged, then reported and dispatched.
            switch (code) {
                case LSEventData.EVENT_CREATE_ROLEINFO:
                    logDetail.withEid(400);
                    break;
                case LSEventData.EVENT_ENTER_ROLEINFO:
                    logDetail.withEid(401);
                    break;
                case LSEventData.EVENT_UPDATE_ROLEINFO:
                    logDetail.withEid(405).setCode(1);
                    break;
                default:
                    need = false;
                    break;
            }
            logAction(getAppContext(), logDetail);
        }
        if (!need) {
            return;
        }

        // Only exit and the three role events get here; the report goes over HTTP, then message
        // 200 forwards the same object to the platform and service on the main thread.
        HttpHelper.getInstance().report(getAppContext(), object, null);

        handler.obtainMessage(200, object).sendToTarget();

        try {
            // Dispatch failures are printed and swallowed, so reportData does not throw because of
            // them.
            ActionLogImp.dispatchEvent(new LSEventData(object));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    @AnyThread
    public void logAction(Context context, LSLogActionData data) {
        // The eid is appended to the URL, so an enter-role record with eid 401 goes to
        // actionLogUrl followed by 401; the platform's copy follows afterwards through message
        // 201.
        HttpManager.getInstance().sendWithDeviceInfo(context, ResourceConfig.actionLogUrl + data.getEid(), data.toJSONObject(), true);
        handler.obtainMessage(201, data).sendToTarget();
    }
    //endregion

}
