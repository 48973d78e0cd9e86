/*
 * Downloads one URL into a file on a background executor, continuing from the bytes already on
 * disk unless restarted, and passes start, progress, complete, error and stop events to a
 * listener. Events travel as Handler messages with codes 0 to 4, so every listener call runs on
 * the main thread. start and restart submit the same shared runnable. stop and restart set a
 * volatile cancelled flag, which the read loop checks after each buffer. While a download is
 * running, restart queues a second executor task that waits for that download to end and then
 * calls restart again.
 */
package com.fenterex.lib.utils;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.melviria.NativeBridge;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Single file HTTP downloader that reports progress on the main thread.
 */
public class DownloadTask {
    /**
     * A cached pool lets the download and the restart waiter task run at the same time.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Message codes: 0 carries a float percentage in the data Bundle and the byte count in obj, 1
     * carries the finished File, 2 carries an Exception, 3 carries two longs in the Bundle, and 4
     * carries nothing.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: // progress
                {
                    Bundle b = msg.getData();
                    // obj is the boxed long set by the download loop, so the cast unboxes it.
                    listener.onProgress(b.getFloat(NativeBridge.decode(new byte[]{}, new byte[]{})), (long) msg.obj);
                    break;
                }
                case 1: // complete
                    listener.onComplete((File) msg.obj);
                    break;
                case 2: // error
                    listener.onError((Exception) msg.obj);
                    break;
                case 3: // start
                {
                    Bundle b = msg.getData();
                    listener.onStart(b.getLong(NativeBridge.decode(new byte[]{}, new byte[]{})), b.getLong(NativeBridge.decode(new byte[]{}, new byte[]{})));
                    break;
                }
                case 4: // stop
                    listener.onStop();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Stays null until the first start. start, restart and stopTask use it to tell whether a
     * download is still in flight.
     */
    private Future<?> downloadFuture;

    private final String url;

    private final String filePath;
    private final DownloadListener2 listener;
    /**
     * Sets the smallest gap between progress messages. With 888, a long download gets roughly one
     * update every 0.9 s, plus a forced update when the total is reached.
     */
    public int progressIntervalMs = 888; // 设置更新间隔，毫秒

    /**
     * Lives on the task rather than on one run, so it carries over between runs.
     */
    private long lastProgressTime = 0;

    // 为 true 时从头下载，不续传
    private boolean restart;

    // 取消
    private volatile boolean cancelled;

    // 等待关闭
    private Future<?> waitFuture;

    /**
     * 单文件下载器，默认断点续传和渐进式增量下载
     */
    public DownloadTask(final Context context, final String url, final String path, DownloadListener2 listener) {
        this.url = url;
        this.filePath = path;
        this.listener = listener;
    }

    /**
     * If a download is running, this only sets cancelled, and the loop sends the stop event itself
     * when it exits. Otherwise it sends stop at once, except during a restart, where no stop event
     * is sent.
     */
    private void stopTask(boolean restart) {
        if (downloadFuture != null && !downloadFuture.isDone()) {
            cancelled = true;
        } else {
            if (!restart) {
                handler.sendEmptyMessage(4);
            }
        }
    }

    /**
     * Starting while a download is running posts an error instead of submitting a second run.
     */
    public void start() {
        if (downloadFuture != null && !downloadFuture.isDone()) {
            Message msg = Message.obtain(handler);
            msg.what = 2;
            msg.obj = new RuntimeException(NativeBridge.decode(new byte[]{}, new byte[]{}));
            handler.sendMessage(msg);
        } else {
            cancelled = false;
            restart = false;
            downloadFuture = executor.submit(downloadRunnable);

        }
    }

    /**
     * 停止当前下载，并从头重新下载
     */
    public void restart() {
        stopTask(true);
        // After the cancel signal, this waiter blocks on the running future and then calls restart
        // again, which now takes the else branch. A further restart while the waiter is pending
        // posts an error.
        if (downloadFuture != null && !downloadFuture.isDone()) {
            if (waitFuture == null || waitFuture.isDone()) {
                waitFuture = executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            downloadFuture.get();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Checks isDone again after get, so restart is only re-entered once the
                        // future reports finished.
                        while (true) {
                            if (downloadFuture.isDone()) {
                                break;
                            }
                        }
                        restart();
                    }
                });
            } else {
                Message msg = Message.obtain(handler);
                msg.what = 2;
                msg.obj = new RuntimeException(NativeBridge.decode(new byte[]{}, new byte[]{}));
                handler.sendMessage(msg);
            }
        } else {
            // Marking restart true makes the runnable ignore the existing file length and
            // overwrite the file.
            cancelled = false;
            restart = true;
            downloadFuture = executor.submit(downloadRunnable);
        }


    }

    /**
     * 停止当前下载
     */
    public void stop() {
        stopTask(false);
    }

    private final Runnable downloadRunnable = new Runnable() {
        @Override
        public void run() {
            File file = new File(filePath);
            long downloadedBytes = 0;
            // 检查文件是否已存在，并重置下载位置
            if (!restart && file.exists()) {
                downloadedBytes = file.length();
            }

            HttpURLConnection connection = null;
            FileOutputStream fileOutputStream = null;
            try {
                URL url = new URL(DownloadTask.this.url);
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod(NativeBridge.decode(new byte[]{29, 32, 14}, new byte[]{}));
                // Each timeout is 10 seconds; exceeding one throws and is reported through the
                // catch block.
                connection.setReadTimeout(10000);
                connection.setConnectTimeout(10000);
                connection.setRequestProperty(NativeBridge.decode(new byte[]{-23, 3, -60, 2, -49, 15, -34, 5, -59, 2}, new byte[]{}), NativeBridge.decode(new byte[]{-24, 19, -58, 6, -114, 55, -49, 31, -43, 19}, new byte[]{}));

                // Only added when resuming. The value embeds downloadedBytes, so the server can
                // send just the remaining bytes.
                if (downloadedBytes > 0 && !restart) {
                    connection.setRequestProperty(NativeBridge.decode(new byte[]{42, 98, 22, 100, 29}, new byte[]{}), NativeBridge.decode(new byte[]{-48, 95, -58, 67, -63, 27}, new byte[]{}) + downloadedBytes + NativeBridge.decode(new byte[]{}, new byte[]{}));
                }

                // 确保目录存在
                File parentDir = file.getParentFile();
                // The directories and an empty file are created before the response is read, so a
                // later write has a target.
                if (!parentDir.isDirectory()) {
                    parentDir.mkdirs();
                }

                if (!file.exists()) {
                    file.createNewFile();
                }

                int responseCode = connection.getResponseCode();
                if (HttpURLConnection.HTTP_OK == responseCode) {
                    // the server ignored the range and sends the whole file
                    downloadedBytes = 0;
                }
                long contentSize;
                // getContentLengthLong needs API 24. Older versions return an int, which is
                // widened here.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    contentSize = connection.getContentLength();
                } else {
                    contentSize = connection.getContentLengthLong();

                }
                // A zero length completes at once with the file as it stands. A negative length
                // means the size is unknown. A positive length is the remaining part, so it
                // becomes the total: 6000 + 4096 = 10096.
                if (contentSize == 0) {
                    connection.disconnect();
                    Message msg = Message.obtain(handler);
                    msg.what = 1;
                    msg.obj = file;
                    handler.sendMessage(msg);
                    return;
                } else if (contentSize > 0) {
                    contentSize = contentSize + downloadedBytes;
                }

                // Appends only when resuming. After a 200 response, downloadedBytes is 0, so the
                // file is truncated and rewritten.
                fileOutputStream = new FileOutputStream(file, downloadedBytes > 0);

                // Only 200 and 206 are read. Any other status is reported as an error whose
                // message is the status code.
                if (HttpURLConnection.HTTP_OK == responseCode || HttpURLConnection.HTTP_PARTIAL == connection.getResponseCode()) {
                    Message msg = Message.obtain(handler);
                    msg.what = 3;
                    Bundle b = new Bundle();
                    // The total size and the starting offset go back to the listener through case
                    // 3 of the handler.
                    b.putLong(NativeBridge.decode(new byte[]{-60, 77, -50, 65, -18, 65, -52, 67, -42, 76}, new byte[]{}), contentSize);
                    b.putLong(NativeBridge.decode(new byte[]{53, -95, 36, -90, 51, -70, 34, -121, 63, -82, 51}, new byte[]{}), downloadedBytes);
                    msg.setData(b);
                    handler.sendMessage(msg);

                    InputStream inputStream = connection.getInputStream();
                    byte[] buffer = new byte[1024];
                    int bytesRead;

                    // Reads in 1 KiB chunks. A cancel takes effect after the next read returns:
                    // the streams are closed, stop is sent, and no complete event follows.
                    while ((bytesRead = inputStream.read(buffer)) != -1) {
                        if (cancelled) {
                            inputStream.close();
                            fileOutputStream.close();
                            connection.disconnect();
                            handler.sendEmptyMessage(4);
                            return;
                        }
                        fileOutputStream.write(buffer, 0, bytesRead);
                        downloadedBytes += bytesRead;
                        // Progress is throttled by progressIntervalMs but forced when the count
                        // reaches the total. For example, 5048 of 10096 bytes gives 50.0. An
                        // unknown size always reports 0.
                        if (System.currentTimeMillis() - lastProgressTime > progressIntervalMs || downloadedBytes == contentSize) {
                            Message msg2 = Message.obtain(handler);
                            msg2.what = 0;
                            Bundle b2 = msg2.getData();
                            b2.putFloat(NativeBridge.decode(new byte[]{93, 108, 66, 121, 95, 123, 94, 109}, new byte[]{}), contentSize > 0 ? 100.0f * downloadedBytes / contentSize : 0);
                            msg2.obj = downloadedBytes;
                            handler.sendMessage(msg2);
                            lastProgressTime = System.currentTimeMillis();
                        }
                    }
                    inputStream.close();
                    fileOutputStream.close();
                    // Completes when the byte count matches the total or the size is unknown.
                    // Otherwise the stream ended early and an error is posted.
                    if (downloadedBytes == contentSize || contentSize < 0) {
                        Message msg2 = Message.obtain(handler);
                        msg2.what = 1;
                        msg2.obj = file;
                        handler.sendMessage(msg2);
                    } else {
                        msg = Message.obtain(handler);
                        msg.what = 2;
                        msg.obj = new Exception(NativeBridge.decode(new byte[]{126, -92, 111, -93, 120, -65, 105, -126, 116, -85, 120, -15, 60, -20, 61, -78, 114, -65, 105, -76, 115, -91, 81, -76, 115, -74, 105, -71}, new byte[]{}));
                        handler.sendMessage(msg);
                    }
                } else {
                    Message msg = Message.obtain(handler);
                    msg.what = 2;
                    msg.obj = new Exception(connection.getResponseCode() + "");
                    handler.sendMessage(msg);
                }
            } catch (Exception e) {
                // Any failure, such as a malformed URL, an I/O error or a timeout, reaches the
                // listener as onError.
                e.printStackTrace();
                Message msg = Message.obtain(handler);
                msg.what = 2;
                msg.obj = e;
                handler.sendMessage(msg);
            } finally {
                // Runs on every path, early returns included, so the connection is disconnected
                // and the stream closed even after they were closed above. An IOException from
                // that close is ignored.
                if (connection != null) {
                    connection.disconnect();
                }
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException ignore) {
                    }
                }
            }
        }
    };

    /**
     * The handler invokes these callbacks on the main thread. size is the total byte count, or
     * negative when unknown, and seek is the starting offset.
     */
    public interface DownloadListener2 {
        void onStart(long size, long seek);

        void onProgress(float progress, long downloadedBytes);

        void onComplete(File file);

        void onError(Exception e);

        void onStop();
    }
}
