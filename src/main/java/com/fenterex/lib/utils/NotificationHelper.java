/*
 * Posts, or replaces, one progress notification that uses the app's own icon as both its small and
 * large image. On API 26 and later it first creates a low-importance channel if none exists yet
 * under CHANNEL_ID. Older versions build the notification without a channel. Every call uses the
 * same notification id, so repeated calls update one entry instead of stacking new ones. The
 * NotificationManager is fetched on first use and then kept in the instance.
 */
package com.fenterex.lib.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.melviria.NativeBridge;

public class NotificationHelper extends ContextWrapper {

    public static final String CHANNEL_ID = NativeBridge.decode(new byte[]{}, new byte[]{});
    public static final String CHANNEL_NAME = NativeBridge.decode(new byte[]{}, new byte[]{});

    /**
     * Filled lazily by getNotificationManager. There is no synchronization, so two threads calling
     * at the same time for the first time may each fetch it.
     */
    private NotificationManager notificationManager;

    public NotificationHelper(Context base) {
        super(base);
    }

    /**
     * progress is drawn as a determinate bar out of 100, so 45 shows the bar 45% full. A non-null
     * resultIntent makes the notification tappable and auto-cancelling. A null one leaves it
     * untappable, and it stays until it is replaced.
     */
    public void showNotification(String title, String content, int progress, Intent resultIntent) {
        final Notification notification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel is created only when the lookup returns null. Later changes to its name
            // or importance here do not reach a channel that already exists.
            if (getNotificationManager().getNotificationChannel(CHANNEL_ID) == null) {
                NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
                getNotificationManager().createNotificationChannel(mChannel);
            }
            Notification.Builder builder = new Notification.Builder(this, CHANNEL_ID)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setSmallIcon(getApplicationInfo().icon)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), getApplicationInfo().icon))
                    .setProgress(100, progress, false)
                    .setNumber(1)
                    .setAutoCancel(resultIntent != null);
            if (resultIntent != null) {
                // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent slot on every
                // call and replaces its extras with those of the latest resultIntent.
                PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                builder.setContentIntent(resultPendingIntent);
            }
            notification = builder.build();
        } else {
            final Notification.Builder builder = new Notification.Builder(this)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setSmallIcon(getApplicationInfo().icon)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), getApplicationInfo().icon))
                    .setProgress(100, progress, false)
                    .setAutoCancel(resultIntent != null);
            if (resultIntent != null) {
                PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                builder.setContentIntent(resultPendingIntent);
            }
            notification = builder.build();
        }
        // The fixed id 2 makes each call overwrite the notification posted by the previous one.
        getNotificationManager().notify(2, notification);
    }

    private NotificationManager getNotificationManager() {
        if (notificationManager == null) {
            // The returned service object is cast to NotificationManager, so a service of another
            // type would fail here with ClassCastException.
            notificationManager = (NotificationManager) getSystemService(NativeBridge.decode(new byte[]{}, new byte[]{}));
        }
        return notificationManager;
    }
}
