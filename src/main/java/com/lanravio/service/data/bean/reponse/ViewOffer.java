package com.lanravio.service.data.bean.reponse;

import java.io.Serializable;

/**
 * A follower offer, paid either in coins ({@code type} "coin") or through the store ("iap").
 */
public class ViewOffer implements Serializable {

    public String offer_id;
    /** "iap" or "coin". */
    public String type;
    /** Price label, for example "$4.99". */
    public String iap;
    /** Store price, when the store has one; otherwise null or empty. */
    public String originalPrice;
    public int follow;
    public int like;
    public int coins;
    /** Lifetime of a limited offer, in hours. */
    public long time;
    /** Followers the limited offer gives. */
    public int effect;
    /** Percent of the full price that is paid. */
    public int discount;

    public ViewOffer() {
    }
}
