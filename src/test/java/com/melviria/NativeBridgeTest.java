/*
 * Tests NativeBridge's string decoders, its blocking HTTP request helpers and its toast. The HTTP
 * tests run against a local HttpServer that echoes the request method and body back. startServer
 * runs before each test and stopServer after, so every test gets its own server and url.
 */
package com.melviria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import com.fenterex.lib.CoreData;
import com.fenterex.lib.http.Callback;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NativeBridgeTest {

    private HttpServer server;
    private String url;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port; url is built from the port it chose.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // Reads the whole body byte by byte so the echo holds exactly what was sent.
            for (int b; (b = in.read()) != -1; ) {
                body.write(b);
            }
            // The reply is the method, a space, then the body, so a POST of {"a":1} comes back as
            // "POST {"a":1}" and a bodiless GET as "GET ".
            byte[] reply = (exchange.getRequestMethod() + " " + body.toString("UTF-8")).getBytes(StandardCharsets.UTF_8);
            // The length is sent up front and matches the bytes written next.
            exchange.sendResponseHeaders(200, reply.length);
            OutputStream out = exchange.getResponseBody();
            out.write(reply);
            out.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stopServer() {
        // A delay of 0 stops the server at once, freeing its port.
        server.stop(0);
    }

    @Test
    public void decodersKeepTheStringsHidden() {
        // These short and empty inputs are expected to give "" without throwing.
        assertEquals("", NativeBridge.decode(new byte[]{1}, new byte[]{2}));
        assertEquals("", NativeBridge.decryptString(new byte[]{}, new byte[]{}));
    }

    @Test
    public void requestPostsTheBodyForMethodZeroAndGetsOtherwise() {
        // Method 0 sends the body as a POST; method 1 sends a GET that drops the body, so nothing
        // follows the space in the echo.
        assertEquals("POST {\"a\":1}", NativeBridge.request(0, 7, url, "{\"a\":1}"));
        assertEquals("GET ", NativeBridge.request(1, 7, url, "{\"a\":1}"));
    }

    @Test
    public void failedRequestAnswersOnceAndNeverNull() {
        final List<String> answers = new ArrayList<>();
        // No server listens on loopback port 1, so the request fails. The callback must have run
        // once, with a non-null result, before request returns.
        NativeBridge.request(0, 7, "http://127.0.0.1:1/", "{}", new Callback() {
            @Override
            public void callback(String result) {
                answers.add(result);
            }
        });
        assertEquals(1, answers.size());
        assertNotNull(answers.get(0));
    }

    @Test
    public void theAppToastShowsOnTheAppsContext() throws Exception {
        // The toast uses the context held by CoreData, so that context is set first.
        CoreData.getInstance().setContext(Robolectric.buildActivity(Activity.class).setup().get());
        NativeBridge.showToastWithApp("hi");
        // The toast may appear later, so the test polls up to 100 times, 50 ms apart (about 5
        // seconds at most), until one is shown.
        for (int i = 0; i < 100 && ShadowToast.shownToastCount() == 0; i++) {
            Thread.sleep(50);
        }
        assertEquals("hi", ShadowToast.getTextOfLatestToast());
    }
}
