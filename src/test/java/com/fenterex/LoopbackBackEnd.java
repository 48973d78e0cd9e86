package com.fenterex;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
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
}
