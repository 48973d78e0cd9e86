package com.fenterex;

import com.fenterex.lib.model.init.GameData;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The back end on 127.0.0.1 for the login and pay tests: it counts the requests and answers each with a reply
 * that is not a success. One server serves all the tests.
 */
public class LoopbackBackEnd {
    static final AtomicInteger requests = new AtomicInteger();
    private static HttpServer server;

    static void start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    requests.incrementAndGet();
                    byte[] reply = "{\"\":1}".getBytes(StandardCharsets.UTF_8);
                    exchange.sendResponseHeaders(200, reply.length);
                    try (OutputStream out = exchange.getResponseBody()) {
                        out.write(reply);
                    }
                }
            });
            server.start();
        }
        System.setProperty(ResourceConfig.HOST_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
        ResourceConfig.loadFromContext(null);
        requests.set(0);
    }

    /** The game's config as GameCore loads it from its file, whose name is hidden (so none of its keys is set). */
    static void setGameConfig(boolean loaded) throws Exception {
        Field field = GameData.class.getDeclaredField("gameData");
        field.setAccessible(true);
        GameData data = null;
        if (loaded) {
            Constructor<GameData> constructor = GameData.class.getDeclaredConstructor();
            constructor.setAccessible(true);
            data = constructor.newInstance();
            Field properties = GameData.class.getDeclaredField("properties");
            properties.setAccessible(true);
            properties.set(data, new Properties());
        }
        field.set(null, data);
    }
}
