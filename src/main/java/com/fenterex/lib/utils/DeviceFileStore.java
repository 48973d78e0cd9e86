/*
 * Keeps a single DeviceBean record in a compressed JSON file inside a directory on external
 * storage. getStoragePath builds and creates the directory, and getRecordFile makes sure the file
 * exists. loadRecords reads the whole file, then decompresses and parses it. saveRecord writes a
 * new record only when no usable one is stored, so an existing record with a dev value is kept.
 */
package com.fenterex.lib.utils;

import android.content.Context;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.fenterex.PrefsStore;
import com.fenterex.lib.bean.DeviceBean;
import com.melviria.NativeBridge;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DeviceFileStore {
    private final static String dirName = NativeBridge.decode(new byte[]{}, new byte[]{});
    private final static String fileName = NativeBridge.decode(new byte[]{}, new byte[]{});

    public static String getStoragePath(Context context) {
        String dir = "";
        File parent = null;
        // If the state does not match, parent stays null and the directory is resolved against the
        // process working directory.
        boolean ext_storage_state = Environment.getExternalStorageState().equals(
                NativeBridge.decode(new byte[]{}, new byte[]{}));
        if (ext_storage_state) {
            dir = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + File.separator;
            parent = new File(dir);

            try {
                if (!parent.isDirectory()) {
                    parent.mkdirs();
                }
            } catch (Exception e) {

            }
        }
        File fileDir = new File(parent, dirName);
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        // Ends with a separator so a file name can be appended directly.
        return fileDir.getPath() + File.separator;
    }

    @Nullable
    public static List<DeviceBean> loadRecords(Context context) {
        File filePath = getRecordFile(context);

        StringBuilder sb = new StringBuilder();
        // Open or read failures are ignored and leave the buffer empty, which is handled as no
        // data below.
        try {
            BufferedReader reader = new BufferedReader(new FileReader(filePath));

            try {
                String s = "";

                // readLine drops line terminators, so a multi-line file is joined into one string
                // before decompression.
                while ((s = reader.readLine()) != null) {
                    sb.append(s);
                }
            } catch (Throwable e) {
                throw e;
            } finally {
                try {
                    reader.close();
                } catch (Throwable ignored) {
                }
            }
        } catch (Exception ignored) {
        }

        // Null means an empty file or a failed read; a decompression or parse failure instead
        // returns the empty list below.
        if (sb.toString().equals("")) return null;

        List<DeviceBean> beans = new ArrayList<>();
        try {
            beans = PrefsStore.fromJson(ZipString.zipString2Json(sb.toString()), DeviceBean.class);
        } catch (Exception e) {

        }
        return beans;
    }


    private static File getRecordFile(Context context) {
        File file = null;
        try {
            file = new File(getStoragePath(context), fileName);
            if (!file.exists())
                file.createNewFile();
        } catch (Exception ignored) {
            // On failure this returns a File with an empty path, whose length is 0 and whose reads
            // fail.
            file = new File("");
        }

        return file;
    }

    public static void saveRecord(Context context, DeviceBean bean) {
        List<DeviceBean> dsList = loadRecords(context);
        File filePath = getRecordFile(context);

        // no list from a file that has content means the read failed: keep the record
        boolean isFirst = dsList == null ? filePath.length() == 0 : dsList.isEmpty() || TextUtils.isEmpty(dsList.get(0).getDev());

        if (isFirst) {
            List<DeviceBean> dataList = new ArrayList<>();
            dataList.add(bean);
            try {
                // 压缩后写入文件中
                String json = PrefsStore.toJson(dataList);

                // Opens without append, so the file ends up holding only the new one-element list.
                FileWriter writer = new FileWriter(filePath.getAbsolutePath(), false);

                try {
                    writer.write(ZipString.json2ZipString(json));
                } finally {
                    writer.close();
                }
            } catch (IOException e) {

            }
        }
    }
}
