/*
 * Builds and posts one local reminder from an AlarmPayload: it makes sure the notification channel
 * exists, fills a compat builder from the payload, and adds a tap intent when the payload names an
 * activity. The notify id also serves as the PendingIntent request code, so the two stay paired.
 */
package com.lanravio.service.notify;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

/**
 * Posts the notification of a local reminder.
 */
class NotificationHelper {

    private static final String CHANNEL_ID = "local_notify";

    /**
     * Posts payload's title and message under its notifyId, with repeatType as the small icon. A
     * tap opens targetActivity when the payload names one.
     */
    static void showNotification(Context context, AlarmPayload payload) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist only from Android O on. Creating one with an existing id does not add
            // a second channel, so calling this for every reminder is fine.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Reminders", NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(payload.repeatType)
                .setContentTitle(payload.title)
                .setContentText(payload.message)
                .setAutoCancel(true);
        // A missing notifyId falls back to 0, so every such payload with the same tag replaces the
        // previous one.
        int id = payload.notifyId == null ? 0 : payload.notifyId;
        if (payload.targetActivity != null) {
            Intent intent = new Intent(context, payload.targetActivity);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Using the notify id as request code keeps a separate PendingIntent per reminder;
            // FLAG_UPDATE_CURRENT makes a later reminder with the same id overwrite the earlier
            // intent.
            builder.setContentIntent(PendingIntent.getActivity(context, id, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        // Tag and id together identify the notification; posting the same pair again replaces it
        // rather than adding one.
        manager.notify(payload.tag, id, builder.build());
    }
}
