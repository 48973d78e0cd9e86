/*
 * Renders a view into a bitmap on the thread that runs it, the main-thread executor in
 * captureView. It then hands the bitmap to a background executor, which writes a PNG into the
 * public DCIM folder, inserts it into MediaStore and broadcasts a scan intent. Any failure while
 * rendering ends the task silently.
 */
package com.fenterex.lib.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import com.melviria.NativeBridge;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 截取view
 */
final class ViewScreenshotTask implements Runnable {

    final View view;
    final Context context;

    ViewScreenshotTask(View view, Context context) {
        this.view = view;
        this.context = context;
    }

    @Override
    public void run() {
        Bitmap screenshot;
        try {
            // createBitmap throws for a zero width or height, for example a view not yet laid out;
            // the catch then returns without saving.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                screenshot = Bitmap.createBitmap(view.getWidth(),
                        view.getHeight(),
                        Bitmap.Config.ARGB_8888,
                        true);
                Canvas c = new Canvas(screenshot);
                view.draw(c);
            } else {
                // Older releases copy the drawing cache, then release it. A null cache makes
                // createBitmap throw, which ends in the same silent return.
                view.setDrawingCacheEnabled(true);
                screenshot = Bitmap.createBitmap(view.getDrawingCache());
                view.destroyDrawingCache();
                view.setDrawingCacheEnabled(false);
            }
        }  catch (Exception e) {
            return;
        }
        Bitmap finalScreenshot = screenshot;
        ThreadPoolUtils.getBackgroundExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (finalScreenshot != null) {
                    File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                    // mkdir creates only the final directory, not missing parents.
                    if (folder.isDirectory() || folder.mkdir()) {
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(NativeBridge.decode(new byte[]{}, new byte[]{}), Locale.getDefault());
                        String timeStamp = simpleDateFormat.format(new Date());
                        // The name comes from the formatted current time plus a suffix, so two
                        // captures within the same formatted instant overwrite one file.
                        String title = timeStamp + NativeBridge.decode(new byte[]{}, new byte[]{});
                        File file = new File(folder, title);
                        try {
                            FileOutputStream out = new FileOutputStream(file);
                            try {
                                finalScreenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
                                out.flush();
                                // Recycling right after compress is possible because the bitmap is
                                // not used afterwards; insertImage reads the saved file, not the
                                // bitmap.
                                finalScreenshot.recycle();
                                MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), title, null);
                                Intent scanIntent = new Intent(NativeBridge.decode(new byte[]{}, new byte[]{}), Uri.fromFile(file));
                                context.sendBroadcast(scanIntent);
                            } finally {
                                out.close();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }
}
