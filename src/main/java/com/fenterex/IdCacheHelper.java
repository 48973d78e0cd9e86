package com.fenterex;

import android.content.Context;

import com.fenterex.lib.utils.Logger;
import com.melviria.NativeBridge;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

/**
 * The saved error reports (see PropertiesWriter): sends them to the back end and then deletes them. Runs on
 * InfoCacheWorker's thread. The upload reports no failure of its own (that would save a new record and loop);
 * records that could not be sent stay for the next run.
 */
public final class IdCacheHelper {

    private static final String DIR_NAME = "id_cache";

    static File getDir(Context context) {
        return new File(context.getApplicationContext().getFilesDir(), DIR_NAME);
    }

    public static void init(Context context) {
        getDir(context).mkdirs();
    }

    public static void cleanup(Context context) {
        File[] files = getDir(context).listFiles();
        if (files == null || files.length == 0) {
            return;
        }
        JSONArray records = new JSONArray();
        for (File file : files) {
            try {
                Properties properties = new Properties();
                InputStream in = new FileInputStream(file);
                try {
                    properties.load(in);
                } finally {
                    in.close();
                }
                JSONObject record = new JSONObject();
                for (String name : properties.stringPropertyNames()) {
                    record.put(name, properties.getProperty(name));
                }
                records.put(record);
            } catch (Exception e) {
                Logger.e(e);
            }
        }
        if (send(ResourceConfig.eventUrl, records.toString())) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    private static boolean send(String url, String body) {
        try {
            return NativeBridge.exchange(0, url, body).isSuccess();
        } catch (Exception e) {
            Logger.e(e);
            return false;
        }
    }
}
