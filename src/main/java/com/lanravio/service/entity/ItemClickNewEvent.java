package com.lanravio.service.entity;

import com.lanravio.service.data.bean.reponse.Offer;

import java.util.List;

/**
 * Posted when an offer of the post page is tapped: the offer and the list it was shown in.
 */
public class ItemClickNewEvent {

    public Offer orderItem;
    public List<Offer> offerList;

    public ItemClickNewEvent(Offer orderItem, List<Offer> offerList) {
        this.orderItem = orderItem;
        this.offerList = offerList;
    }
}
