package com.lanravio.service;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.sensorsdata.analytics.android.sdk.SAConfigOptions;
import com.sensorsdata.analytics.android.sdk.SensorsAnalyticsAutoTrackEventType;

/**
 * Builds the analytics SDK configuration at start.
 */
public final class SdkBootstrap {

    public static final SdkBootstrap instance = new SdkBootstrap();

    private SAConfigOptions config;

    private SdkBootstrap() {
    }

    /**
     * The server URL is left empty here: it comes with the app settings. Taps are tracked, and
     * the SDK logs only in a debuggable build.
     */
    public void init(Context context) {
        boolean debuggable = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        config = new SAConfigOptions("")
                .setAutoTrackEventType(SensorsAnalyticsAutoTrackEventType.APP_CLICK)
                .enableLog(debuggable);
    }

    public SAConfigOptions getConfig() {
        return config;
    }
}
