/*
 * Hosts the followers fragment in a plain activity. The settings it runs with list two offer
 * services and a discount dialog. The first test checks the tabs, buys the limited offer from that
 * dialog, and waits for the server's verification to be tracked. The second test checks that the
 * dialog opens only once across a pause and resume. The settings and the server's base URL are set
 * before the fragment is committed, so they are in place when the fragment is created; tear-down
 * clears both.
 */
package com.lanravio.service.main.followers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.lanravio.service.AppDataManager;
import com.lanravio.service.R;
import com.lanravio.service.StartTestSupport;
import com.lanravio.service.data.RepositoryNewNew;
import com.lanravio.service.data.bean.reponse.AppSettings;
import com.lanravio.service.widget.LimitOfferDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class FollowersFragmentTest {

    private BackendServer backend;
    private ActivityController<AppCompatActivity> host;
    private FollowersFragment fragment;

    @Before
    public void setUp() throws Exception {
        backend = new BackendServer(0).start();
        RepositoryNewNew.setBaseUrl("http://127.0.0.1:" + backend.getPort() + "/");
        // The parsed settings carry two offerServices, so the pager should have two pages, and the
        // second tab should be titled Instagram.
        AppDataManager.getInstance().setAppSettings(new Gson().fromJson("{offerTab:{defaultIndex:0,"
                + "offerServices:[{firstTabName:'TikTok'},{firstTabName:'Instagram'}],discountDialog:{"
                + "offerId:'ins_follow_discount_300',offerIdForGP:'ins_follow_discount_300',buyCount:300,"
                + "title:'Special',price:'$2.99',discount:60}}}", AppSettings.class));
        host = Robolectric.buildActivity(AppCompatActivity.class).setup();
        fragment = FollowersFragment.create();
        // commitNow runs the fragment up to the host's resumed state at once, so its views exist
        // before each test body starts.
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
    }

    @After
    public void tearDown() {
        AppDataManager.getInstance().setAppSettings(null);
        RepositoryNewNew.setBaseUrl(null);
        backend.stop();
    }

    @Test
    public void oneTabPerServiceAndTheLimitedOfferIsBoughtAndVerified() throws Exception {
        assertEquals(2, ((ViewPager) fragment.getView().findViewById(R.id.followers_vp)).getAdapter().getCount());
        // The tab strip's first child holds one view per tab, so child 1 is the second tab.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) fragment.getView().findViewById(R.id.followers_tab)).getChildAt(0);
        assertEquals("Instagram", ((TextView) tabs.getChildAt(1)).getText().toString());

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof LimitOfferDialog && dialog.isShowing());
        // The buy control is found by position, as the last child of the dialog's root layout, and
        // is checked to be a Button before the tap.
        ViewGroup content = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        View buy = content.getChildAt(content.getChildCount() - 1);
        assertTrue(buy instanceof Button);
        buy.performClick();
        assertNotNull(fragment.getPaymentRequest());

        // The purchase carries the discount dialog's offer id, so it matches what the buy tap
        // requested.
        StartTestSupport.deliverPurchase(fragment, "GPA.2", "ins_follow_discount_300", "tok-f");
        // BUY_SUCCESS is tracked only when the server accepted the purchase
        StartTestSupport.idleUntil(() -> ShadowLog.getLogsForTag("EventTracker").stream()
                .anyMatch(log -> log.msg.startsWith("BUY_SUCCESS")));
    }

    @Test
    public void limitedOfferShowsOnlyOnTheFirstResume() {
        // Pausing and resuming the host resumes the fragment a second time, yet the count of shown
        // dialogs must stay at one.
        host.pause().resume();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }
}
