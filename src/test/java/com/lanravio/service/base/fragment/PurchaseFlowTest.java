/*
 * Checks that a Play purchase made from the followers page's limited offer is credited by the
 * server exactly once. A local BackendServer is started once for the class, and both tests share
 * it, so each test uses its own order id and token. confirmLimitedOffer opens the main screen
 * through MainActivityTest.openMain, sets the offer's ids, taps through to the buy button and
 * returns the shown page. That page's purchaseFlow listener then gets the purchase directly, and
 * results are read from EventTracker log lines and from the coin balance the server reports.
 */
package com.lanravio.service.base.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.lanravio.common.net.BaseBean;
import com.lanravio.common.net.Observer;
import com.lanravio.service.AppDataManager;
import com.lanravio.service.StartTestSupport;
import com.lanravio.service.data.RepositoryNewNew;
import com.lanravio.service.data.bean.reponse.AppSettings;
import com.lanravio.service.data.bean.reponse.OfferTabs;
import com.lanravio.service.main.MainActivity;
import com.lanravio.service.main.MainActivityTest;
import com.lanravio.service.widget.LimitOfferDialog;
import com.lanravio.service.widget.flycotab.CommonTabLayout;
import com.insight.ai.follow.analyzer.follower.app.R;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;

import backend.BackendServer;
import io.reactivex.disposables.Disposable;

/**
 * A Play purchase handed to the billing listener of the followers page's limited offer: the
 * result hook sends it to the server, which checks and credits it once.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseFlowTest {

    /** A store package that also carries 200 coins. */
    private static final String OFFER = "iap_package_follow_like_1000";

    private static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = new BackendServer(0).start();
        // Port 0 lets the system choose a free port, so the URL is built from the port the server
        // actually got.
        RepositoryNewNew.setBaseUrl("http://127.0.0.1:" + backend.getPort() + "/");
    }

    @After
    public void closeScreens() {
        // Each test opens its own main screen, and closing it here keeps the next test from seeing
        // the previous screen's pages.
        MainActivityTest.closeAll();
    }

    @AfterClass
    public static void stopBackend() {
        RepositoryNewNew.setBaseUrl(null);
        backend.stop();
    }

    /** Opens the followers tab and confirms its limited offer, which starts the purchase. */
    private static BaseFragment confirmLimitedOffer() {
        MainActivity activity = MainActivityTest.openMain();
        // This is the offer object AppDataManager holds, so setting both ids here changes what the
        // dialog buys.
        OfferTabs.DiscountDialog offer = AppDataManager.getInstance().getOfferTabs().discountDialog;
        offer.offerId = OFFER;
        offer.offerIdForGP = OFFER;
        ((CommonTabLayout) activity.findViewById(R.id.main_tab)).getChildAt(1).performClick();
        // The dialog may appear only after queued main-thread work runs, so this idles until it is
        // the latest dialog.
        StartTestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof LimitOfferDialog);
        // the offer's views, then its buy button
        LinearLayout offerView = (LinearLayout) ((ViewGroup) ShadowDialog.getLatestDialog()
                .findViewById(android.R.id.content)).getChildAt(0);
        offerView.getChildAt(offerView.getChildCount() - 1).performClick();
        // The followers tab is now the pager's current page, and the BaseFragment cast gives
        // access to its purchaseFlow field.
        return (BaseFragment) MainActivityTest.shownPage(activity);
    }

    private static void handPurchase(BaseFragment page, String originalJson) throws Exception {
        // Calls the listener the way Play Billing would: an OK result and one purchase carrying
        // the given JSON and a fixed signature.
        page.purchaseFlow.onPurchasesUpdated(
                BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                Collections.singletonList(new Purchase(originalJson, "sig")));
    }

    private static boolean tracked(String text) {
        // True once any message logged under the EventTracker tag contains the text.
        return ShadowLog.getLogsForTag("EventTracker").stream().anyMatch(item -> item.msg.contains(text));
    }

    private static int coins() {
        // One slot the anonymous observer can write to; -1 marks no answer yet, and idleUntil
        // waits for any value of 0 or more.
        int[] coins = {-1};
        RepositoryNewNew.getInstacne().getAppSetting(new Observer<BaseBean<AppSettings>>() {
            @Override
            public void OnSuccess(BaseBean<AppSettings> bean) {
                coins[0] = bean.getData().user.coins;
            }

            @Override
            public void OnFail(String msg) {
            }

            @Override
            public void OnCompleted() {
            }

            @Override
            public void OnDisposable(Disposable d) {
            }
        });
        // If the request fails, OnFail leaves -1, and idleUntil fails the test after ten seconds.
        StartTestSupport.idleUntil(() -> coins[0] >= 0);
        return coins[0];
    }

    @Test
    public void purchaseIsCreditedOnceAndItsTokenRefusedAfter() throws Exception {
        BaseFragment followers = confirmLimitedOffer();
        // The same JSON is handed over twice, so both deliveries carry token tok-1.
        String purchase = "{\"orderId\":\"GPA.1\",\"productId\":\"" + OFFER + "\",\"purchaseToken\":\"tok-1\",\"purchaseState\":0}";
        handPurchase(followers, purchase);
        StartTestSupport.idleUntil(() -> tracked("BUY_SUCCESS"));
        // The server's 200 starting coins plus the 200 the package carries gives 400.
        assertEquals(400, coins());

        handPurchase(followers, purchase);
        // The second delivery reuses tok-1, and the server refuses it.
        StartTestSupport.idleUntil(() -> tracked("purchase token already used"));
        assertEquals(400, coins());
    }

    @Test
    public void purchaseNamingNoProductIsRefused() throws Exception {
        BaseFragment followers = confirmLimitedOffer();
        // The JSON has no productId, so the purchase cannot be matched to OFFER.
        handPurchase(followers, "{\"orderId\":\"GPA.2\",\"purchaseToken\":\"tok-2\",\"purchaseState\":0}");
        StartTestSupport.idleUntil(() -> tracked("purchase does not match the offer"));
        assertFalse(tracked("BUY_SUCCESS"));
    }
}
