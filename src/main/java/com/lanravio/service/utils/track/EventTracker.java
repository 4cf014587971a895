package com.lanravio.service.utils.track;

import android.util.Log;

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import org.json.JSONObject;

/**
 * Sends the app's analytics events: each is logged and handed to the SensorsData SDK, which
 * queues and uploads it once {@code AnalyticsTracker} has started the SDK (before that the SDK
 * drops it).
 */
public final class EventTracker {

    private static final String TAG = "EventTracker";

    /** Holds the one tracker. */
    public static final class Instance {

        private static final EventTracker TRACKER = new EventTracker();

        private Instance() {
        }

        public static EventTracker getInstance() {
            return TRACKER;
        }
    }

    private EventTracker() {
    }

    public void track(TrackEvent event, JSONObject properties) {
        send(event.name(), properties);
    }

    /** An event described by its properties alone (element or page keys). */
    public void track(JSONObject properties) {
        send("AppEvent", properties);
    }

    public void trackClick(JSONObject properties) {
        send("ElementClick", properties);
    }

    public void trackPageView(JSONObject properties) {
        send("PageView", properties);
    }

    public void trackReviewPage(JSONObject properties) {
        send("ReviewPageView", properties);
    }

    public void trackNotificationClick(JSONObject properties) {
        send("NotificationClick", properties);
    }

    public void trackAppOpen() {
        send("AppOpen", new JSONObject());
    }

    private void send(String eventName, JSONObject properties) {
        Log.i(TAG, eventName + " " + properties);
        SensorsDataAPI.sharedInstance().track(eventName, properties);
    }
}
