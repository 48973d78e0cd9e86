/*
 * Reacts to DownloadTask events by updating the owning DownloadDialog. It sets the dialog's action
 * button state and shows a notification titled with titleFormat and UpdateInstaller.releaseNote.
 * It also shows toasts and writes dialog fields such as targetFile and fileSizeText. onStart
 * records the formatted total size, which onError later shows when it allows a retry. onComplete
 * either starts the install path or marks the download as failed. The file also holds a small
 * Filter interface and a FileEntry holder for name matching.
 */
package com.fenterex.lib.views.weidgets;

import android.content.SharedPreferences;

import com.fenterex.UpdateInstaller;
import com.fenterex.lib.utils.DownloadTask;
import com.fenterex.lib.utils.ToastUtil;
import com.melviria.NativeBridge;

import java.io.File;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.DecimalFormat;

class DownloadProgressListener implements DownloadTask.DownloadListener2 {

    private final DecimalFormat decimalFormat;

    final DownloadDialog dialog;

    DownloadProgressListener(final DownloadDialog dialog) {
        this.dialog = dialog;
        // The pattern string comes from NativeBridge.decode, and onProgress formats the progress
        // float with it.
        this.decimalFormat = new DecimalFormat(NativeBridge.decode(new byte[]{}, new byte[]{}));
    }

    @Override
    public void onStop() {
        // Stopping sets button state 3 with the paused text and shows a notification at progress 0
        // with no intent.
        dialog.actionButton.setState(3, dialog.pausedText);
        dialog.notifier.showNotification(String.format(dialog.titleFormat, UpdateInstaller.releaseNote),
                dialog.completeText, 0, null);
    }

    @Override
    public void onComplete(final File targetFile) {
        // A null or empty file counts as failure, so a zero-length download never reaches the
        // install branch.
        if (targetFile != null && targetFile.length() > 0) {
            dialog.targetFile = targetFile;
            dialog.autoStart = true;
            final SharedPreferences prefs =
                    dialog.context.getSharedPreferences(UpdateInstaller.prefsName, 0);
            // Stores the file's byte length under its name in the UpdateInstaller preferences; for
            // example, a 2048-byte file named a.apk writes key a.apk with value 2048.
            prefs.edit().putLong(targetFile.getName(), targetFile.length()).apply();
            // This notification shows 100 percent and carries the install intent for the
            // downloaded file, so tapping it can start installation.
            dialog.notifier.showNotification(String.format(dialog.titleFormat, UpdateInstaller.releaseNote),
                    dialog.appName + NativeBridge.decode(new byte[]{}, new byte[]{}) + dialog.sizeSuffix,
                    100, UpdateInstaller.createInstallIntent(dialog.getContext().getApplicationContext(),
                            dialog.targetFile));
            // Sets state 4 and then fires the button's click handler at once, instead of waiting
            // for the user to press it.
            dialog.actionButton.setState(4);
            dialog.actionButton.performClick();
        } else {
            // A missing or empty file sets failed state 5, and the error text appears in both the
            // notification and a toast.
            dialog.actionButton.setState(5, dialog.failText);
            dialog.notifier.showNotification(String.format(dialog.titleFormat, UpdateInstaller.releaseNote),
                    dialog.errorText, 0, null);
            ToastUtil.toast(dialog.context, dialog.errorText);
        }
    }

    @Override
    public void onProgress(final float progress, final long downloadSize) {
        String logMessage = NativeBridge.decode(new byte[]{}, new byte[]{}) + progress;
        final String percentText =
                decimalFormat.format(progress) + NativeBridge.decode(new byte[]{}, new byte[]{});
        dialog.notifier.showNotification(String.format(dialog.titleFormat, UpdateInstaller.releaseNote),
                percentText, (int) progress, null);
        // The notification gets the progress cast to int, so 42.7 shows as 42 there. The button
        // gets the full float and the formatted percent text.
        dialog.actionButton.setState(1).setProgress(percentText, progress);
    }

    @Override
    public void onStart(final long fileSize, final long downloadSize) {
        String logMessage = NativeBridge.decode(new byte[]{}, new byte[]{}) + fileSize + "     "
                + downloadSize;
        // Kept on the dialog so the network-error branch of onError can show the total size.
        dialog.fileSizeText = dialog.formatSize(fileSize);
    }

    @Override
    public void onError(Exception e) {

        // The exception message is appended as it is; a null message appears as the text null.
        ToastUtil.toast(dialog.context,
                dialog.errorText + NativeBridge.decode(new byte[]{}, new byte[]{}) + e.getMessage());
        dialog.notifier.showNotification(String.format(dialog.titleFormat, UpdateInstaller.releaseNote),
                dialog.errorText, 0, null);
        // Timeouts, unknown hosts and other socket errors return the button to state 0, with the
        // downloading text and total size, so the user can try again. Any other exception leads to
        // failed state 5.
        if (e instanceof SocketTimeoutException
                || e instanceof UnknownHostException
                || e instanceof SocketException) {
            dialog.actionButton.setState(0,
                    dialog.downloadingText
                            + NativeBridge.decode(new byte[]{}, new byte[]{})
                            + dialog.fileSizeText
                            + NativeBridge.decode(new byte[]{}, new byte[]{}));
        } else {
            dialog.actionButton.setState(5, dialog.failText);

        }

    }

    public interface Filter<T> {
        boolean accept(T value);
    }

    /**
     * Holds a name and path, with an optional extra string and filter. accepts returns false when
     * no filter was given.
     */
    public static class FileEntry {
        private final String name;
        private final String path;
        private final Filter<String> filter;
        private String extra;

        public FileEntry(final String name, final String path, Filter<String> filter) {
            this.name = name;
            this.path = path;
            this.filter = filter;
        }

        /**
         * Only this constructor sets extra; the three-argument one leaves it null.
         */
        public FileEntry(final String name, final String path, String extra, Filter<String> filter) {
            this(name, path, filter);
            this.extra = extra;
        }

        public String getPath() {
            return path;
        }

        public String getName() {
            return name;
        }

        public boolean accepts(String name) {
            return filter != null && filter.accept(name);
        }

        public String getExtra() {
            return extra;
        }

    }

}
