package com.lanravio.service.data.bean.reponse;

import java.io.Serializable;

/**
 * A coupon: {@code type} "pcs" adds {@code value} pieces, "pct" adds {@code value} percent, for
 * offers of {@code offerType}.
 */
public class CouponInfo implements Serializable {

    private Integer id;
    private String type;
    private int value;
    private String offerType;

    public CouponInfo() {
    }

    public Integer getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public int getValue() {
        return value;
    }

    public String getOfferType() {
        return offerType;
    }
}
