package com.lanravio.service.entity;

/**
 * Asks the post page to open the offer page at {@code index} to use a coupon there.
 */
public class CouponUseEvent {

    public int index;

    public CouponUseEvent(int index) {
        this.index = index;
    }
}
