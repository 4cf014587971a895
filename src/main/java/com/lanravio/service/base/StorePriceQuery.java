package com.lanravio.service.base;

import android.content.Context;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.lanravio.service.AppDataManager;
import com.lanravio.service.data.bean.reponse.AppSettings;
import com.lanravio.service.data.bean.reponse.CoinOffer;
import com.lanravio.service.data.bean.reponse.Offer;
import com.lanravio.service.data.bean.reponse.ViewOffer;
import com.lanravio.service.utils.ThreadHelper;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Asks Play for the store prices of the offers in the stored settings: the coin packs and the
 * limited-time offers by their store product id (offerIdForGP), the limited follower offer by the
 * offer id its purchase uses, each id as an in-app product and as a subscription. An answer goes
 * to AppDataManager (product id to formatted price, and the SkuDetails), its prices become the
 * originalPrice of the settings' limited offers, and "InAppUpdatePrice" (or "SubUpdatePrice"),
 * "UpdateViewPrice" and "UpdateLimitBannerPrice" tell the screens. An unavailable store changes
 * nothing.
 */
public class StorePriceQuery implements BillingClientStateListener, SkuDetailsResponseListener {

    private final BillingClient client;
    private final List<String> productIds = new ArrayList<>();
    private int answers;

    private StorePriceQuery(Context context, AppSettings settings) {
        if (settings.coin_offers != null) {
            for (CoinOffer offer : settings.coin_offers) {
                productIds.add(offer.offerIdForGP);
            }
        }
        if (settings.limitTimeViewOffer != null) {
            productIds.add(settings.limitTimeViewOffer.offer_id);
        }
        if (settings.offerTab != null && settings.offerTab.getLimitTimeOfferList() != null) {
            for (Offer offer : settings.offerTab.getLimitTimeOfferList()) {
                productIds.add(offer.getOfferIdForGP());
            }
        }
        productIds.removeIf(TextUtils::isEmpty);
        client = BillingClient.newBuilder(context.getApplicationContext())
                .setListener((result, purchases) -> { }).enablePendingPurchases().build();
    }

    /** Starts the query for the offers of the stored settings; null while there are none. */
    public static StorePriceQuery start(Context context) {
        AppSettings settings = AppDataManager.getInstance().getAppSettings();
        if (settings == null) {
            return null;
        }
        StorePriceQuery query = new StorePriceQuery(context, settings);
        query.client.startConnection(query);
        return query;
    }

    @Override
    public void onBillingSetupFinished(BillingResult result) {
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || productIds.isEmpty()) {
            client.endConnection();
            return;
        }
        for (String type : new String[]{BillingClient.SkuType.INAPP, BillingClient.SkuType.SUBS}) {
            SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(productIds).setType(type).build();
            client.querySkuDetailsAsync(params, this);
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        // The prices stay as they are.
    }

    /**
     * Play's answer for one product type. A test hands one here with BillingResult OK and a list
     * of new SkuDetails(originalJson).
     */
    @Override
    public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> details) {
        ThreadHelper.ThreadPool.runOnMain(() -> {
            if (++answers == 2) {
                client.endConnection();
            }
            if (result.getResponseCode() != BillingClient.BillingResponseCode.OK
                    || details == null || details.isEmpty()) {
                return;
            }
            Map<String, String> prices = new HashMap<>();
            for (SkuDetails item : details) {
                prices.put(item.getSku(), item.getPrice());
            }
            AppDataManager data = AppDataManager.getInstance();
            boolean subscriptions = BillingClient.SkuType.SUBS.equals(details.get(0).getType());
            if (subscriptions) {
                data.setSubPriceMap(prices);
                data.setSubSkuDetails(details);
            } else {
                data.setInAppPriceMap(prices);
                data.setInAppSkuDetails(details);
            }
            ViewOffer limited = data.getViewOffer();
            if (limited != null && prices.containsKey(limited.offer_id)) {
                limited.originalPrice = prices.get(limited.offer_id);
            }
            if (data.getOfferTabs() != null && data.getOfferTabs().getLimitTimeOfferList() != null) {
                for (Offer offer : data.getOfferTabs().getLimitTimeOfferList()) {
                    if (prices.containsKey(offer.getOfferIdForGP())) {
                        offer.setOriginalPrice(prices.get(offer.getOfferIdForGP()));
                    }
                }
            }
            EventBus.getDefault().post(subscriptions ? "SubUpdatePrice" : "InAppUpdatePrice");
            EventBus.getDefault().post("UpdateViewPrice");
            EventBus.getDefault().post("UpdateLimitBannerPrice");
        });
    }
}
