package com.lanravio.service.utils.track

/**
 * Property names that describe the element an event is about.
 */
object TrackKeys {

    /** What kind of element, e.g. "BUTTON" or "NOTIFICATION". */
    val typeKey: String = "element_type"

    /** Which element, e.g. an offer id or "COUPON_CHOOSE". */
    val nameKey: String = "element_name"

    /** What the user did with it, e.g. "BUY" or "CHOOSE". */
    val actionKey: String = "element_action"
}
