/*
 * Tests host failover in HttpRequestTask2 and the older HttpRequestTask. backEnd starts a local
 * server that gives every request the same reply, and keeps it in a list for @After to stop. In
 * the first test, two such servers are listed in the host property, separated by a comma. The
 * first answers with code -11 and the second with 200, and the request's single callback must
 * carry "200". The second test calls the older task's doInBackground directly against a closed
 * port and expects a non-null result.
 */
package com.fenterex.lib.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.fenterex.ResourceConfig;
import com.fenterex.lib.CoreData;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestTask2Test {

    /**
     * Every server started by backEnd goes here, so all of them are stopped after each test.
     */
    private final List<HttpServer> servers = new ArrayList<>();

    /** A back end that answers every request with the reply (the reply's keys are the SDK's hidden ones, ""). */
    private String backEnd(final String reply) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            // Closing the response body ends the exchange.
            out.close();
        });
        server.start();
        servers.add(server);
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServers() {
        for (HttpServer server : servers) {
            server.stop(0);
        }
    }

    @Test
    public void aHostThatAsksToMoveOnSendsTheRequestToTheBackupHost() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CoreData.getInstance().setActivity(activity);
        String busy = backEnd("{\"\": -11}");
        String backup = backEnd("{\"\": 200}");
        // Comma-separated hosts, with the busy one listed first.
        System.setProperty(ResourceConfig.HOST_PROPERTY, busy + "," + backup);
        ResourceConfig.loadFromContext(activity);

        final List<String> results = new ArrayList<>();
        // The callback only adds the result to the list, so the waiting loop below can tell when
        // it has arrived.
        HttpRequestTask2.send("", 1, ResourceConfig.eventUrl, "{}", null, new Callback() {
            @Override
            public void callback(String result) {
                results.add(result);
            }
        });
        // Up to 100 rounds of 50 ms, about 5 s, each idling the main looper so that a callback
        // posted there can run; the loop stops early once a result arrives.
        for (int i = 0; i < 100 && results.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // code and data share the hidden key, so the backup's success hands on its code as the data
        assertEquals(1, results.size());
        assertEquals("200", results.get(0));
    }

    @Test
    public void theOlderTaskWithDataAnswersInsteadOfCrashing() {
        // Nothing listens on port 1, so the connection fails inside the task.
        HttpRequestTask task = new HttpRequestTask("post", "http://127.0.0.1:1/", "{\"a\":1}", null, null);
        // An empty argument array is enough, and any non-null result passes.
        assertNotNull(task.doInBackground(new Object[0]));
    }
}
