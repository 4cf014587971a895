/*
 * Tests the coin store screen: its packs, the offer shown when a pack is tapped, a purchase
 * checked by the server, and pack prices replaced by prices from Play. Each test gets a fresh
 * local BackendServer and a user seeded with 200 coins. AppDataManager's cached settings, offers
 * and prices are cleared before and after each test. Tests open the main screen first, as the
 * splash would, then build CoinBuyActivity, wait for its three packs and lay out the list so its
 * rows exist. Purchases are delivered through StartTestSupport.deliverPurchase to the store screen
 * held in activity.
 */
package com.lanravio.service.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.insight.ai.follow.analyzer.follower.app.R;
import com.lanravio.service.AppDataManager;
import com.lanravio.service.StartTestSupport;
import com.lanravio.service.data.RepositoryNewNew;
import com.lanravio.service.data.bean.reponse.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class CoinBuyActivityTest {

    private BackendServer backend;
    /**
     * Set by openPacks; handPurchase delivers to it.
     */
    private CoinBuyActivity activity;

    @Before
    public void setUp() throws Exception {
        backend = new BackendServer(0).start();
        RepositoryNewNew.setBaseUrl("http://127.0.0.1:" + backend.getPort() + "/");
        // AppDataManager is one instance for the whole process, so data cached by an earlier test
        // is cleared before this one loads its own.
        resetStore();
        User user = new User();
        user.coins = 200; // the stand-in's start balance
        AppDataManager.getInstance().setUser(user);
    }

    @After
    public void tearDown() {
        MainActivityTest.closeAll();
        resetStore();
        RepositoryNewNew.setBaseUrl(null);
        backend.stop();
    }

    private static void resetStore() {
        AppDataManager data = AppDataManager.getInstance();
        data.setAppSettings(null);
        data.setUser(null);
        data.setCoinOffers(null);
        data.setInAppPriceMap(null);
        data.setInAppSkuDetails(null);
    }

    /** The post page's view with this id, on the main screen opened as the splash opens it. */
    private static TextView postPageView(MainActivity main, int id) {
        return MainActivityTest.shownPage(main).getView().findViewById(id);
    }

    /** Lets answers arrive and the clock run until the view shows the text (counts animate). */
    private static void waitForText(TextView view, String text) throws InterruptedException {
        // Runs up to 50 rounds, and each round first sleeps 20 ms of real time so answers from
        // other threads can arrive. Each round then runs 100 ms of the main looper's clock so
        // animations advance, about 5 s of clock in all.
        for (int i = 0; i < 50 && !text.contentEquals(view.getText()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // The assertion comes after the loop, so a timeout reports the text actually shown.
        assertEquals(text, view.getText().toString());
    }

    private RecyclerView openPacks() {
        activity = Robolectric.buildActivity(CoinBuyActivity.class).setup().get();
        RecyclerView packs = activity.findViewById(com.lanravio.service.R.id.rv_coins);
        // The three packs come from the server, and the count is checked before layout so every
        // row can bind.
        StartTestSupport.idleUntil(() -> packs.getAdapter().getItemCount() == 3);
        // Without a measure and layout pass the RecyclerView has no bound rows, and
        // findViewHolderForAdapterPosition would return null.
        packs.measure(0, 0);
        packs.layout(0, 0, 1000, 2000);
        return packs;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Taps a pack and returns the offer dialog's content. */
    private View tapPack(RecyclerView packs, int position) {
        packs.findViewHolderForAdapterPosition(position).itemView.performClick();
        // The offer appears as a popup window, read from the application's latest one.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private void handPurchase(String token) throws Exception {
        // Every delivery names order GPA.1 and product coins_500; only the token changes between
        // calls.
        StartTestSupport.deliverPurchase(activity, "GPA.1", "coins_500", token);
    }

    @Test
    public void buysAPackVerifiedByTheServerAndARepeatIsRefused() throws Exception {
        // The post page's view is taken before the store opens, so the test can later check that
        // it follows the new balance.
        TextView badge = postPageView(MainActivityTest.openMain(), R.id.a9d);
        RecyclerView packs = openPacks();
        View middle = packs.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("+1500", text(middle, R.id.a9d));
        assertEquals("$4.99", text(middle, R.id.a9b));
        assertEquals("20%off", text(middle, R.id.a96));

        View dialog = tapPack(packs, 0);
        assertEquals("+1000", text(dialog, R.id.bx)); // the 1500 pack is suggested
        assertEquals("Add for $3.00", text(dialog, R.id.c3));
        // Starts the purchase from the dialog; the Play result then arrives through handPurchase.
        dialog.findViewById(R.id.eu).performClick();
        handPurchase("tok-1");
        TextView added = activity.findViewById(com.lanravio.service.R.id.tv_added_coin);
        StartTestSupport.idleUntil(() -> "+500".equals(added.getText().toString()));
        // 200 seeded coins plus the 500 of coins_500 gives 700.
        assertEquals(700, AppDataManager.getInstance().getUser().coins);
        // the host never tells the coin animation that the window shows; an ImageView does this on a device
        ((ImageView) activity.findViewById(com.lanravio.service.R.id.coin_animation)).getDrawable().setVisible(true, false);
        // The count animates, so this waits until it settles at 700.
        waitForText(activity.findViewById(com.lanravio.service.R.id.tv_coin_count), "700");
        waitForText(badge, "700"); // back on the post page

        // Delivers the same token, tok-1, a second time.
        handPurchase("tok-1");
        // The repeat is refused, and the test waits for a popup whose content has a view with id
        // zu.
        StartTestSupport.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.zu) != null);
    }

    @Test
    public void storePricesFillThePacksAndTheLargestSuggestsNothing() throws Exception {
        MainActivity main = MainActivityTest.openMain();
        // Feeds the main screen's price listener as Play would. It gets coins_1500 at €4,49 and
        // follow_limit_1000 at €4,59, the second without a micros amount.
        main.storePriceQuery.onSkuDetailsResponse(
                BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(), Arrays.asList(
                new SkuDetails("{\"productId\":\"coins_1500\",\"type\":\"inapp\",\"price\":\"€4,49\",\"price_amount_micros\":4490000}"),
                new SkuDetails("{\"productId\":\"follow_limit_1000\",\"type\":\"inapp\",\"price\":\"€4,59\"}")));
        assertEquals("€4,59", postPageView(main, R.id.tf).getText().toString()); // the limited offer
        RecyclerView packs = openPacks();
        // The middle pack now shows the store's price in place of the $4.99 the server gave.
        assertEquals("€4,49", text(packs.findViewHolderForAdapterPosition(1).itemView, R.id.a9b));

        View dialog = tapPack(packs, 1);
        // 4.49 divided by 0.80 is 5.6125, shown as $5.61.
        assertEquals("$5.61", text(dialog, R.id.y4)); // 4.49 paid at discount 80
        assertEquals("+2500", text(dialog, R.id.bx));
        // Dismissed so that the next tap's popup is the latest one.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();

        dialog = tapPack(packs, 2);
        // For the third pack, the largest of the three, this view is hidden.
        assertEquals(View.GONE, dialog.findViewById(R.id.by).getVisibility());
    }
}
