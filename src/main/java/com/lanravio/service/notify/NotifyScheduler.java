package com.lanravio.service.notify;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.Map;

/**
 * Schedules local notifications: each payload's times start AlarmService with the serialized
 * payload under "KEY_NOTIFY".
 */
public class NotifyScheduler {

    /**
     * Sets one alarm per time in each payload's pendingIds (wall-clock millis). The alarms take
     * request codes from requestCode upwards, so each keeps its own pending intent.
     */
    public static void schedule(Context context, Map<Integer, AlarmPayload> alarms, int requestCode) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        int code = requestCode;
        for (AlarmPayload payload : alarms.values()) {
            for (long triggerTime : payload.pendingIds) {
                Intent intent = new Intent(context, AlarmService.class);
                try {
                    intent.putExtra("KEY_NOTIFY", AlarmPayload.serialize(payload));
                } catch (IOException e) {
                    e.printStackTrace();
                    continue;
                }
                PendingIntent operation = PendingIntent.getService(context, code++, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                alarmManager.set(AlarmManager.RTC_WAKEUP, triggerTime, operation);
            }
        }
    }
}
