/*
 * Builds one JSON object per call from an order id, a success flag, a result code and a message.
 * It sends that object under the event constant's name through the shared tracker.
 */
package com.lanravio.service.utils

import com.lanravio.service.utils.track.EventTracker
import com.lanravio.service.utils.track.TrackEvent
import org.json.JSONObject

/**
 * Payment progress events: which step of which order, and how it went.
 */
class StatisticsHelper {

    companion object {

        /**
         * A null orderId or message is left out of the properties, because JSONObject.put with a
         * null value removes the key.
         */
        fun trackPaymentEvent(event: TrackEvent, orderId: String?, success: Boolean, code: Int, message: String?) {
            val properties = JSONObject()
            properties.put("order_id", orderId)
            properties.put("success", success)
            properties.put("code", code)
            properties.put("message", message)
            EventTracker.Instance.getInstance().track(event, properties)
        }
    }
}
