package com.lanravio.service.entity;

import com.lanravio.service.data.OrderItem;

/**
 * Posted when an offer of a V5 offer list is tapped.
 */
public class ItemClickEvent {

    public OrderItem orderItem;

    public ItemClickEvent(OrderItem orderItem) {
        this.orderItem = orderItem;
    }
}
