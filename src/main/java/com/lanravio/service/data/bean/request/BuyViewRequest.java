package com.lanravio.service.data.bean.request;

import com.lanravio.service.data.bean.reponse.FeedTask;

import java.io.Serializable;

/**
 * What an order is for: the offer, the service ("tiktok_app", "tiktok_like", "instagram_follow"),
 * the category, the post or profile, and an extra such as a promo code.
 */
public class BuyViewRequest implements Serializable {

    private String offerId;
    private String platform;
    private String category;
    private FeedTask.Media media;
    private String extra;

    public BuyViewRequest(String offerId, String platform, String category, FeedTask.Media media, String extra) {
        this.offerId = offerId;
        this.platform = platform;
        this.category = category;
        this.media = media;
        this.extra = extra;
    }
}
