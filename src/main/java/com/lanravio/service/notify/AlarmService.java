/*
 * Receives a serialized AlarmPayload in the "KEY_NOTIFY" string extra, rebuilds it and passes it
 * to NotificationHelper.showNotification, then stores true under "SP_LOCAL_NOTIFY_STATE". A null
 * intent or a null or blank extra is ignored, and serialization errors are printed, not rethrown.
 * Every path returns START_REDELIVER_INTENT.
 */
package com.lanravio.service.notify;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.lanravio.common.utils.SpUtils;
import com.lanravio.service.utils.Logger;

import java.io.IOException;

public class AlarmService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound, only started.
        return null;
    }

    @SuppressLint("WrongConstant")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            return Service.START_REDELIVER_INTENT;
        }
        String alarmStr = intent.getStringExtra("KEY_NOTIFY");
        if (alarmStr == null) {
            return Service.START_REDELIVER_INTENT;
        }
        if (alarmStr.trim().length() == 0) {
            return Service.START_REDELIVER_INTENT;
        }
        try {
            NotificationHelper.showNotification(this, AlarmPayload.deserialize(alarmStr));
            // The flag is set only after deserialization and showNotification have both completed
            // without throwing.
            SpUtils.put(getApplicationContext(), "SP_LOCAL_NOTIFY_STATE", true);
            Logger.log("AlarmService", "receive alarm broadcast");
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return Service.START_REDELIVER_INTENT;
    }

}
