package com.lanravio.service.data;

/**
 * An offer tapped in a V5 offer list: which list ({@code buyType} 0 followers, 1 hearts,
 * 2 subscribe), the offer, and whether it is the free one.
 */
public class OrderItem {

    public boolean isFree;
    public int buyType;
    public String offerType;
    public String offerId;

    public OrderItem() {
    }
}
