package com.lanravio.service.data.bean.reponse;

import java.io.Serializable;

/**
 * A VIP plan of the review mode.
 */
public class ReviewVipOffer implements Serializable {

    public String offerId;
    public String type;
    /** Price label, for example "$9.99". */
    public String iap;
    public String everyMonthPrice;
    public int month;
    /** Percent of the full price that is paid. */
    public int discount;

    public ReviewVipOffer() {
    }
}
