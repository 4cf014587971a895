/*
 * Tests the main screen's tabs, jump events and start-up offers, and provides the static helpers
 * that the other screen tests use to open, inspect and close it. openMain asks the local server
 * for app settings through RepositoryNewNew, waits for the answer and starts MainActivity with
 * them as the "appSettings" extra. open records each controller in OPENED, and closeAll destroys
 * them all and empties the list. OPENED is static and shared, so each class here that opens
 * screens through these helpers calls closeAll after its tests. The server runs once per class,
 * and its app type is reset after each test.
 */
package com.lanravio.service.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.insight.ai.follow.analyzer.follower.app.R;
import com.lanravio.common.AppSession;
import com.lanravio.common.net.BaseBean;
import com.lanravio.common.net.Observer;
import com.lanravio.service.AppDataManager;
import com.lanravio.service.StartTestSupport;
import com.lanravio.service.config.AdConfig;
import com.lanravio.service.data.RepositoryNewNew;
import com.lanravio.service.data.bean.reponse.AppSettings;
import com.lanravio.service.entity.MessageTabJumpEvent;
import com.lanravio.service.entity.TabJumpEvent;
import com.lanravio.service.main.followers.FollowersFragment;
import com.lanravio.service.main.post.PostFragmentV5;
import com.lanravio.service.main.post.PostFragmentV6;
import com.lanravio.service.widget.flycotab.CommonTabLayout;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import io.reactivex.disposables.Disposable;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = new BackendServer(0).start();
        RepositoryNewNew.setBaseUrl("http://127.0.0.1:" + backend.getPort() + "/");
    }

    @AfterClass
    public static void stopBackend() {
        RepositoryNewNew.setBaseUrl(null);
        backend.stop();
    }

    @After
    public void resetAppType() {
        // Both the server's answer and the app's cached value are reset, so a V5 test does not
        // change the next test's pages.
        backend.setAppType(null);
        AppDataManager.getInstance().setAppType(null);
        closeAll();
    }

    /** Main screens opened by a test; closing them takes their pages off the EventBus. */
    private static final List<ActivityController<MainActivity>> OPENED = new ArrayList<>();

    public static MainActivity open(Intent intent) {
        // setup() runs create, start and resume, and the idle below then runs the work they posted
        // to the main looper.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        OPENED.add(controller);
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    public static void closeAll() {
        for (ActivityController<MainActivity> controller : OPENED) {
            controller.pause().stop().destroy();
        }
        // Emptied so that a later closeAll does not destroy the same screens again.
        OPENED.clear();
        // Runs what the destroyed screens posted before the next test begins.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens MainActivity as the splash does: with the settings the server answers. */
    public static MainActivity openMain() {
        // A one-slot array the observer fills; it stays null until the settings arrive.
        AppSettings[] settings = new AppSettings[1];
        RepositoryNewNew.getInstacne().getAppSetting(new Observer<BaseBean<AppSettings>>() {
            @Override
            public void OnSuccess(BaseBean<AppSettings> bean) {
                settings[0] = bean.getData();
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
        // OnFail leaves the slot null, so a failed fetch ends in idleUntil's ten-second timeout.
        StartTestSupport.idleUntil(() -> settings[0] != null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("appSettings", settings[0]);
        return open(intent);
    }

    /** The page the pager shows: its current item. */
    public static Fragment shownPage(MainActivity activity) {
        ViewPager pager = activity.findViewById(R.id.main_pager);
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
    }

    private static void tapTab(MainActivity activity, int index) {
        ((CommonTabLayout) activity.findViewById(R.id.main_tab)).getChildAt(index).performClick();
        // Lets the tab change land before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tabsOpenTheirPagesAndJumpEventsSwitchThem() {
        MainActivity activity = openMain();
        ViewPager pager = activity.findViewById(R.id.main_pager);
        // Two tabs: the post page at 0 and the followers page at 1.
        assertEquals(2, ((CommonTabLayout) activity.findViewById(R.id.main_tab)).getChildCount());
        assertTrue(shownPage(activity) instanceof PostFragmentV6);

        tapTab(activity, 1);
        // The tap also updates the static MainActivity.currentPage.
        assertEquals(1, MainActivity.currentPage);
        assertTrue(shownPage(activity) instanceof FollowersFragment);
        tapTab(activity, 0);
        assertTrue(shownPage(activity) instanceof PostFragmentV6);

        // the second argument picks the main page, the third the tab inside it
        EventBus.getDefault().post(new TabJumpEvent("", 1, 1));
        // The assertion comes without idling the looper, so the switch happens while the event is
        // being posted.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(1, ((ViewPager) shownPage(activity).getView().findViewById(R.id.followers_vp)).getCurrentItem());
        // Main page 0, and item 2 of the post page's own pager.
        EventBus.getDefault().post(new MessageTabJumpEvent("popular", 0, 2));
        assertEquals(0, pager.getCurrentItem());
        assertEquals(2, ((ViewPager) shownPage(activity).getView().findViewById(R.id.a0_)).getCurrentItem());
    }

    @Test
    public void returningToThePostPageRunsItsShownHook() {
        MainActivity activity = openMain();
        tapTab(activity, 1);
        // Set while the followers page is shown, so the post page finds it when it returns.
        AppSession.completedTasks = 3;
        tapTab(activity, 0);
        // the low-limit offer shows once its tasks are done
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.hu));
        // Showing the offer resets the counter.
        assertEquals(0, AppSession.completedTasks);
    }

    @Test
    public void theThirdLaunchShowsTheBigSaleOnTheFollowersPage() {
        AdConfig.bigSaleShown = false; // a new process
        // the test's application started once; two more starts
        RuntimeEnvironment.getApplication().onCreate();
        RuntimeEnvironment.getApplication().onCreate();
        assertEquals(3, AdConfig.launchCount);
        MainActivity activity = openMain();
        // Opening the main screen on the third launch shows the sale and marks it as shown.
        assertTrue(AdConfig.bigSaleShown);
        // The sale opens on the followers page, not on the post page.
        assertTrue(shownPage(activity) instanceof FollowersFragment);
    }

    @Test
    public void appTypeV5ShowsPostFragmentV5WhoseGuideBringsItBack() {
        // The server now reports app type V5 in the settings openMain fetches; resetAppType clears
        // it afterwards.
        backend.setAppType("V5");
        MainActivity activity = openMain();
        assertTrue(shownPage(activity) instanceof PostFragmentV5);

        // a new user who has not seen the guide opens the followers tab: PostFragmentV5 shows
        // its free-offer guide and asks for the post page ("toGuide")
        tapTab(activity, 1);
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.main_pager)).getCurrentItem());
        assertTrue(shownPage(activity) instanceof PostFragmentV5);
    }
}
