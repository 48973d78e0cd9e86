package com.fenterex.lib.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.fenterex.ConfigLoader;
import com.fenterex.ResourceConfig;
import com.fenterex.lib.CoreData;
import com.fenterex.lib.core.GameCore;
import com.fenterex.lib.core.LSCore;
import com.fenterex.lib.model.init.GameData;
import com.melviria.NativeBridge;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The online-time heartbeat that a role entering the game starts. */
@RunWith(RobolectricTestRunner.class)
// the service's System.currentTimeMillis() then follows the looper's clock
@Config(instrumentedPackages = "com.fenterex.lib.service")
public class OnlineServiceTest {
    // The SDK's key for the event code and the config level; hidden, so the host decodes it as ""
    private static final String KEY = NativeBridge.decode(new byte[]{}, new byte[]{});
    private final BlockingQueue<String> requests = new LinkedBlockingQueue<>();
    private HttpServer server;

    @After
    public void tearDown() throws Exception {
        field(GameData.class, "gameData").set(null, null);
        server.stop(0);
    }

    @Test
    public void enteringTheGameReportsOnlineTimeAtTheConfiguredIntervalAndOnStop() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        startServer();
        loadGameData();
        CoreData.getInstance().refreshSDKActivity(activity);
        GameCore.sdkapi = null;
        // config level 45: a report every 5 + (45 - 41) * 5 = 25 minutes
        ConfigLoader.parseConfig(activity, new JSONObject().put(KEY, 45).toString());

        LSCore.getInstance().reportData(new JSONObject().put(KEY, 32));
        shadowOf(Looper.getMainLooper()).idle();
        requests.poll(10, TimeUnit.SECONDS);
        requests.poll(10, TimeUnit.SECONDS);
        Intent started = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(OnlineService.class.getName(), started.getComponent().getClassName());

        Robolectric.buildService(OnlineService.class, started).create().startCommand(0, 1);
        assertEquals("POST /", requests.poll(10, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(24));
        assertNull(requests.poll(1, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals("POST /", requests.poll(10, TimeUnit.SECONDS));

        // the game goes to the background two minutes after that report: over a minute, so it reports once more
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        LSCore.getInstance().onStop();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("POST /", requests.poll(10, TimeUnit.SECONDS));
    }

    private void startServer() throws Exception {
        // code 0 under the SDK's (hidden) key: no failure to save and report later
        byte[] reply = new JSONObject().put(KEY, 0).toString().getBytes("UTF-8");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath());
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        System.setProperty(ResourceConfig.HOST_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
        ResourceConfig.loadFromContext(null);
    }

    /** The game's config as GameCore would have loaded it (its keys are hidden, so none is set). */
    private static void loadGameData() throws Exception {
        Constructor<GameData> constructor = GameData.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        GameData gameData = constructor.newInstance();
        field(GameData.class, "properties").set(gameData, new Properties());
        field(GameData.class, "gameData").set(null, gameData);
    }

    private static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
