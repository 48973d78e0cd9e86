/*
 * Tests LSCore's public calls under Robolectric. The Game listener turns each callback into a
 * string, so the assertions compare the toString of its list. setUp clears the LSCore singleton,
 * GameCore.sdkapi and CoreData's listener and user, then registers the activity and adds game as a
 * callback. Tests that need a platform build a CorePlatform with platform(), which also installs a
 * reflected GameData; tearDown clears both. Main-looper posts run only when idle() is called, so
 * each test idles before checking what was heard.
 */
package com.fenterex.lib.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.fenterex.AccountInfo;
import com.fenterex.ResourceConfig;
import com.fenterex.lib.CoreData;
import com.fenterex.lib.ILSApi;
import com.fenterex.lib.LSListener;
import com.fenterex.lib.bean.SimpleActionLog;
import com.fenterex.lib.model.init.GameData;
import com.fenterex.lib.model.order.LSOrder;
import com.fenterex.lib.platform.CorePlatform;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The SDK's public calls as the game makes them. */
@RunWith(RobolectricTestRunner.class)
public class LSCoreTest {

    /** A game listener that writes down what it hears. */
    public static class Game implements LSListener {
        /**
         * Entries keep the order of the calls, for example "init 0 ready", then "logout".
         */
        public final List<String> heard = new ArrayList<>();

        public void init(int state, String msg) {
            heard.add("init " + state + " " + msg);
        }

        public void login(int state, String msg) {
            heard.add("login " + state + " " + msg);
        }

        public void logout() {
            heard.add("logout");
        }

        public void exit() {
            heard.add("exit");
        }

        public void paySuccess(int code, String msg) {
            heard.add("paySuccess " + code + " " + msg);
        }

        public void payCancel() {
            heard.add("payCancel");
        }
    }

    private Activity activity;
    private LSCore core;
    /**
     * JUnit builds a new test object for each test, so each test starts with an empty listener.
     */
    private final Game game = new Game();
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Clearing the static instance makes getInstance build a new LSCore.
        field(LSCore.class, "instance").set(null, null);
        // A null sdkapi means no platform is set, which several tests rely on.
        GameCore.sdkapi = null;
        CoreData.getInstance().setListener(null);
        CoreData.getInstance().setUser(null);
        CoreData.getInstance().refreshSDKActivity(activity);
        core = LSCore.getInstance();
        core.addCallback(game);
    }

    @After
    public void tearDown() throws Exception {
        GameCore.sdkapi = null;
        field(GameData.class, "gameData").set(null, null);
        if (server != null) server.stop(0);
    }

    @Test
    public void theSdkTellsEveryAddedListenerOnceUntilItIsRemoved() {
        Game other = new Game();
        // other is added once and game a second time. game then hears init only once, which shows
        // that a repeated add does not register it twice.
        core.addCallback(other);
        core.addCallback(game);
        CoreData.getInstance().getListener().init(0, "ready");
        // removeCallback returns true for a listener that was registered, and from then on only
        // other hears logout.
        assertTrue(core.removeCallback(game));
        CoreData.getInstance().getListener().logout();
        assertEquals("[init 0 ready]", game.heard.toString());
        assertEquals("[init 0 ready, logout]", other.heard.toString());
    }

    @Test
    public void initAgainWithAPlatformSetAnnouncesItAgain() throws Exception {
        // Nothing listens on port 1; the test checks the derived URL and the init callback.
        System.setProperty(ResourceConfig.HOST_PROPERTY, "http://127.0.0.1:1");
        GameCore.sdkapi = platform();
        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        core.init(launcher);
        idle();
        // init replaces the activity held by CoreData with the one passed in.
        assertSame(launcher, CoreData.getInstance().getActivity());
        assertEquals("http://127.0.0.1:1/", ResourceConfig.eventUrl);
        // The result is state 0 with an empty message, hence the trailing space.
        assertEquals("[init 0 ]", game.heard.toString());
    }

    @Test
    public void loginBeforeThePlatformIsSetFails() {
        core.login(activity);
        idle();
        // With no platform set, login reports state -1 and an empty message.
        assertEquals("[login -1 ]", game.heard.toString());
    }

    @Test
    public void payWithNoUserFails() {
        LSOrder order = new LSOrder();
        core.pay(activity, order);
        idle();
        // The order is stored even though the payment fails for want of a user.
        assertSame(order, CoreData.getInstance().getOrder());
        assertEquals("[paySuccess -1 ]", game.heard.toString());
    }

    @Test
    public void logoutGoesThroughThePlatformOnly() throws Exception {
        core.logout(activity);
        idle();
        // With no platform set, logout reaches the game not at all.
        assertEquals("[]", game.heard.toString());

        GameCore.sdkapi = platform();
        CoreData.getInstance().setUser(new AccountInfo("acc", "pw", "app", "uid", 1L));
        core.logout(activity);
        idle();
        // Through the platform, the user is cleared and the game hears logout.
        assertNull(CoreData.getInstance().getUser());
        assertEquals("[logout]", game.heard.toString());
    }

    @Test
    public void lifecycleCallsWaitForThePlatformThenReachItInOrder() throws Exception {
        final List<String> calls = new ArrayList<>();
        // A dynamic proxy records the name of each method called on it; returning null suits the
        // void lifecycle methods.
        ILSApi platform = (ILSApi) Proxy.newProxyInstance(ILSApi.class.getClassLoader(), new Class[]{ILSApi.class},
                (proxy, method, args) -> {
                    calls.add(method.getName());
                    return null;
                });
        core.onResume();
        core.onPause();
        idle();
        // Calls made before any platform is set reach nothing yet.
        assertEquals("[]", calls.toString());

        // What the platform callback does once the platform is set (the config it waits for is hidden)
        GameCore.sdkapi = platform;
        // The private actionQueue thread holds the lifecycle calls that were made early.
        TaskThread queue = (TaskThread) field(GameCore.class, "actionQueue").get(core);
        while (queue.getState() != Thread.State.WAITING) Thread.sleep(10);
        queue.beginProcessing();
        // join returns once the thread ends, or after 5 s.
        queue.join(5000);
        idle();
        // The queued calls reach the platform in the order they were made.
        assertEquals("[onResume, onPause]", calls.toString());

        core.onStop();
        idle();
        // With the queue drained and the platform set, onStop reaches the platform directly.
        assertEquals("[onResume, onPause, onStop]", calls.toString());
    }

    @Test
    public void tasksQueuedBeforeTheQueueWaitsStillRun() throws Exception {
        final List<String> ran = new ArrayList<>();
        // A fresh queue whose task and start signal both come before its thread runs.
        TaskThread queue = new TaskThread();
        queue.enqueue(() -> ran.add("task"));
        // the platform is there before the queue's thread gets to wait
        queue.beginProcessing();
        queue.start();
        queue.join(5000);
        // The task still runs, so a signal given before the thread waits is not lost.
        assertEquals("[task]", ran.toString());
    }

    @Test
    public void grantedPermissionsStartTheSdk() {
        new CoreActionListener(core).onGranted();
        // with no device id yet the platform waits for it
        assertTrue(core.handler.hasMessages(2));
    }

    @Test
    public void exitAsksFirstThenTellsTheGame() {
        core.exit(activity);
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // While the confirmation dialog is open, the game hears nothing.
        assertEquals("[]", game.heard.toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Pressing the positive button is what tells the game to exit.
        assertEquals("[exit]", game.heard.toString());
    }

    @Test
    public void theQueriesAnswerForTheLoggedInUser() throws Exception {
        assertNull(LSCore.getUserId(activity));
        assertFalse(core.isLogin(activity));

        GameCore.sdkapi = platform();
        CoreData.getInstance().setUser(new AccountInfo("acc", "pw", "app", "uid", 1L));
        // getUserId returns the AccountInfo's fourth argument, "uid".
        assertEquals("uid", LSCore.getUserId(activity));
        assertTrue(core.isLogin(activity));
    }

    @Test
    public void roleDataAndActionLogsArePostedToTheBackEnd() throws Exception {
        final BlockingQueue<String> requests = new LinkedBlockingQueue<>();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Only method and path are recorded, for example "POST /205".
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath());
            byte[] reply = "{}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        System.setProperty(ResourceConfig.HOST_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
        ResourceConfig.loadFromContext(activity);

        // Role data without an event code the SDK knows is only logged (eid 0)
        core.reportData(new JSONObject());
        core.logAction(activity, new SimpleActionLog());
        idle();
        // other parts of the SDK may post to the same back end meanwhile
        Set<String> expected = new HashSet<>(Arrays.asList("POST /0", "POST /205"));
        Set<String> got = new HashSet<>();
        // The loop ends once both expected requests are seen, or when a 10 s poll returns null.
        for (String request; !got.containsAll(expected) && (request = requests.poll(10, TimeUnit.SECONDS)) != null; ) {
            got.add(request);
        }
        assertTrue(got.containsAll(expected));
    }

    /** The SDK's own platform, built on the game's config as GameCore would have loaded it (its keys are hidden). */
    private CorePlatform platform() throws Exception {
        Constructor<GameData> constructor = GameData.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        GameData gameData = constructor.newInstance();
        field(GameData.class, "properties").set(gameData, new Properties());
        field(GameData.class, "gameData").set(null, gameData);
        // The platform gets CoreData's current listener, through which the callbacks reach the
        // listeners added to core.
        return new CorePlatform(activity, gameData, CoreData.getInstance().getListener());
    }

    private static void idle() {
        // Runs every task already due on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Package-private rather than private, so other tests in this package can use it.
     */
    static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
