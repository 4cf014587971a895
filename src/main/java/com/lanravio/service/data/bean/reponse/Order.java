package com.lanravio.service.data.bean.reponse;

import java.io.Serializable;

/**
 * A past order: the offer bought, the post it is for and its status.
 */
public class Order implements Serializable {

    public ViewOffer viewOffer;
    public FeedTask.Media media;
    private String orderStatus;

    public Order() {
    }

    public String getOrderStatus() {
        return orderStatus;
    }
}
