/*
 * Drives CouponUseActivity under Robolectric against a local backend and records the bus events it
 * posts when a coupon row is picked. setUp starts the server, points the repository at it,
 * registers this test as a subscriber and loads settings whose tab list holds three API paths;
 * tearDown undoes each of these. Every pick opens a fresh activity for the same offer and coupon,
 * waits for two rows, checks that row 1 starts checked, clicks the given row and expects the
 * activity to finish.
 */
package com.lanravio.service.main.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.Gson;
import com.lanravio.service.AppDataManager;
import com.lanravio.service.StartTestSupport;
import com.lanravio.service.data.RepositoryNewNew;
import com.lanravio.service.data.bean.reponse.AppSettings;
import com.lanravio.service.entity.ChooseCouponEvent;
import com.lanravio.service.entity.CouponUseEvent;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CouponUseActivityTest {

    private BackendServer backend;
    /**
     * Both subscriber methods append here in posting order, and nothing clears the list between
     * picks, so the test reads events by their index.
     */
    private final List<Object> events = new ArrayList<>();

    @Subscribe
    public void onChoose(ChooseCouponEvent event) {
        events.add(event);
    }

    @Subscribe
    public void onUse(CouponUseEvent event) {
        events.add(event);
    }

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server take any free port, which getPort then supplies for the base URL.
        backend = new BackendServer(0).start();
        RepositoryNewNew.setBaseUrl("http://127.0.0.1:" + backend.getPort() + "/");
        EventBus.getDefault().register(this);
        // Gson's lenient parsing accepts the unquoted keys and single quotes; only the tab list of
        // AppSettings is filled.
        AppDataManager.getInstance().setAppSettings(new Gson().fromJson("{tabInfoBean:{tabInfoList:["
                + "{apiUrl:'api/offers/follow'},{apiUrl:'api/offers/like'},{apiUrl:'api/offers/view'}]}}", AppSettings.class));
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        RepositoryNewNew.setBaseUrl(null);
        backend.stop();
    }

    private void pickCoupon(int row) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CouponUseActivity.class)
                .putExtra("offerId", "iap_follow_500").putExtra("couponId", 2);
        CouponUseActivity activity = Robolectric.buildActivity(CouponUseActivity.class, intent).setup().get();
        ListView rows = (ListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // The rows arrive after the backend answers, so the test idles until the adapter holds
        // exactly two coupons.
        StartTestSupport.idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
        assertEquals(1, rows.getCheckedItemPosition());
        // Passes the row as both position and id, with no view.
        rows.performItemClick(null, row, row);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void couponForTheOfferIsChosenAndAnotherOpensItsTab() {
        // The first pick posts a ChooseCouponEvent, so the second pick's CouponUseEvent lands at
        // index 1.
        pickCoupon(0);
        assertEquals("follow", ((ChooseCouponEvent) events.get(0)).getCouponInfo().getOfferType());
        pickCoupon(1);
        assertEquals(1, ((CouponUseEvent) events.get(1)).index);
    }
}
