package com.lanravio.service.utils;

import android.content.Context;
import android.os.Bundle;

import com.lanravio.common.utils.DeviceUtils;
import com.lanravio.common.utils.LocaleUtils;
import com.lanravio.service.utils.track.EventTracker;
import com.lanravio.service.utils.track.TrackKeys;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports purchases and opened deep links to the analytics events, for attribution.
 */
public final class CouponPaymentHelper {

    private static final String CURRENCY = "USD";

    private CouponPaymentHelper() {
    }

    /** A store purchase: its price in US dollars, the offer bought and the store's order id. */
    public static void reportPurchase(Context context, double price, String offerId, String orderId) {
        try {
            JSONObject properties = baseProperties(context, "PURCHASE");
            properties.put(TrackKeys.INSTANCE.getNameKey(), offerId);
            properties.put("order_id", orderId);
            properties.put("price", price);
            properties.put("currency", CURRENCY);
            EventTracker.Instance.getInstance().track(properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** A deep link that opened the app; every String in the bundle is sent as it is. */
    public static void logEvent(Context context, Bundle link) {
        try {
            JSONObject properties = baseProperties(context, "DEEP_LINK");
            for (String key : link.keySet()) {
                Object value = link.get(key);
                if (value instanceof String) {
                    properties.put(key, value);
                }
            }
            EventTracker.Instance.getInstance().track(properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static JSONObject baseProperties(Context context, String type) throws JSONException {
        JSONObject properties = new JSONObject();
        properties.put(TrackKeys.INSTANCE.getTypeKey(), type);
        properties.put("country_zip_code", LocaleUtils.getCountryZipCode(context.getResources()));
        properties.put("deviceId", DeviceUtils.getDeviceId(context));
        return properties;
    }
}
