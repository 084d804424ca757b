/*
 * Posts app notifications through one shared helper created on first use, which registers its
 * channel on Android O and later. showNotification wraps an optional Intent in an immutable
 * PendingIntent, builds an auto-cancelling notification and posts it under a random id. It does
 * this through App.notifier rather than the instance it is called on.
 */
package com.solrivan.interactivelauncher.android;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.solrivan.interactivelauncher.App;
import com.solrivan.interactivelauncher.R;
import com.solrivan.interactivelauncher.util.VoiceCommandTextHelper;

public class NotificationHelper extends ContextWrapper {

    private Context context;
    private String channelId;

    private NotificationManager notificationManager;

    private static NotificationHelper instance;

    /**
     * The Context from the first call becomes the wrapped base for good; later arguments are
     * ignored.
     */
    public static NotificationHelper getInstance(Context context) {
        if (instance == null) {
            instance = new NotificationHelper(context);
            return instance;
        }
        return instance;
    }

    private NotificationHelper(Context base) {
        super(base);
        context = base;
        channelId = "com.solrivan.interactivelauncher" + "_notifications";
        // Runs in the constructor so the channel exists before any notification names channelId.
        createChannel();
    }

    private void createChannel() {
        // Channels exist only from API 26; on older versions the compat builder ignores the
        // channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = context.getString(R.string.channel_name);
            String channelDescription = context.getString(R.string.channel_description);

            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);

            channel.setDescription(channelDescription);

            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);

            notificationManager.createNotificationChannel(channel);
        }
    }

    private NotificationCompat.Builder buildNotification(String title, String message, PendingIntent intent) {
        NotificationCompat.Builder b;

        // The two branches differ only in the content intent; without one, tapping the
        // notification opens nothing.
        if (intent == null) {
            b = new NotificationCompat.Builder(getApplicationContext(), channelId)
                    .setSmallIcon(R.drawable.app_main_icon)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setAutoCancel(true);
        } else {
            b = new NotificationCompat.Builder(getApplicationContext(), channelId)
                    .setSmallIcon(R.drawable.app_main_icon)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setAutoCancel(true)
                    .setContentIntent(intent);
        }
        return b;
    }

    private NotificationManager getNotificationManager() {
        // Looked up once and then cached.
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    public void showNotification(String title, String message, Intent dataToSend) {
        PendingIntent pendingIntent = null;
        // A random request code keeps each PendingIntent distinct, because the system hands back
        // an existing one when both request code and intent match. FLAG_IMMUTABLE stops the
        // receiving app from changing it.
        if (dataToSend != null)
            pendingIntent = PendingIntent.getActivity(App.appContext, VoiceCommandTextHelper.randomId(), dataToSend, PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder nb = App.notifier.buildNotification(title, message, pendingIntent);
        // The notification id is drawn separately from the request code above.
        App.notifier.getNotificationManager().notify(VoiceCommandTextHelper.randomId(), nb.build());
    }
}
