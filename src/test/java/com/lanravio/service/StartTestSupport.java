package com.lanravio.service;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.lanravio.service.base.PurchaseFlow;

import org.json.JSONException;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.function.BooleanSupplier;

/**
 * Waits for answers that arrive on OkHttp's threads and are posted to the paused main looper, and
 * hands the pages Play purchases.
 */
public final class StartTestSupport {

    private StartTestSupport() {
    }

    /** Idles the main looper until the condition holds; fails after ten seconds. */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Hands a bought Play purchase to the page's purchaseFlow, the listener that Play Billing calls. */
    public static void deliverPurchase(Object page, String orderId, String productId, String token) throws JSONException {
        PurchaseFlow flow = ReflectionHelpers.getField(page, "purchaseFlow");
        flow.onPurchasesUpdated(
                BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                Collections.singletonList(new Purchase("{\"orderId\":\"" + orderId + "\",\"productId\":\"" + productId
                        + "\",\"purchaseToken\":\"" + token + "\",\"purchaseState\":0}", "sig")));
    }
}
