package com.lanravio.service.data.bean.reponse;

import java.io.Serializable;
import java.util.List;

/**
 * The follower page's services (one tab each), its limited-time offers and its discount dialog.
 */
public class OfferTabs implements Serializable {

    public DiscountDialog discountDialog;
    public List<OfferService> offerServices;
    public Integer defaultIndex;
    public List<String> introductionList;
    private List<Offer> limitTimeOfferList;

    public OfferTabs() {
    }

    public List<Offer> getLimitTimeOfferList() {
        return limitTimeOfferList;
    }

    /** The limited offer shown in a dialog on the follower page. */
    public static class DiscountDialog implements Serializable {

        public String offerId;
        public String offerIdForGP;
        public int buyCount;
        public String title;
        /** Price label, for example "$4.99". */
        public String price;
        public int discount;

        public DiscountDialog() {
        }
    }

    /** One service tab, for example "TikTok". */
    public static class OfferService implements Serializable {

        public String firstTabName;

        public OfferService() {
        }
    }
}
