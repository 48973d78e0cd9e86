/*
 * A static helper that gathers string-decoding entry points, native methods, an HTTP exchange
 * built on HttpURLConnection, text-file reading, toast display and native library loading. The
 * static initializer tries to load a native library and fills two short tables. decode,
 * decodeString, decrypt, decryptString and readString all delegate to oOoOo00Oo0Oo. The request
 * methods go through oOoOoo0Oo0Oo to exchange, which turns any exception into error JSON from
 * HttpRequestTask2.buildErrorJson. decodeInt and decodeChars read keyTableA to build a path for
 * readFileWithKey.
 */
package com.melviria;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.WorkerThread;
import android.widget.Toast;

import com.fenterex.lib.CoreData;
import com.fenterex.lib.http.Callback;
import com.fenterex.lib.http.HttpRequestTask2;
import com.fenterex.HttpResponse;
import com.fenterex.TextFileReader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class NativeBridge {

    private static final short[] keyTableA;

    private static final short[] keyTableB;

    static {
        // A failed load only makes loadLibrarySafe return 0, so class initialization goes on; any
        // native method then throws UnsatisfiedLinkError when it is called.
        loadLibrarySafe(new String(new byte[]{}, StandardCharsets.UTF_8));
        keyTableA = new short[]{
        };
        keyTableB = new short[]{
        };
    }

    private static Application application;

    // Stands in for the native string decoder: the hidden strings stay hidden.
    public static String oOoOo00Oo0Oo(byte[] a, byte[] b) {
        return "";
    }

    public static String decode(byte[] a, byte[] b) {
        return oOoOo00Oo0Oo(a, b);
    }

    public static String decodeString(byte[] a, byte[] b) {
        return oOoOo00Oo0Oo(a, b);
    }

    public static String decrypt(byte[] a, byte[] b) {
        return oOoOo00Oo0Oo(a, b);
    }

    public static String decryptString(byte[] a, byte[] b) {
        return oOoOo00Oo0Oo(a, b);
    }

    public static String readString(byte[] a, byte[] b) {
        return oOoOo00Oo0Oo(a, b);
    }

    /**
     * Returns the text unchanged whatever the type; decryptData below does the same.
     */
    public static String encryptData(int type, String text) {
        return text;
    }

    public static String decryptData(int type, String text) {
        return text;
    }

    public static native boolean oOoOoOOoOoO0(int a);

    public static native boolean oOoOoOOoOoO0();

    public static native String oOoOoOo00ooO(String a, String b, int c);

    public static native String oOoOoo0O0oOO(int a, String b);

    public static native String oOoOoO0O0oOO(int a, String b);

    /**
     * Runs synchronously: the callback receives the result on the calling thread before 0 is
     * returned, and the return value is always 0.
     */
    public static int oOoOoo0Oo0Oo(int method, int apiId, String url, String body, Callback callback) {
        callback.callback(oOoOoo0Oo0Oo(method, apiId, url, body));
        return 0;
    }

    // The HTTP call: the response text, or an error text when the exchange fails.
    public static String oOoOoo0Oo0Oo(int method, int apiId, String url, String body) {
        try {
            // Any exception, including a malformed URL or an I/O failure, becomes error JSON with
            // code -1; String.valueOf turns a null message into "null".
            return exchange(method, url, body).body;
        } catch (Exception e) {
            return HttpRequestTask2.buildErrorJson(-1, String.valueOf(e.getMessage()));
        }
    }

    /** One HTTP exchange: method 0 posts the JSON body to the url, any other method is a GET. */
    public static HttpResponse exchange(int method, String url, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Both connecting and reading are capped at 15 seconds each.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (method == 0) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = connection.getOutputStream();
                // A null body is sent as an empty request body.
                out.write((body == null ? "" : body).getBytes(StandardCharsets.UTF_8));
                out.close();
            }
            HttpResponse response = new HttpResponse();
            // Requesting the code sends the request; the output stream has already been closed
            // above.
            response.code = connection.getResponseCode();
            // Responses with code 400 or higher are read from the error stream, which can be null,
            // hence the check below.
            InputStream in = response.code < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            if (in != null) {
                byte[] chunk = new byte[4096];
                for (int n; (n = in.read(chunk)) != -1; ) {
                    buffer.write(chunk, 0, n);
                }
                in.close();
            }
            // The body is always decoded as UTF-8, whatever charset the server declares.
            response.body = new String(buffer.toByteArray(), StandardCharsets.UTF_8);
            return response;
        } finally {
            // The finally block releases the connection even when an exception escapes.
            connection.disconnect();
        }
    }

    public static native String oOoOoo0Oo0OO(int a, String b);

    public static native String oOoOoOo00ooO(String a, String b);

    public static native String oOoOOo0O0oOO(int a, String b);

    public static native boolean oOoOo0OoOoO0();

    public static native String oOo0Oo0O0oOO(int a, String b);

    public static native String oOo0o0OoOooO(String a);

    public static native boolean oOoOoO0oo0o0();

    public static native String oOoOoOo00oo0(String a, String b);

    public static native int oOoOOooOOOoo();

    public static native int oOoOoOo00oo0(int a);

    public static native boolean oOoOoo0OooOO();

    public static native boolean oOoOoo0OooOO(int a);

    public static native boolean OOo0oO0oo0o0();

    public static native boolean oOoOoO0oo0o0(int a);

    public static native int oOoOoOo00oo0();

    public static native String oO0oo0o0oOoO();

    public static native int oO0OoOo0o0o0(String a);

    public static native String oOoO0o0O0oOO(int a, String b);

    public static native int oOoO0ooOoo00(int a);

    /**
     * Splits raw into four little-endian bytes, XORs each with keyTableA[i] minus the constant,
     * and reassembles them. For 0x11223344, bytes[0] is 0x44 and bytes[3] is 0x11. The XOR can set
     * bits above the low eight, and the masks below drop them. keyTableA needs at least four
     * entries.
     */
    private static int decodeInt(int raw) {
        int[] bytes = new int[4];
        bytes[3] = (raw >> 24) & 0xFF;
        bytes[2] = (raw >> 16) & 0xFF;
        bytes[1] = (raw >> 8) & 0xFF;
        bytes[0] = raw & 0xFF;
        int decryptKey = 568230771;
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] ^= keyTableA[i] - decryptKey;
        }
        return (bytes[0] & 0xFF)
                | ((bytes[1] & 0xFF) << 8)
                | ((bytes[2] & 0xFF) << 16)
                | ((bytes[3] & 0xFF) << 24);
    }

    /**
     * Builds to - from characters from keyTableA[from] through keyTableA[to - 1], each XORed with
     * 2; from 3 and to 7 give four characters from indices 3 to 6. A to smaller than from throws
     * NegativeArraySizeException.
     */
    private static String decodeChars(int from, int to) {
        application = new Application();
        int decryptKey = 0x2;
        char[] chars = new char[to - from];
        for (int idx = 0; idx < chars.length; idx++) {
            chars[idx] = (char) (keyTableA[from + idx] ^ decryptKey);
        }
        return new String(chars);
    }

    /**
     * Works like decodeChars, but the caller supplies the XOR key.
     */
    private static String decodeCharsWithKey(int from, int to, int keyXor) {
        application = new Application();
        int decryptKey = keyXor;
        char[] chars = new char[to - from];
        for (int idx = 0; idx < chars.length; idx++) {
            chars[idx] = (char) (keyTableA[from + idx] ^ decryptKey);
        }
        return new String(chars);
    }

    public static String readFileWithKey(int pathPartA, int pathPartB, String keyIndex) {
        // Only the start index goes through decodeInt; pathPartB is used as the end index as
        // given, and keyIndex is appended to the resulting path.
        String path = decodeChars(decodeInt(pathPartA), pathPartB);
        File file = new File(path + keyIndex);
        if (file.isFile()) {
            try {
                TextFileReader textFileReader = new TextFileReader(file);
                String value;
                try {
                    value = textFileReader.read().getValue();
                } catch (Throwable e) {
                    try {
                        textFileReader.close();
                    } catch (Throwable ignored) {
                    }
                    throw e;
                }
                textFileReader.close();
                return value;
            } catch (Throwable ignored) {
            }
        }
        return "";
    }

    /**
     * The toast is shown from a new thread that prepares its own Looper. Looper.loop does not
     * return, so the thread stays alive. true is returned at once, before the toast appears.
     */
    public static boolean showToastAsync(final Context context, final String message) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.show();
                Looper.loop();
            }
        }).start();
        return true;
    }

    /**
     * Works like showToastAsync, but takes its context from CoreData's application context.
     */
    public static boolean showToastWithApp(final String message) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                Toast.makeText(CoreData.getInstance().getContext().getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                Looper.loop();
            }
        }).start();
        return true;
    }

    /**
     * Loads a library from a full file path and returns 1 on success, or 0 on any Throwable.
     */
    public static int loadFromPath(String path) {
        try {
            System.load(path);
            return 1;
        } catch (Throwable e) {
            return 0;
        }
    }

    /**
     * Loads a library by name rather than by path, with the same 1 or 0 result.
     */
    public static int loadLibrarySafe(String name) {
        try {
            System.loadLibrary(name);
            return 1;
        } catch (Throwable e) {
            return 0;
        }
    }

    public static native boolean oOo00Oo0OO00(int a);

    public static native int oOo0oOo0o0o0(int a);

    /**
     * Returns "" for a null path, a path that is not a regular file, or any read failure;
     * otherwise returns the reader's content.
     */
    public static String readFile(String path) {
        if (path != null){
            File file = new File(path);
            if (file.isFile()) {
                try {
                    TextFileReader textFileReader = new TextFileReader(file);
                    String content;
                    try {
                        content = textFileReader.read().getContent();
                    } catch (Throwable e) {
                        try {
                            textFileReader.close();
                        } catch (Throwable ignored) {
                        }
                        throw e;
                    }
                    textFileReader.close();
                    return content;
                } catch (Throwable ignored) {
                }
            }
        }
        return "";
    }

    /**
     * On UnsatisfiedLinkError the method waits 500 ms and calls itself again, with no retry limit.
     */
    @WorkerThread
    public static String request(int method, int apiId, String url, String body) {
        try {
            return oOoOoo0Oo0Oo(method, apiId, url, body);
        } catch (UnsatisfiedLinkError e) {
            SystemClock.sleep(500);
            return request(method, apiId, url, body);
        }
    }

    /**
     * The callback form retries the same way: it waits 500 ms and tries again after each
     * UnsatisfiedLinkError.
     */
    @WorkerThread
    public static void request(int method, int apiId, String url, String body, Callback callback) {
        try {
            oOoOoo0Oo0Oo(method, apiId, url, body, callback);
        } catch (UnsatisfiedLinkError e) {
            SystemClock.sleep(500);
            request(method, apiId, url, body, callback);
        }
    }

}
