package com.lanravio.service;

import com.android.billingclient.api.SkuDetails;
import com.lanravio.service.data.bean.reponse.AppSettings;
import com.lanravio.service.data.bean.reponse.CoinOffer;
import com.lanravio.service.data.bean.reponse.CouponInfo;
import com.lanravio.service.data.bean.reponse.CustomBanner;
import com.lanravio.service.data.bean.reponse.CustomTaskBean;
import com.lanravio.service.data.bean.reponse.LowLimitOffer;
import com.lanravio.service.data.bean.reponse.OfferTabs;
import com.lanravio.service.data.bean.reponse.OrderCard;
import com.lanravio.service.data.bean.reponse.ReviewData;
import com.lanravio.service.data.bean.reponse.ReviewVipOffer;
import com.lanravio.service.data.bean.reponse.SubscribeOffer;
import com.lanravio.service.data.bean.reponse.TabInfos;
import com.lanravio.service.data.bean.reponse.User;
import com.lanravio.service.data.bean.reponse.ViewLikeOffer;
import com.lanravio.service.data.bean.reponse.ViewOffer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The in-memory store the app runs on: the settings the server sent (with the user and the offers
 * in them), the store's product details and prices, and the state of the post page's offers
 * (big sale, low-limit steps) for this process.
 */
public class AppDataManager {

    private static final AppDataManager INSTANCE = new AppDataManager();

    private volatile AppSettings appSettings;
    private volatile User user;
    private volatile CouponInfo couponDialog;
    private volatile String appType;
    private volatile CustomTaskBean customTask;
    private volatile ReviewData reviewData;
    private volatile List<CoinOffer> coinOffers;

    private volatile List<SkuDetails> inAppSkuDetails;
    private volatile List<SkuDetails> subSkuDetails;
    private volatile Map<String, String> inAppPriceMap;
    private volatile Map<String, String> subPriceMap;
    private volatile String currencySymbol = "$";

    private boolean bigSaleShown;
    private int bigSaleShowCount;
    private int bigSaleCloseCount;
    private int unlockStep;
    private int limitStage;
    private boolean coinPurchasePending;
    private int snapshotBalance;
    private int snapshotVipState;
    private Integer lastTabIndex;

    private AppDataManager() {
    }

    public static AppDataManager getInstance() {
        return INSTANCE;
    }

    // ---- settings and what comes with them

    public AppSettings getAppSettings() {
        return appSettings;
    }

    public void setAppSettings(AppSettings appSettings) {
        this.appSettings = appSettings;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    /** The coin balance of the stored user, 0 without one. */
    public int getBalance() {
        User current = user;
        return current == null ? 0 : current.coins;
    }

    /** The VIP level from the settings, 0 without settings. */
    public int getVipState() {
        AppSettings settings = appSettings;
        return settings == null ? 0 : settings.level;
    }

    /** The app type the settings named ("TikTok", "Instagram" or "V5"), "TikTok" until they name one. */
    public String getPlatform() {
        String type = appType;
        return type == null || type.isEmpty() ? "TikTok" : type;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    /** True when the settings ask for the saved email to be filled into the email dialog. */
    public boolean shouldFillEmail() {
        AppSettings settings = appSettings;
        return settings != null && settings.ifBindEmail;
    }

    public List<ViewOffer> getViewOffers() {
        AppSettings settings = appSettings;
        return settings == null ? null : settings.view_offers;
    }

    public List<ViewLikeOffer> getViewLikeOffers() {
        AppSettings settings = appSettings;
        return settings == null ? null : settings.view_like_offers;
    }

    public List<SubscribeOffer> getSubscribeOffers() {
        AppSettings settings = appSettings;
        return settings == null ? null : settings.subscribe_offers;
    }

    public List<ReviewVipOffer> getReviewVipOffers() {
        AppSettings settings = appSettings;
        return settings == null ? null : settings.reviewVipOffers;
    }

    /** The limited-time follower offer. */
    public ViewOffer getViewOffer() {
        AppSettings settings = appSettings;
        return settings == null ? null : settings.limitTimeViewOffer;
    }

    public LowLimitOffer getLowLimitOffer() {
        AppSettings settings = appSettings;
        return settings == null ? null : settings.lowLimitOffer;
    }

    public TabInfos getTabInfos() {
        AppSettings settings = appSettings;
        return settings == null ? null : settings.tabInfoBean;
    }

    /** The follower page's services, limited-time offers and discount dialog. */
    public OfferTabs getOfferTabs() {
        AppSettings settings = appSettings;
        return settings == null ? null : settings.offerTab;
    }

    public CustomBanner getBanner() {
        AppSettings settings = appSettings;
        return settings == null ? null : settings.customBanner;
    }

    /** The recent-purchase messages; the list is the settings' own, so removing from it sticks. */
    public List<OrderCard> getOrderCards() {
        AppSettings settings = appSettings;
        return settings == null ? null : settings.orderCards;
    }

    /** Seconds a recent-purchase message stays up. */
    public double getBuyMsgDelay() {
        AppSettings settings = appSettings;
        return settings == null ? 0 : settings.buyMsgDelay;
    }

    /** Seconds after a free claim before the account counts go up. */
    public long getAccountUpDelay() {
        AppSettings settings = appSettings;
        return settings == null ? 0 : settings.accountUpDelay;
    }

    public int getBigSaleIndex() {
        AppSettings settings = appSettings;
        return settings == null ? 0 : settings.bigSaleIndex;
    }

    public int getFollowerCount() {
        AppSettings settings = appSettings;
        return settings == null ? 0 : settings.followerCount;
    }

    public int getLikeCount() {
        AppSettings settings = appSettings;
        return settings == null ? 0 : settings.likeCount;
    }

    /** The dialog the settings ask to show at start: the coupon dialog, null when there is none. */
    public CouponInfo getAppDialog() {
        return couponDialog;
    }

    public void setCouponDialog(CouponInfo couponDialog) {
        this.couponDialog = couponDialog;
    }

    public void setCustomTask(CustomTaskBean customTask) {
        this.customTask = customTask;
    }

    public ReviewData getReviewData() {
        return reviewData;
    }

    public void setReviewData(ReviewData reviewData) {
        this.reviewData = reviewData;
    }

    public List<CoinOffer> getCoinOffers() {
        return coinOffers;
    }

    public void setCoinOffers(List<CoinOffer> coinOffers) {
        this.coinOffers = coinOffers;
    }

    // ---- store products, filled by the billing code

    /** The in-app and the subscription products together. */
    public List<SkuDetails> getSkuDetailsList() {
        List<SkuDetails> all = new ArrayList<>();
        List<SkuDetails> inApp = inAppSkuDetails;
        List<SkuDetails> sub = subSkuDetails;
        if (inApp != null) {
            all.addAll(inApp);
        }
        if (sub != null) {
            all.addAll(sub);
        }
        return all;
    }

    public List<SkuDetails> getInAppSkuDetails() {
        return inAppSkuDetails;
    }

    public void setInAppSkuDetails(List<SkuDetails> inAppSkuDetails) {
        this.inAppSkuDetails = inAppSkuDetails;
    }

    public List<SkuDetails> getSubSkuDetails() {
        return subSkuDetails;
    }

    public void setSubSkuDetails(List<SkuDetails> subSkuDetails) {
        this.subSkuDetails = subSkuDetails;
    }

    /** Store product id to its formatted price. */
    public Map<String, String> getInAppPriceMap() {
        return inAppPriceMap;
    }

    public void setInAppPriceMap(Map<String, String> inAppPriceMap) {
        this.inAppPriceMap = inAppPriceMap;
    }

    /** Store product id to its formatted price. */
    public Map<String, String> getSubPriceMap() {
        return subPriceMap;
    }

    public void setSubPriceMap(Map<String, String> subPriceMap) {
        this.subPriceMap = subPriceMap;
    }

    public String getCurrencySymbol() {
        return currencySymbol;
    }

    // ---- state of the post page's offers in this process

    public synchronized void setBigSaleShown(boolean bigSaleShown) {
        this.bigSaleShown = bigSaleShown;
    }

    public synchronized void setBigSaleShowCount(int bigSaleShowCount) {
        this.bigSaleShowCount = bigSaleShowCount;
    }

    public synchronized void setBigSaleCloseCount(int bigSaleCloseCount) {
        this.bigSaleCloseCount = bigSaleCloseCount;
    }

    public synchronized void setUnlockStep(int unlockStep) {
        this.unlockStep = unlockStep;
    }

    public synchronized void setLimitStage(int limitStage) {
        this.limitStage = limitStage;
    }

    public synchronized void setCoinPurchasePending(boolean coinPurchasePending) {
        this.coinPurchasePending = coinPurchasePending;
    }

    public synchronized void setSnapshotBalance(int snapshotBalance) {
        this.snapshotBalance = snapshotBalance;
    }

    public synchronized void setSnapshotVipState(int snapshotVipState) {
        this.snapshotVipState = snapshotVipState;
    }

    public synchronized boolean hasLastTabIndex() {
        return lastTabIndex != null;
    }

    public synchronized int getLastTabIndex() {
        return lastTabIndex == null ? 0 : lastTabIndex;
    }

    /**
     * Forgets the post page's offer state (big sale, low-limit steps, pending coin purchase,
     * snapshots, last tab) when the account logs out. The settings and the user stay.
     */
    public synchronized void clear() {
        bigSaleShown = false;
        bigSaleShowCount = 0;
        bigSaleCloseCount = 0;
        unlockStep = 0;
        limitStage = 0;
        coinPurchasePending = false;
        snapshotBalance = 0;
        snapshotVipState = 0;
        lastTabIndex = null;
    }
}
