/*
 * Robolectric tests of first-run recording and event reporting, both run against a game config
 * built by reflection. setUp creates a live activity and hands it to CoreData. It then builds
 * GameData through its private constructor with an empty Properties table and installs it in the
 * static gameData field. tearDown clears that static and stops any local server. One test drives a
 * CorePlatform's lifecycle and checks that the first-run timestamp is written once and never
 * overwritten. The other checks that ActionLogImp.reportEvent ends in a POST to path /205 whose
 * body parses as JSON.
 */
package com.fenterex.lib.ad.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Looper;

import com.fenterex.PrefsStore;
import com.fenterex.ResourceConfig;
import com.fenterex.lib.CoreData;
import com.fenterex.lib.model.init.GameData;
import com.fenterex.lib.platform.CorePlatform;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The Robolectric runner supplies Android framework classes on the JVM, so activities, preferences
 * and loopers work without a device.
 */
@RunWith(RobolectricTestRunner.class)
public class ActionLogImpTest {
    private Activity activity;
    private GameData gameData;
    /**
     * Only the reporting test starts a server, which is why tearDown checks it for null.
     */
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        // setup() takes the activity through create, start and resume, so it is a working context.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        CoreData.getInstance().setContext(activity);
        // The game's config as GameCore has loaded it before it builds a platform (its keys are hidden, so none is set)
        Constructor<GameData> constructor = GameData.class.getDeclaredConstructor();
        // The constructor is not public, so it must be made accessible before newInstance can call
        // it.
        constructor.setAccessible(true);
        gameData = constructor.newInstance();
        // An empty Properties table means every config lookup runs against a table with no
        // entries.
        field(GameData.class, "properties").set(gameData, new Properties());
        // gameData is static, so the target object is null; this makes the instance the
        // process-wide config.
        field(GameData.class, "gameData").set(null, gameData);
    }

    @After
    public void tearDown() throws Exception {
        // Cleared so a later test does not start with this test's config.
        field(GameData.class, "gameData").set(null, null);
        // A delay of 0 stops the server at once, without waiting for open exchanges.
        if (server != null) server.stop(0);
    }

    @Test
    public void aPlatformRecordsTheFirstRunOnceAndRelaysItsLifecycle() throws Exception {
        // The third argument, the listener, is null here.
        CorePlatform platform = new CorePlatform(activity, gameData, null);
        platform.onResume();
        platform.onPause();
        platform.onDestroy();

        // The test does not know the key's name, so it takes the entry whose value is a Long; if
        // several were Longs, the last one iterated would win.
        String firstRunKey = null;
        for (Map.Entry<String, ?> entry : prefs().getAll().entrySet()) {
            if (entry.getValue() instanceof Long) firstRunKey = entry.getKey();
        }
        assertNotNull(firstRunKey);
        // The stored time must lie within 60000 ms, one minute, of now.
        assertTrue(System.currentTimeMillis() - PrefsStore.getLong(activity, firstRunKey, 0L) < 60000L);

        // The marker is overwritten with 1 so that a second construction that rewrote it would
        // show up.
        PrefsStore.putLong(activity, firstRunKey, 1L);
        new CorePlatform(activity, gameData, null);
        // Still 1 after a new platform is built, so the first run is recorded only once.
        assertEquals(1L, PrefsStore.getLong(activity, firstRunKey, 0L));
    }

    @Test
    public void aTrackersValueEventIsPostedAsActionLog205() throws Exception {
        // The queue is thread-safe, because the server's handler adds to it from its own thread.
        BlockingQueue<String> requests = new LinkedBlockingQueue<>();
        // Port 0 lets the system pick a free port, and a backlog of 0 uses the default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Method, path and body are joined into one string, for example "POST /205 {...}", so
            // one check covers all three.
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " " + read(exchange.getRequestBody()));
            byte[] reply = "{}".getBytes("UTF-8");
            // The declared length, here 2 bytes for "{}", must match what is written before close.
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        // The property is set before loadFromContext so that the URLs it builds point at this
        // server.
        System.setProperty(ResourceConfig.HOST_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
        ResourceConfig.loadFromContext(activity);

        ActionLogImp.reportEvent(1000, Collections.<String, Object>singletonMap("k", "v"));
        // Runs whatever was posted to the main looper, which would otherwise sit there unrun.
        shadowOf(Looper.getMainLooper()).idle();

        // Waits up to 10 s; null means no request arrived in that time.
        String request = requests.poll(10, TimeUnit.SECONDS);
        assertNotNull(request);
        // The request is passed as the assertion message, so a failure shows what actually
        // arrived.
        assertTrue(request, request.startsWith("POST /205 "));
        // The JSONObject constructor throws if the body is not valid JSON, and that failure is the
        // check.
        new JSONObject(request.substring("POST /205 ".length()));
    }

    private SharedPreferences prefs() throws Exception {
        // The preference file's name is read from PrefsStore's private static field; mode 0 is
        // private mode.
        return activity.getSharedPreferences((String) field(PrefsStore.class, "PREFS_NAME").get(null), 0);
    }

    private static Field field(Class<?> type, String name) throws Exception {
        // getDeclaredField finds only fields declared on that exact class, not inherited ones.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        // Copies until read returns -1 at the end of the stream.
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toString("UTF-8");
    }
}
