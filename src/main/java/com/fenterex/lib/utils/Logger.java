/*
 * Static wrappers over android.util.Log that share one tag. d, e and w log only when
 * AppConfig.debug is set, while i always logs. d writes at info level.
 */
package com.fenterex.lib.utils;

import android.util.Log;

import com.fenterex.AppConfig;
import com.melviria.NativeBridge;

import java.io.PrintWriter;
import java.io.StringWriter;

public class Logger {
    private static final String TAG = NativeBridge.decode(new byte[]{}, new byte[]{});

    public static void d(String tag) {
        privateD(tag);
    }

    public static void e(String tag) {
        privateE(tag);
    }

    public static void e(Throwable throwable) {
        privateE(throwable);
    }

    public static void i(String tag) {
        privateI(tag);
    }

    private static void privateD(String tag) {
        if (AppConfig.debug) {
            Log.i(TAG, tag);
        }
    }

    private static void privateE(String tag) {
        if (AppConfig.debug) {
            Log.e(TAG, tag);
        }
    }

    private static void privateE(Throwable throwable) {
        if (AppConfig.debug) {
            final StringWriter info = new StringWriter();
            final PrintWriter printWriter = new PrintWriter(info);
            Throwable t = throwable;
            // Each link of the cause chain prints its full trace, and printStackTrace already
            // includes causes, so deeper causes appear more than once in the output.
            do {
                t.printStackTrace(printWriter);
                t = t.getCause();
            } while (t != null);

            // Closing flushes the writer so the StringWriter holds the complete text before it is
            // read.
            printWriter.close();

            String result = info.toString();
            Log.e(TAG, result);
        }
    }

    private static void privateI(String tag) {
        // Has no debug check, unlike the other levels.
        Log.i(TAG, tag);
    }

    private static void privateW(String tag) {
        if (AppConfig.debug) {
            Log.w(TAG, tag);
        }
    }

    public static void w(String tag) {
        privateW(tag);
    }

}
