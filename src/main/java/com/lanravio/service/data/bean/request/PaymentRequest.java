package com.lanravio.service.data.bean.request;

import java.io.Serializable;

/**
 * A store purchase sent to the server for checking: the environment, the offer, what the order is
 * for (none for coin packs), the store's purchase data and signature, and an optional coupon.
 */
public class PaymentRequest implements Serializable {

    private String env;
    private String offerId;
    private BuyViewRequest request;
    /** The store's original purchase JSON. */
    private String data;
    private String signature;
    private Integer couponId;

    public PaymentRequest(String env, String offerId) {
        this(env, offerId, null);
    }

    public PaymentRequest(String env, String offerId, BuyViewRequest request) {
        this.env = env;
        this.offerId = offerId;
        this.request = request;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setCouponId(Integer couponId) {
        this.couponId = couponId;
    }
}
