package com.lanravio.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * Device id, manifest meta-data and the app name.
 */
public final class DeviceUtils {

    private static final String PREFS = "device";
    private static final String KEY_DEVICE_ID = "device_id";

    private static String deviceId;

    private DeviceUtils() {
    }

    /**
     * The id the server knows this install by: ANDROID_ID, or where the system gives none, a
     * random id made once and kept in the app's preferences.
     */
    public static synchronized String getDeviceId(Context context) {
        if (deviceId != null) {
            return deviceId;
        }
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        String id = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(id)) {
            SharedPreferences prefs = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            id = prefs.getString(KEY_DEVICE_ID, null);
            if (TextUtils.isEmpty(id)) {
                id = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString(KEY_DEVICE_ID, id).apply();
            }
        }
        deviceId = id;
        return deviceId;
    }

    /**
     * A {@code <meta-data>} value of the application in the manifest, as a String; "" when the
     * key is missing.
     */
    public static String getConfigValue(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null && metaData.get(key) != null) {
                return String.valueOf(metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getAppName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        return info.loadLabel(context.getPackageManager()).toString();
    }
}
