package com.lanravio.service.entity;

import com.lanravio.service.data.bean.reponse.FeedTask;

/**
 * Posted on the EventBus when an order went through: its category and the post it is for.
 */
public class BuySuccessEvent {

    public final String category;
    public final FeedTask.Media media;

    public BuySuccessEvent(String category, FeedTask.Media media) {
        this.category = category;
        this.media = media;
    }
}
