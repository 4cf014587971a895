/*
 * Each instance tracks one purchase at a time. start writes the sku, offer type and price into
 * fields that onPurchasesUpdated reads later, so calling start again before billing answers
 * changes what gets reported. The BillingClient is built lazily on the application context, with
 * this object as its listener. It lives until end closes it. The hook hears only purchases in the
 * PURCHASED state; errors go to answerUnpaid instead.
 */
package com.lanravio.service.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.lanravio.service.utils.ThreadHelper;

import org.greenrobot.eventbus.EventBus;

import java.util.Collections;
import java.util.List;

/**
 * The Google Play purchase of one offer, shared by BaseActivity and BaseFragment: connects the
 * BillingClient, looks up the offer's SkuDetails (a subscription for OFFER_TYPE_SUB, an in-app
 * product otherwise) and launches the billing flow. Billing answers through onPurchasesUpdated:
 * a bought purchase goes to the result hook with the extras "offerType", "originalJson" and
 * "signature", then is consumed (in-app) or acknowledged (subscription). A cancelled purchase
 * posts "purchase_cancelled" on EventBus, any other failure "purchase_item_unavailable" (each
 * with the owner's event suffix).
 */
public class PurchaseFlow implements PurchasesUpdatedListener {

    /**
     * offerType is compared with this value twice: once to query a subscription rather than an
     * in-app product, and once to acknowledge rather than consume.
     */
    public static final String OFFER_TYPE_SUB = "OFFER_TYPE_SUB";

    public interface ResultHook {
        void onPayResult(int requestCode, Intent data, String price, String orderId, String offerId);
    }

    private final Context context;
    private final ResultHook hook;
    private final String eventSuffix;
    private BillingClient billingClient;
    private String skuId;
    private String offerType;
    private String price;

    public PurchaseFlow(Context context, ResultHook hook, String eventSuffix) {
        this.context = context.getApplicationContext();
        this.hook = hook;
        this.eventSuffix = eventSuffix;
    }

    public void start(Activity activity, String skuId, String offerType, String price) {
        // The fields are set before validation, so onPurchasesUpdated always reads the values of
        // the latest start.
        this.skuId = skuId;
        this.offerType = offerType;
        this.price = price;
        if (activity == null || TextUtils.isEmpty(skuId)) {
            // A missing activity or sku is reported as DEVELOPER_ERROR, which answerUnpaid posts
            // as "purchase_item_unavailable".
            answerUnpaid(BillingClient.BillingResponseCode.DEVELOPER_ERROR);
            return;
        }
        BillingClient client = client();
        // A ready client skips the connection step. Otherwise the query runs only once setup
        // reports OK.
        if (client.isReady()) {
            querySkuDetails(activity, client);
            return;
        }
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    querySkuDetails(activity, client);
                } else {
                    answerUnpaid(result.getResponseCode());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // The next start connects again.
            }
        });
    }

    private BillingClient client() {
        if (billingClient == null) {
            // Pending purchases are enabled here, but onPurchasesUpdated acts only on the
            // PURCHASED state. A pending purchase therefore reaches neither the hook nor
            // answerUnpaid.
            billingClient = BillingClient.newBuilder(context).setListener(this).enablePendingPurchases().build();
        }
        return billingClient;
    }

    private void querySkuDetails(Activity activity, BillingClient client) {
        // The sku is copied so the callback matches against this query's id, even if a later start
        // changes skuId.
        String sku = skuId;
        String type = OFFER_TYPE_SUB.equals(offerType) ? BillingClient.SkuType.SUBS : BillingClient.SkuType.INAPP;
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(Collections.singletonList(sku))
                .setType(type)
                .build();
        // The result is handled on the main thread, where the activity is checked and the flow is
        // launched.
        client.querySkuDetailsAsync(params, (result, list) -> ThreadHelper.ThreadPool.runOnMain(() -> {
            SkuDetails details = null;
            if (list != null) {
                // The last entry whose sku matches wins. A null or non-matching list leaves
                // details null.
                for (SkuDetails item : list) {
                    if (sku.equals(item.getSku())) {
                        details = item;
                    }
                }
            }
            // A failed query and an unknown sku are both reported as ITEM_UNAVAILABLE.
            if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || details == null) {
                answerUnpaid(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE);
                return;
            }
            // A finishing activity cannot host the flow. It is reported as USER_CANCELED, which
            // posts "purchase_cancelled".
            if (activity.isFinishing()) {
                answerUnpaid(BillingClient.BillingResponseCode.USER_CANCELED);
                return;
            }
            BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(details).build();
            BillingResult launch = client.launchBillingFlow(activity, flowParams);
            // Only an immediate launch failure is reported here. A launched flow answers later
            // through onPurchasesUpdated.
            if (launch.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                answerUnpaid(launch.getResponseCode());
            }
        }));
    }

    /**
     * Billing's answer to the launched flow. A test hands a purchase here with
     * BillingResult OK and a list of new Purchase(originalJson, signature).
     */
    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        // An OK result with a null list also counts as unpaid.
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
            answerUnpaid(result.getResponseCode());
            return;
        }
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                continue;
            }
            List<String> skus = purchase.getSkus();
            // The first sku of the purchase names the offer. When the purchase has no skus, the
            // skuId of the latest start is used.
            String offerId = skus.isEmpty() ? skuId : skus.get(0);
            Intent data = new Intent();
            data.putExtra("offerType", offerType);
            data.putExtra("originalJson", purchase.getOriginalJson());
            data.putExtra("signature", purchase.getSignature());
            // requestCode is the OK response code. Null values become "", so the hook never gets a
            // null price, order id or offer id.
            hook.onPayResult(result.getResponseCode(), data, nonNull(price), nonNull(purchase.getOrderId()),
                    nonNull(offerId));
            // The hook runs before the token is consumed or acknowledged.
            finishPurchase(purchase);
        }
    }

    private void finishPurchase(Purchase purchase) {
        BillingClient client = client();
        if (OFFER_TYPE_SUB.equals(offerType)) {
            // Only an unacknowledged subscription is acknowledged. Both completion callbacks leave
            // their results unused.
            if (!purchase.isAcknowledged()) {
                client.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken()).build(), r -> { });
            }
        } else {
            // Consuming an in-app product lets it be bought again.
            client.consumeAsync(ConsumeParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken()).build(), (r, token) -> { });
        }
    }

    private void answerUnpaid(int responseCode) {
        String event = responseCode == BillingClient.BillingResponseCode.USER_CANCELED
                ? "purchase_cancelled" : "purchase_item_unavailable";
        // With the suffix "_post", a cancel posts "purchase_cancelled_post", so each owner can
        // listen for its own events.
        EventBus.getDefault().post(event + eventSuffix);
    }

    public void end() {
        if (billingClient != null) {
            // Clearing the field makes the next start build and connect a new client.
            billingClient.endConnection();
            billingClient = null;
        }
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }
}
