/*
 * Tests ReviewVipActivity's offer cards and purchase flow against a local backend, with app
 * settings read from the "settings" object of stubs/backend/data.json. buy presses the buy button
 * and then hands the activity a purchase through StartTestSupport.deliverPurchase. The first test
 * checks the card texts, makes the first verification call reach a closed port and the retry reach
 * the backend, then expects a success dialog, the tagIsVIP flag and a move to MainActivity. The
 * second selects card three, checks its colours and description, and expects a refused purchase to
 * show a popup and no dialog.
 */
package com.lanravio.service.review;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.lanravio.common.utils.ScreenUtils;
import com.lanravio.common.utils.SpUtils;
import com.lanravio.service.AppDataManager;
import com.lanravio.service.StartTestSupport;
import com.lanravio.service.data.RepositoryNewNew;
import com.lanravio.service.data.bean.reponse.AppSettings;
import com.lanravio.service.main.MainActivity;
import com.insight.ai.follow.analyzer.follower.app.R;

import backend.BackendServer;

import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileReader;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class ReviewVipActivityTest {

    private BackendServer backend;
    private ReviewVipActivity activity;

    @Before
    public void openWithTheStandInOffers() throws IOException {
        backend = new BackendServer(0).start();
        RepositoryNewNew.setBaseUrl("http://127.0.0.1:" + backend.getPort() + "/");
        try (FileReader data = new FileReader("stubs/backend/data.json")) {
            AppDataManager.getInstance().setAppSettings(new Gson().fromJson(
                    JsonParser.parseReader(data).getAsJsonObject().get("settings"), AppSettings.class));
        }
        // Zeroes the static lastClickTime in ScreenUtils, which otherwise keeps its value from
        // earlier tests in the same process.
        ReflectionHelpers.setStaticField(ScreenUtils.class, "lastClickTime", 0L);
        activity = Robolectric.buildActivity(ReviewVipActivity.class).setup().get();
    }

    @After
    public void stopBackend() {
        backend.stop();
        RepositoryNewNew.setBaseUrl(null);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void buy(String productId) throws JSONException {
        activity.findViewById(R.id.buy_btn).performClick();
        StartTestSupport.deliverPurchase(activity, "GPA.7", productId, "tok-7");
    }

    @Test
    public void verifiedPurchaseAfterOneRetryShowsSuccessAndOpensMain() throws JSONException {
        assertEquals("20%", text(R.id.discount2));
        assertEquals("3", text(R.id.time2));
        assertEquals("$11.99", text(R.id.price2));
        // The monthly price is the card price over its months: 11.99 / 3 = 3.9967, shown rounded
        // as $4.00.
        assertEquals("$4.00/mo", text(R.id.price2_mo));
        assertEquals("12", text(R.id.time3));
        // Card two is the one selected when the screen opens.
        assertSame(activity.getOffer2(), activity.getSelectedOffer());

        // The bad URL is set only around the buy call and is restored before any idling, so only
        // the first verification request sees it.
        RepositoryNewNew.setBaseUrl("http://127.0.0.1:1/");
        buy("vip_3_months");
        // The first verification finds no server; the retry reaches the stand-in.
        RepositoryNewNew.setBaseUrl("http://127.0.0.1:" + backend.getPort() + "/");
        StartTestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog success = ShadowDialog.getLatestDialog();
        // The VIP flag is already stored in SpUtils before the dialog's button is tapped.
        assertTrue((boolean) SpUtils.get(activity, "tagIsVIP", false));

        success.findViewById(R.id.vip_purchase_btn).performClick();
        StartTestSupport.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void selectedCardIsBoughtAndARefusedPurchaseShowsTheFailurePopup() throws JSONException {
        // Clicking the card layout selects it, which moves the selected colour from price2 to
        // price3.
        activity.findViewById(R.id.vip3_layout).performClick();
        assertSame(activity.getOffer3(), activity.getSelectedOffer());
        assertEquals(activity.getColor(R.color.vip_selected), ((TextView) activity.findViewById(R.id.price3)).getCurrentTextColor());
        assertEquals(activity.getColor(R.color.vip_text_unselected), ((TextView) activity.findViewById(R.id.price2)).getCurrentTextColor());
        // The subscription description follows the selected card and quotes card three's price.
        assertTrue(text(R.id.sub_description_tv).contains("$29.99"));

        buy("coins_500");
        StartTestSupport.idleUntil(() -> {
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return popup != null && popup.isShowing();
        });
        // The failure is shown as a PopupWindow rather than a Dialog, so no dialog is recorded.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
