package com.lanravio.service.data.bean.reponse;

import java.io.Serializable;

/**
 * A coin pack sold through the store.
 */
public class CoinOffer implements Serializable {

    public String offer_id;
    /** Store product id. */
    public String offerIdForGP;
    /** Price label, for example "$4.99". */
    public String iap;
    /** Store price, filled in from the store when known. */
    public String originalPrice;
    /** Price before the discount, derived from the store price. */
    public String oldPrice;
    /** Coins the pack gives. */
    public int effect;
    /** Percent of the full price that is paid. */
    public int discount;
    public boolean is_best_deal;

    public CoinOffer() {
    }
}
