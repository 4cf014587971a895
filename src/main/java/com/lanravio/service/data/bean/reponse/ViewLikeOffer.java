package com.lanravio.service.data.bean.reponse;

import java.io.Serializable;

/**
 * A heart (like) offer, paid either in coins ({@code type} "coin") or through the store ("iap").
 */
public class ViewLikeOffer implements Serializable {

    public String offer_id;
    public String iap;
    public String type;
    public int coins;
    public int like;
    public String originalPrice;

    public ViewLikeOffer() {
    }
}
