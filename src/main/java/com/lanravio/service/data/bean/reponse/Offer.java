package com.lanravio.service.data.bean.reponse;

import java.io.Serializable;

/**
 * An offer on the post page: followers, likes, views, comments or coins, paid in coins
 * ({@code type} "coin_...") or through the store ("iap_...").
 */
public class Offer implements Serializable {

    private int buyCoin;
    private int buyFollow;
    private int buyLike;
    private int buyView;
    private int buyComment;
    /** Subscription period in days; 0 for a one-off offer. */
    private int cycle;
    /** Price in coins. */
    private int coin;
    /** Percent of the full price that is paid. */
    private int discount;
    /** Price label, for example "$4.99". */
    private String iap;
    private String offerId;
    /** Store product id. */
    private String offerIdForGP;
    /** Number of posts the order is spread over. */
    private int postTotal;
    private String type;
    /** Time left on a limited offer, in milliseconds. */
    private long limitTime;
    /** Store price, when the store has one. */
    private String originalPrice;
    private boolean isFree;
    private String platform;
    private String description;
    /** Percent of the price a VIP pays. */
    private int vipDisCount;
    /** Price before the discount. */
    private String oldPrice;

    public Offer() {
    }

    public Offer(int buyCoin, int buyFollow, int buyLike, int buyView, int buyComment, int cycle, int coin,
                 int discount, String iap, String offerId, String offerIdForGP, int postTotal, String type,
                 long limitTime, String originalPrice, boolean isFree, String platform, String description,
                 int vipDisCount, String oldPrice) {
        this.buyCoin = buyCoin;
        this.buyFollow = buyFollow;
        this.buyLike = buyLike;
        this.buyView = buyView;
        this.buyComment = buyComment;
        this.cycle = cycle;
        this.coin = coin;
        this.discount = discount;
        this.iap = iap;
        this.offerId = offerId;
        this.offerIdForGP = offerIdForGP;
        this.postTotal = postTotal;
        this.type = type;
        this.limitTime = limitTime;
        this.originalPrice = originalPrice;
        this.isFree = isFree;
        this.platform = platform;
        this.description = description;
        this.vipDisCount = vipDisCount;
        this.oldPrice = oldPrice;
    }

    public int getBuyCoin() {
        return buyCoin;
    }

    public int getBuyFollow() {
        return buyFollow;
    }

    public int getBuyLike() {
        return buyLike;
    }

    public int getBuyView() {
        return buyView;
    }

    public int getBuyComment() {
        return buyComment;
    }

    public int getCycle() {
        return cycle;
    }

    public int getCoin() {
        return coin;
    }

    public int getDiscount() {
        return discount;
    }

    public String getIap() {
        return iap;
    }

    public String getOfferId() {
        return offerId;
    }

    public String getOfferIdForGP() {
        return offerIdForGP;
    }

    public int getPostTotal() {
        return postTotal;
    }

    public String getType() {
        return type;
    }

    public long getLimitTime() {
        return limitTime;
    }

    public String getOriginalPrice() {
        return originalPrice;
    }

    public void setOriginalPrice(String originalPrice) {
        this.originalPrice = originalPrice;
    }

    public boolean isFree() {
        return isFree;
    }

    public int getVipDisCount() {
        return vipDisCount;
    }

    public String getOldPrice() {
        return oldPrice;
    }
}
