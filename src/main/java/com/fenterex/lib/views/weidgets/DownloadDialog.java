/*
 * Shows a dialog that downloads a file from a URL to a local path and then hands it to
 * UpdateInstaller for installation. One AnimButtonLayout serves as both progress display and
 * control, and its integer state (0 idle, 1 running, 2 busy, 3 paused, 4 ready, 5 install failed)
 * picks what each tap does in handleState. DownloadTask does the transfer and reports back through
 * DownloadProgressListener. A background HEAD-style lookup fills in the size label. Stopping on
 * detach ties the download's lifetime to the window.
 */
package com.fenterex.lib.views.weidgets;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenterex.PrefsStore;
import com.fenterex.UpdateInstaller;
import com.fenterex.lib.CoreData;
import com.fenterex.lib.model.ReferResolver;
import com.fenterex.lib.utils.DownloadTask;
import com.fenterex.lib.utils.NotificationHelper;
import com.fenterex.lib.utils.ResourceHelper;
import com.fenterex.lib.utils.ToastUtil;
import com.fenterex.lib.views.weidgets.progress_button.AnimButtonLayout;
import com.melviria.NativeBridge;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;

public class DownloadDialog extends Dialog implements View.OnClickListener {

    /**
     * Counts taps while the button is in state 4 and is reset to 0 once the reinstall prompt
     * appears.
     */
    private int clickCount = 0;
    private final DecimalFormat sizeFormat = new DecimalFormat(NativeBridge.decodeString(new byte[]{}, new byte[]{}));
    NotificationHelper notifier;
    private final String downloadUrl;
    private final String messageHtml;
    File targetFile;
    final Context context;
    boolean autoStart;
    AnimButtonLayout actionButton;
    DownloadTask downloader;
    /**
     * When true, starting from state 0 first compares the current network type with a fixed value
     * and asks for confirmation if they differ.
     */
    boolean checkNetwork = true;
    @Nullable
    private ImageView closeButton;
    /**
     * Cached size label; once it is non-empty, fetchSize only updates the button text instead of
     * querying again.
     */
    String fileSizeText;
    private final String toastText;
    private final String startText;
    private final String retryText;
    final String pausedText;
    final String downloadingText;
    final String completeText;
    final String failText;
    /**
     * Despite its name, true here makes the dialog non-cancelable and suppresses the close icon
     * (see onCreate).
     */
    private final boolean cancelable;
    final String appName;
    final String errorText;
    final String titleFormat;
    final String sizeSuffix;
  private TextView messageView;
  private RelativeLayout rootLayout;

    /**
     * Stores the arguments and resolves the theme and every label by resource name up front, so
     * all text fields are final. Nothing is inflated and no DownloadTask exists until onCreate
     * runs.
     */
    public DownloadDialog(Context context, boolean allowDismiss, String content, String url, boolean started, File path) {
        super(context, ResourceHelper.getStyleId(context, NativeBridge.decodeString(new byte[]{}, new byte[]{})));
        this.context = context;
        cancelable = allowDismiss;
        messageHtml = content;
        downloadUrl = url;
        autoStart = started;
        targetFile = path;
        startText = ResourceHelper.getString(context, NativeBridge.decodeString(new byte[]{}, new byte[]{}));
        downloadingText = ResourceHelper.getString(context, NativeBridge.decodeString(new byte[]{}, new byte[]{}));
        completeText = ResourceHelper.getString(context, NativeBridge.decodeString(new byte[]{}, new byte[]{}));
        failText = ResourceHelper.getString(context, NativeBridge.decodeString(new byte[]{}, new byte[]{}));
        appName = ResourceHelper.getString(context, NativeBridge.decodeString(new byte[]{}, new byte[]{}));
        errorText = ResourceHelper.getString(context, NativeBridge.decodeString(new byte[]{}, new byte[]{}));
        retryText = ResourceHelper.getString(context, NativeBridge.decodeString(new byte[]{}, new byte[]{}));
        titleFormat = ResourceHelper.getString(context, NativeBridge.decodeString(new byte[]{}, new byte[]{}));
        sizeSuffix = ResourceHelper.getString(context, NativeBridge.decodeString(new byte[]{}, new byte[]{}));
        pausedText = ResourceHelper.getString(context, NativeBridge.decodeString(new byte[]{}, new byte[]{}));
        toastText = ResourceHelper.getString(context, NativeBridge.decodeString(new byte[]{}, new byte[]{}));
    }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.rootLayout = (RelativeLayout)LayoutInflater.from(this.getContext()).inflate(ResourceHelper.getLayoutId(this.getContext(), NativeBridge.decodeString(new byte[]{}, new byte[]{})), null, false);
    this.actionButton = this.rootLayout.findViewById(ResourceHelper.getViewId(this.getContext(), NativeBridge.decodeString(new byte[]{}, new byte[]{})));
    this.messageView = this.rootLayout.findViewById(ResourceHelper.getViewId(this.getContext(), NativeBridge.decodeString(new byte[]{}, new byte[]{})));
    this.messageView.setTextIsSelectable(true);
    this.actionButton.setOnClickListener(this);
    this.notifier = new NotificationHelper(this.getContext());
    // The downloader is created here, so onDetachedFromWindow and handleState rely on onCreate
    // having run first. targetFile must be non-null at this point.
    this.downloader = new DownloadTask(this.getContext(), this.downloadUrl, this.targetFile.getAbsolutePath(), new DownloadProgressListener(this));
    this.setCanceledOnTouchOutside(false);
    String html = this.messageHtml;
    // FROM_HTML_MODE_LEGACY is only available from API 24; older releases use the single-argument
    // overload.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      this.messageView.setText(Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY));
    } else {
      this.messageView.setText(Html.fromHtml(html));
    }
    this.setContentView(this.rootLayout);
    // With started set, the dialog opens in ready state 4 and posts a notification at 100 that
    // carries an install intent for targetFile. Otherwise it starts in idle state 0 and looks up
    // the size.
    if (this.autoStart) {
      this.actionButton.setState(4, this.startText);
      this.notifier.showNotification(String.format(this.titleFormat, UpdateInstaller.releaseNote), this.appName + NativeBridge.decodeString(new byte[]{}, new byte[]{}) + this.sizeSuffix, 100, UpdateInstaller.createInstallIntent(this.getContext().getApplicationContext(), this.targetFile));
    } else {
      this.actionButton.setState(0, this.downloadingText);
      this.fetchSize();
    }

    boolean forceMode = this.cancelable;
    // Back-press cancelling is allowed only when the cancelable field is false, and only then is a
    // close icon added.
    this.setCancelable(!forceMode);
    if (!forceMode) {
      this.closeButton = new ImageView(this.getContext());
      this.closeButton.setImageResource(ResourceHelper.getDrawableId(this.getContext(), NativeBridge.decodeString(new byte[]{}, new byte[]{})));
      int p = PrefsStore.dpToPx(this.getContext(), 4.0F);
      this.closeButton.setPadding(p, p, p, p);
      this.closeButton.setOnClickListener(this);
      RelativeLayout.LayoutParams lpBtn = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
      // Anchors the 4dp-padded close icon to the end edge of the root layout, so it overlaps the
      // top end corner of the content.
      lpBtn.addRule(RelativeLayout.ALIGN_PARENT_END);
      this.rootLayout.addView(this.closeButton, lpBtn);
    }

  }
    /**
     * Advances the button's state machine by one tap. 0 starts the download and moves to 1. 1
     * pauses to 3. 3 resumes to 1. 5 restarts from zero. 4 installs the file or offers a reinstall
     * prompt, and 2 just keeps the button busy.
     */
    private void handleState() {
        AnimButtonLayout bar = this.actionButton;
        int state = bar.getState();
        switch (state) {
            case 0:
                if(checkNetwork){
                    String type = CoreData.getInstance().getNetWrokType();
                    if(!NativeBridge.decodeString(new byte[]{}, new byte[]{}).equals(type)){
                        final ConfirmDialog dialog = new ConfirmDialog(this.context);
                        dialog.show();
                        dialog.setListener(new ConfirmDialog.DialogListener() {
                            @Override
                            public void onConfirm() {
                                DownloadDialog.this.downloader.start();
                            }
                        });
                    }else{
                        this.downloader.start();
                    }
                }else{
                    this.downloader.start();
                }
                // The button moves to state 1 straight away, even while a network confirmation
                // dialog is still waiting for an answer.
                bar.setState(1, NativeBridge.decodeString(new byte[]{}, new byte[]{-114, -78}));
                break;
            case 1:
                this.downloader.stop();
                bar.setState(3, this.pausedText);
                break;
            case 2:
                bar.setState(2);
                break;
            case 3:
                this.downloader.start();
                bar.setState(1, NativeBridge.decodeString(new byte[]{}, new byte[]{-99, -59}));
                break;
            case 4:
                // Trace: the first tap in state 4 makes the count 1 and installs. The next tap
                // makes it 2, shows the prompt and resets the count to 0. Choosing the positive
                // button re-enters here with a count of 1, so it installs again.
                ++this.clickCount;
                if (this.clickCount > 1) {
                    this.clickCount = 0;
                    AlertDialog alert = new AlertDialog.Builder(this.context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth).setMessage(NativeBridge.decodeString(new byte[]{}, new byte[]{})).setPositiveButton(this.startText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            DownloadDialog.this.handleState();
                        }
                    }).setNegativeButton(this.failText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The negative choice discards progress and downloads again from the
                            // beginning, mirroring the state 5 branch.
                            DownloadDialog.this.actionButton.setProgress(0.0F);
                            DownloadDialog.this.downloader.restart();
                            DownloadDialog.this.actionButton.setState(1, NativeBridge.decodeString(new byte[]{}, new byte[]{}));
                        }
                    }).create();
                    alert.setCanceledOnTouchOutside(false);
                    alert.show();
                } else {
                    // The button stays disabled in state 2 until the install callback reports
                    // back, so repeated taps cannot start a second install.
                    bar.setEnabled(false);
                    bar.setState(2, this.retryText);
                    UpdateInstaller.installApk(this.context, this.targetFile, new UpdateInstaller.InstallCallback() {
                        @Override
                        public void onResult(boolean success) {
                            if (success) {
                                DownloadDialog.this.actionButton.setState(4, DownloadDialog.this.startText);
                            } else {
                                DownloadDialog.this.actionButton.setState(5, DownloadDialog.this.failText);
                            }

                            // Re-enabled on both outcomes. Success returns to state 4, and failure
                            // goes to 5, where the next tap restarts the download.
                            DownloadDialog.this.actionButton.setEnabled(true);
                        }
                    });
                }
                break;
            case 5:
                this.actionButton.setProgress(0.0F);
                this.downloader.restart();
                bar.setState(1, NativeBridge.decodeString(new byte[]{}, new byte[]{18, 64}));
                break;
        }

    }
    @Override
    public void onClick(View v) {
        // The close icon only exists when cancelable is false, so a tap on it cancels the dialog.
        if (v == this.closeButton) {
            if (this.cancelable) {
                ToastUtil.mctoast(this.context, this.toastText, 0L);
            } else {
                this.cancel();
            }
        } else if (v == this.actionButton) {
            this.handleState();
        }

    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // ReferResolver.updatePending is cleared only for a dialog the user could cancel. The
        // download is stopped in every case so it does not outlive the window.
        if (!this.cancelable) {
            ReferResolver.updatePending = false;
        }

        this.downloader.stop();
    }

    // Looks up the download size once, then shows it on the button
    public void fetchSize() {
        // This works only while the button is idle in state 0. After a background lookup, the
        // method calls itself again, which then takes the else branch to update the label on the
        // UI thread.
        if (this.actionButton != null && this.actionButton.getState() == 0) {
            if (TextUtils.isEmpty(this.fileSizeText)) {
                (new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            HttpURLConnection connection = (HttpURLConnection) (new URL(DownloadDialog.this.downloadUrl)).openConnection();
                            connection.setRequestMethod(NativeBridge.decodeString(new byte[]{}, new byte[]{}));
                            // Connect and read are each capped at 10 seconds. Any exception is
                            // swallowed and not retried, so fileSizeText stays empty and the label
                            // keeps its plain text.
                            connection.setReadTimeout(10000);
                            connection.setConnectTimeout(10000);
                            long len;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                // getContentLength returns an int and reports -1 when no length is
                                // sent. That value reaches formatSize unchanged.
                                len = connection.getContentLengthLong();
                            } else {
                                len = connection.getContentLength();
                            }

                            DownloadDialog.this.fileSizeText = DownloadDialog.this.formatSize(len);
                            connection.disconnect();
                            DownloadDialog.this.fetchSize();
                        } catch (Exception e) {
                        }

                    }
                })).start();
            } else {
                this.actionButton.post(new Runnable() {
                    @Override
                    public void run() {
                        DownloadDialog.this.actionButton.setState(DownloadDialog.this.downloadingText + NativeBridge.decodeString(new byte[]{}, new byte[]{}) + DownloadDialog.this.fileSizeText + NativeBridge.decodeString(new byte[]{}, new byte[]{}));
                    }
                });
            }
        }

    }

    /**
     * Picks the unit by binary thresholds: under 1048576 bytes it divides by 1024, under
     * 1073741824 by 1048576, and otherwise by 1073741824. For example, 5242880 bytes is not under
     * 1 MiB, so it becomes 5242880 / 1048576 = 5.0, formatted with sizeFormat and followed by the
     * second suffix.
     */
    public String formatSize(long bytes) {
        String s;
        if (bytes < 1048576L) {
            s = this.sizeFormat.format((double) bytes / 1024.0D) + NativeBridge.decodeString(new byte[]{-82, -119}, new byte[]{53, 27});
        } else if (bytes < 1073741824L) {
            s = this.sizeFormat.format((double) bytes / 1048576.0D) + NativeBridge.decodeString(new byte[]{-40, 38}, new byte[]{-100, 107});
        } else {
            s = this.sizeFormat.format((double) bytes / 1.073741824E9D) + NativeBridge.decodeString(new byte[]{-23, -100}, new byte[]{34, 82});
        }

        return s;
    }
}
