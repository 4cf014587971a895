/*
 * Immutable event pairing an event name with the chosen coupon. Both are set once in the
 * constructor without checks, so either may be null.
 */
package com.lanravio.service.entity;

import com.lanravio.service.data.bean.reponse.CouponInfo;

/**
 * Posted when the user picked a coupon ("chooseCoupon").
 */
public class ChooseCouponEvent {

    private final String event;
    private final CouponInfo couponInfo;

    public ChooseCouponEvent(String event, CouponInfo couponInfo) {
        this.event = event;
        this.couponInfo = couponInfo;
    }

    public String getEvent() {
        return event;
    }

    public CouponInfo getCouponInfo() {
        return couponInfo;
    }
}
