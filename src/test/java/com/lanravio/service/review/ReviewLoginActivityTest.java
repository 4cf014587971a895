/*
 * Tests ReviewLoginActivity's username form against a local backend. Blank input shows a hint
 * toast, a URL is refused, an @-prefixed name is stored as review data without the @ and opens
 * HomeActivityNew, and a pending coupon dialog is shown before anything else. submit types into kj
 * and clicks pa; nextScreen takes the next started intent.
 */
package com.lanravio.service.review;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.google.gson.Gson;
import com.insight.ai.follow.analyzer.follower.app.R;
import com.lanravio.service.AppDataManager;
import com.lanravio.service.StartTestSupport;
import com.lanravio.service.data.RepositoryNewNew;
import com.lanravio.service.data.bean.reponse.CouponInfo;
import com.lanravio.service.main.AppDialogActivity;
import com.lanravio.service.watermark.home.HomeActivityNew;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ReviewLoginActivityTest {

    private BackendServer backend;
    private ReviewLoginActivity activity;

    @Before
    public void setUp() throws Exception {
        backend = new BackendServer(0).start();
        RepositoryNewNew.setBaseUrl("http://127.0.0.1:" + backend.getPort() + "/");
        // The AppDataManager singleton keeps its state across tests, so both fields are cleared
        // before the activity is built, since the coupon dialog is read at startup.
        AppDataManager.getInstance().setCouponDialog(null);
        AppDataManager.getInstance().setReviewData(null);
        activity = Robolectric.buildActivity(ReviewLoginActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        RepositoryNewNew.setBaseUrl(null);
        backend.stop();
    }

    private void submit(String username) {
        ((EditText) activity.findViewById(R.id.kj)).setText(username);
        click(R.id.pa);
    }

    /** ButterKnife's click listener is enabled again by a post to the main looper. */
    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String nextScreen() {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // getNextStartedActivity consumes the intent, so a second call returns the next one or
        // null.
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void emptyUsernameShowsTheHint() {
        // Whitespace alone counts as empty: the di hint appears and no screen opens.
        submit("  ");

        assertEquals(activity.getString(R.string.di), ShadowToast.getTextOfLatestToast());
        assertNull(nextScreen());
    }

    @Test
    public void urlIsRefused() {
        submit("https://www.tiktok.com/@alice");

        assertEquals(activity.getString(R.string.iy), ShadowToast.getTextOfLatestToast());
        // A refused name leaves the review data null, so nothing was stored.
        assertNull(AppDataManager.getInstance().getReviewData());
    }

    @Test
    public void atNameIsSentAsNameAndReviewDataOpensReviewHome() {
        submit("@alice");
        // peekNextStartedActivity does not consume the intent, so nextScreen still finds it
        // afterwards.
        StartTestSupport.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);

        assertEquals(HomeActivityNew.class.getName(), nextScreen());
        assertEquals("alice", AppDataManager.getInstance().getReviewData().username);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void couponDialogOnTopThenLaterOpensReviewHome() {
        // The coupon is set and the activity is built again, because the instance from setUp
        // started with no coupon dialog.
        AppDataManager.getInstance().setCouponDialog(new Gson().fromJson("{\"value\":50}", CouponInfo.class));
        activity = Robolectric.buildActivity(ReviewLoginActivity.class).setup().get();

        assertEquals(AppDialogActivity.class.getName(), nextScreen());
        // Dismissing through h7 is what lets the flow continue to HomeActivityNew.
        click(R.id.h7);
        assertEquals(HomeActivityNew.class.getName(), nextScreen());
        assertTrue(activity.isFinishing());
    }
}
