package com.lanravio.service.data.bean.reponse;

import java.io.Serializable;
import java.util.List;

/**
 * Everything the server decides for this device: the user, the offers of each page, the mode
 * ({@code online} false means the review mode) and the flags the screens read.
 */
public class AppSettings implements Serializable {

    public User user;
    /** Categories of the post page; the first is sent with an order. */
    public List<String> tags;
    /** True once the new-user guide is no longer needed. */
    public boolean guide;
    public boolean online;
    /** "TikTok" or "Instagram". */
    public String appType;
    /** VIP level, 0 for none. */
    public int level;
    public boolean ifBindEmail;
    public boolean isUseToken;
    /** Where the splash downloads the page scripts from. */
    public String jsUrl;

    public List<ViewOffer> view_offers;
    public List<ViewLikeOffer> view_like_offers;
    public List<SubscribeOffer> subscribe_offers;
    public List<CoinOffer> coin_offers;
    public List<ReviewVipOffer> reviewVipOffers;
    public ViewOffer limitTimeViewOffer;
    public LowLimitOffer lowLimitOffer;
    public TabInfos tabInfoBean;
    public OfferTabs offerTab;
    public CustomBanner customBanner;
    public CouponInfo couponDialog;
    public AdsConfig adsConfig;

    public int buyPopAdCount;
    public int lotteryPopAdCount;
    /** Page of the post page that the big sale opens. */
    public int bigSaleIndex;
    /** Seconds after a free claim before the account counts go up. */
    public long accountUpDelay;
    /** Seconds a recent-purchase message stays up. */
    public double buyMsgDelay;
    public List<OrderCard> orderCards;
    /** Counts shown on the post page while no account is logged in. */
    public int followerCount;
    public int likeCount;

    public AppSettings() {
    }

    /** Ad placements. */
    public static class AdsConfig implements Serializable {

        private AdPlacement start_page;

        public AdsConfig() {
        }

        public AdPlacement getStart_page() {
            return start_page;
        }
    }

    /** One ad placement; an id of "-1" or empty means none. */
    public static class AdPlacement implements Serializable {

        private String id;

        public AdPlacement() {
        }

        public String getId() {
            return id;
        }
    }
}
