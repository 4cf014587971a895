package com.lanravio.service.data.bean.reponse;

import java.io.Serializable;

/**
 * A subscription offer: followers and coins for each period.
 */
public class SubscribeOffer implements Serializable {

    public String offer_id;
    public String iap;
    public String originalPrice;
    public int coinCount;
    public int followCount;

    public SubscribeOffer() {
    }
}
