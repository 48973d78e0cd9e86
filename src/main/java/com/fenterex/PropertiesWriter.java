/*
 * Writes one error-report record as a new, uniquely named report*.properties file, so earlier
 * records are never overwritten. Any IOException is logged and not thrown.
 */
package com.fenterex;

import android.content.Context;

import com.fenterex.lib.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Saves one error-report record as a file of its own in IdCacheHelper's directory.
 */
public final class PropertiesWriter {

    public static void saveProperties(Context context, Properties properties) {
        File dir = IdCacheHelper.getDir(context);
        // The result is ignored; if the directory still does not exist, createTempFile throws and
        // the error is logged.
        dir.mkdirs();
        try {
            File file = File.createTempFile("report", ".properties", dir);
            OutputStream out = new FileOutputStream(file);
            try {
                properties.store(out, null);
            } finally {
                // Closing in finally releases the file even when store fails.
                out.close();
            }
        } catch (IOException e) {
            Logger.e(e);
        }
    }
}
