/*
 * Checks that a report saved by the info-cache worker stays on disk while the back end rejects it,
 * and is resent and removed by cleanup. A local HttpServer plays the back end, recording each
 * request body and failing only the first upload, and the host property points the resource config
 * at it. The worker runs its jobs on a handler, so waitForWorker queues a marker there and resumes
 * only when the jobs before it have run.
 */
package com.fenterex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Handler;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class InfoCacheWorkerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aSavedReportIsKeptUntilTheBackEndTakesIt() throws Exception {
        final List<String> bodies = new CopyOnWriteArrayList<>();
        // Port 0 lets the system pick a free port, read back through getAddress().
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                InputStream in = exchange.getRequestBody();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                for (int b; (b = in.read()) != -1; ) {
                    body.write(b);
                }
                bodies.add(body.toString("UTF-8"));
                // the first upload fails, later ones are taken
                exchange.sendResponseHeaders(bodies.size() == 1 ? 500 : 200, -1);
                exchange.close();
            }
        });
        server.start();
        try {
            // The property is set first and the config reloaded after it, so uploads go to this
            // server.
            System.setProperty(ResourceConfig.HOST_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
            ResourceConfig.loadFromContext(app);

            InfoCacheWorker.getInstance().saveReport(app, "http", "http://host/api", "trace-1");
            waitForWorker();
            assertEquals(1, bodies.size());
            assertTrue(bodies.get(0), bodies.get(0).contains("trace-1"));
            // the failed upload kept the record and saved no report of its own
            assertEquals(1, IdCacheHelper.getDir(app).listFiles().length);

            // cleanup resends the kept record; the 200 reply lets the worker delete it.
            InfoCacheWorker.getInstance().cleanup(app);
            waitForWorker();
            assertEquals(2, bodies.size());
            // The retry sends exactly the body of the first attempt.
            assertEquals(bodies.get(0), bodies.get(1));
            assertEquals(0, IdCacheHelper.getDir(app).listFiles().length);
        } finally {
            // Stopping the server and reloading the default host keeps later tests from reaching a
            // dead port.
            server.stop(0);
            System.clearProperty(ResourceConfig.HOST_PROPERTY);
            ResourceConfig.loadFromContext(app);
        }
    }

    /**
     * Relies on the handler running messages in order, so once the marker runs every job posted
     * before it has finished; the test fails after 20 seconds.
     */
    private static void waitForWorker() throws Exception {
        Field field = InfoCacheWorker.class.getDeclaredField("handler");
        field.setAccessible(true);
        final CountDownLatch done = new CountDownLatch(1);
        ((Handler) field.get(InfoCacheWorker.getInstance())).post(new Runnable() {
            @Override
            public void run() {
                done.countDown();
            }
        });
        assertTrue(done.await(20, TimeUnit.SECONDS));
    }
}
