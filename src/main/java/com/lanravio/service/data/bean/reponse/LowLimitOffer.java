/*
 * Describes a time-limited offer as read-only data except for three setters: the two store prices
 * and the follower amount can be rewritten after the object is built, while every other field
 * keeps the value it was filled with.
 */
package com.lanravio.service.data.bean.reponse;

import java.io.Serializable;

/**
 * The low-limit offer shown once the user has finished {@link #getTaskCount()} tasks.
 */
public class LowLimitOffer implements Serializable {

    private String title;
    /** A format string with two %s: the amount and the price. */
    private String description;
    private int discount;
    private String iap;
    private String originalPrice;
    private String oldPrice;
    private String offerId;
    private String offerIdForGP;
    private String type;
    private int buyFollow;
    private int buyLike;
    private int buyView;
    private int buyCoin;
    private int buyComment;
    private int postTotal;
    /** Time the offer lasts, in milliseconds. */
    private long limitTime;
    private int taskCount;

    public LowLimitOffer() {
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public int getDiscount() {
        return discount;
    }

    public String getIap() {
        return iap;
    }

    public String getOriginalPrice() {
        return originalPrice;
    }

    /**
     * Lets the store price replace the server value; getOriginalPrice returns whatever was set
     * last, null included.
     */
    public void setOriginalPrice(String originalPrice) {
        this.originalPrice = originalPrice;
    }

    public String getOldPrice() {
        return oldPrice;
    }

    /**
     * Nothing here derives this label from originalPrice or discount, so the three stay in step
     * only through whoever sets them.
     */
    public void setOldPrice(String oldPrice) {
        this.oldPrice = oldPrice;
    }

    public String getOfferId() {
        return offerId;
    }

    public String getOfferIdForGP() {
        return offerIdForGP;
    }

    public String getType() {
        return type;
    }

    public int getBuyFollow() {
        return buyFollow;
    }

    /**
     * Of the five amounts, only the follower amount has a setter; likes, views, coins and comments
     * cannot change once the object is built.
     */
    public void setBuyFollow(int buyFollow) {
        this.buyFollow = buyFollow;
    }

    public int getBuyLike() {
        return buyLike;
    }

    public int getBuyView() {
        return buyView;
    }

    public int getBuyCoin() {
        return buyCoin;
    }

    public int getBuyComment() {
        return buyComment;
    }

    public int getPostTotal() {
        return postTotal;
    }

    /**
     * A duration, not a point in time; 0 when the offer carries none.
     */
    public long getLimitTime() {
        return limitTime;
    }

    public int getTaskCount() {
        return taskCount;
    }
}
