/*
 * Drives the offer page opened from the banner against a local BackendServer. One test loads the
 * offer, refuses a purchase while the name field is empty and accepts one with a name, then waits
 * until a verified purchase brings up the e-mail form. A second test closes the page before the
 * server's answer is handled and checks that no dialog opens afterwards. Each test points
 * RepositoryNewNew at the server's port and clears the cached settings; tear-down undoes both
 * after dismissing any open dialog and closing the activities.
 */
package com.lanravio.service.main.followers;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanravio.service.AppDataManager;
import com.lanravio.service.R;
import com.lanravio.service.StartTestSupport;
import com.lanravio.service.data.RepositoryNewNew;
import com.lanravio.service.main.MainActivity;
import com.lanravio.service.main.MainActivityTest;
import com.lanravio.service.utils.LinkUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class BuyDetailFromBannerActivityTest {

    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = new BackendServer(0).start();
        RepositoryNewNew.setBaseUrl("http://127.0.0.1:" + backend.getPort() + "/");
        // No settings left by an earlier test carry over into this one.
        AppDataManager.getInstance().setAppSettings(null);
    }

    @After
    public void tearDown() {
        // a form that lays itself out again and again would keep closeAll's idle() running
        if (ShadowDialog.getLatestDialog() != null) {
            ShadowDialog.getLatestDialog().dismiss();
        }
        MainActivityTest.closeAll();
        AppDataManager.getInstance().setAppSettings(null);
        RepositoryNewNew.setBaseUrl(null);
        backend.stop();
    }

    private static String text(BuyDetailFromBannerActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Runs the main looper's due tasks as idle() does, but fails when they never run out. */
    private static void idleOrFail() {
        // Each round runs one task. Past 500 tasks the assertion fails, instead of looping forever
        // when tasks keep posting new ones.
        for (int task = 0; !shadowOf(getMainLooper()).isIdle(); task++) {
            assertTrue("the main looper never idles", task < 500);
            shadowOf(getMainLooper()).runOneTask();
        }
    }

    @Test
    public void loadsTheOfferRefusesAnEmptyNameAndCompletesAPurchase() throws Exception {
        // the main screen as the splash opens it; the banner's app://buy link opens this page
        MainActivity main = MainActivityTest.openMain();
        // Opening the link under Robolectric only records the started activity. The intent is
        // therefore taken from the shadow, and the page is built from it by hand.
        LinkUtils.openLink(main, AppDataManager.getInstance().getBanner().getClickUrl());
        Intent intent = shadowOf(main).getNextStartedActivity();
        BuyDetailFromBannerActivity activity = Robolectric.buildActivity(BuyDetailFromBannerActivity.class, intent)
                .setup().get();
        // The text checks below run only after the progress overlay has been hidden, so they see
        // the loaded offer rather than the layout's defaults.
        StartTestSupport.idleUntil(() -> activity.findViewById(R.id.progress_bar_layout).getVisibility() == View.GONE);
        assertEquals("Instagram follow", text(activity, R.id.title_tv));
        assertEquals("+100", text(activity, R.id.count_tv));
        assertEquals("$1.99", text(activity, R.id.real_price_tv));
        assertEquals("20%off", text(activity, R.id.off_tv));

        // With the name field still empty, the tap shows only the am toast and creates no payment
        // request.
        activity.findViewById(R.id.buy_tv).performClick();
        assertEquals(activity.getString(com.insight.ai.follow.analyzer.follower.app.R.string.am),
                ShadowToast.getTextOfLatestToast());
        assertNull(activity.getPaymentRequest());

        ((EditText) activity.findViewById(R.id.enter_et)).setText("alice");
        activity.findViewById(R.id.buy_tv).performClick();
        assertNotNull(activity.getPaymentRequest());
        deliverPurchase(activity);
        // the verified purchase asks for the e-mail address; the banner on the form is sized once,
        // so the main looper runs dry instead of laying the form out again and again
        for (int wait = 0; ShadowDialog.getLatestDialog() == null || ShadowDialog.getLatestDialog()
                .findViewById(com.insight.ai.follow.analyzer.follower.app.R.id.kh) == null; wait++) {
            // Each round sleeps 20 ms of real time so the server's answer can arrive on its own
            // thread, then drains the main looper. After 500 rounds, about ten seconds, the test
            // fails.
            assertTrue(wait < 500);
            Thread.sleep(20);
            idleOrFail();
        }

        activity.findViewById(R.id.back_ib).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pageClosedBeforeTheServerAnswersShowsNoDialog() throws Exception {
        // The page is started straight from an intent naming the offer and platform, without going
        // through the main screen.
        Intent intent = new Intent().putExtra("offer_id", "ins_follow_100").putExtra("platform", "Instagram");
        BuyDetailFromBannerActivity activity = Robolectric.buildActivity(BuyDetailFromBannerActivity.class, intent)
                .setup().get();
        View overlay = activity.findViewById(R.id.progress_bar_layout);
        StartTestSupport.idleUntil(() -> overlay.getVisibility() == View.GONE);
        ((EditText) activity.findViewById(R.id.enter_et)).setText("alice");
        activity.findViewById(R.id.buy_tv).performClick();
        deliverPurchase(activity);
        // Back is tapped right after the purchase is handed over, before the server's verification
        // has been handled on the main looper.
        activity.findViewById(R.id.back_ib).performClick();

        // a verified purchase refreshes the settings
        StartTestSupport.idleUntil(() -> AppDataManager.getInstance().getAppSettings() != null);
        // Once the settings are set, the verification answer has been handled; even so, no dialog
        // may have opened on the closed page.
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** Hands a Play purchase of the page's offer to the listener that Play Billing calls. */
    private static void deliverPurchase(BuyDetailFromBannerActivity activity) throws Exception {
        StartTestSupport.deliverPurchase(activity, "GPA.3", "ins_follow_100", "tok-b");
    }
}
