/*
 * A Robolectric test of TagStoreActivity against a BackendServer running on loopback. The test
 * stores two coin packs and a balance of 20 through SpUtils, then checks the rows the store shows.
 * It clicks the first pack, delivers a matching purchase, and waits until the stored balance
 * becomes 20 + 500 = 520 and the screen shows it. The finally block runs even when an assertion
 * fails, so it always stops the server and passes null back to setBaseUrl.
 */
package com.lanravio.service.watermark.store;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanravio.common.utils.SpUtils;
import com.lanravio.service.StartTestSupport;
import com.lanravio.service.data.RepositoryNewNew;
import com.lanravio.service.data.bean.reponse.CoinOffer;
import com.insight.ai.follow.analyzer.follower.app.R;

import backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TagStoreActivityTest {

    /**
     * Uses the same id for offer_id and offerIdForGP. effect holds the pack's coin count, which
     * the row shows as "+<coins>" and which the purchase adds to the balance.
     */
    private static CoinOffer pack(String id, int coins) {
        CoinOffer offer = new CoinOffer();
        offer.offer_id = id;
        offer.offerIdForGP = id;
        offer.iap = "$1.99";
        offer.effect = coins;
        offer.discount = 80;
        return offer;
    }

    @Test
    public void listsPacksAndAVerifiedPurchaseAddsItsCoins() throws Exception {
        // Port 0 lets the system choose a free port, and getPort then reads the port actually
        // bound.
        BackendServer backend = new BackendServer(0).start();
        RepositoryNewNew.setBaseUrl("http://127.0.0.1:" + backend.getPort() + "/");
        try {
            Context app = RuntimeEnvironment.getApplication();
            // The packs and the starting balance of 20 are stored before the activity is built.
            // The row checks below expect exactly these two packs, in this order.
            SpUtils.putList(app, "allCoins", Arrays.asList(pack("coins_500", 500), pack("coins_1500", 1500)));
            SpUtils.put(app, "tagCoin", 20);
            TagStoreActivity activity = Robolectric.buildActivity(TagStoreActivity.class).setup().get();
            RecyclerView packs = activity.findViewById(R.id.tag_store_rv);
            assertEquals(2, packs.getChildCount());
            // Row 1 is the 1500-coin pack, shown as "+1500".
            assertEquals("+1500", ((TextView) packs.getChildAt(1).findViewById(R.id.a9d)).getText().toString());

            packs.getChildAt(0).performClick();
            // The purchase names coins_500, the pack in row 0 that was just clicked, so 500 coins
            // are expected on top of the 20.
            StartTestSupport.deliverPurchase(activity, "GPA.1", "coins_500", "tok-1");
            // SpUtils.get returns an Object that is cast to int, with 0 as the default. The wait
            // ends once the stored balance reaches 20 + 500 = 520.
            StartTestSupport.idleUntil(() -> (int) SpUtils.get(app, "tagCoin", 0) == 520);
            assertEquals("520", ((TextView) activity.findViewById(R.id.tag_store_coins)).getText().toString());
        } finally {
            backend.stop();
            RepositoryNewNew.setBaseUrl(null);
        }
    }
}
