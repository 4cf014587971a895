package com.lanravio.service.utils.analytics;

import com.lanravio.common.MyCommonApplication;
import com.sensorsdata.analytics.android.sdk.SAConfigOptions;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Starts the analytics SDK and sets what every later event carries: the upload URL and the
 * source the install is attributed to.
 */
public final class AnalyticsTracker {

    public static final AnalyticsTracker instance = new AnalyticsTracker();

    /** Property sent with every event once the attribution is known. */
    private static final String KEY_ATTRIBUTION_SOURCE = "attribution_source";

    private boolean started;

    private AnalyticsTracker() {
    }

    /** Starts the SDK once; a null config (SdkBootstrap not initialised) starts nothing. */
    public synchronized void setup(SAConfigOptions config) {
        if (started || config == null) {
            return;
        }
        SensorsDataAPI.startWithConfigOptions(MyCommonApplication.getInstance(), config);
        started = true;
    }

    /** Where the SDK uploads its events. */
    public void setLogUrl(String url) {
        SensorsDataAPI.sharedInstance().setServerUrl(url);
    }

    /** E.g. "Facebook Ads" or "Google Ads"; sent with every event from now on. */
    public void setAttributionSource(String source) {
        try {
            JSONObject properties = new JSONObject();
            properties.put(KEY_ATTRIBUTION_SOURCE, source);
            SensorsDataAPI.sharedInstance().registerSuperProperties(properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
