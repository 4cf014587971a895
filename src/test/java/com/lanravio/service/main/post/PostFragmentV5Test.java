/*
 * Runs the older post page against a local BackendServer with a logged-in TikTok user. It covers
 * the coin balance and tabs, paying for follower offers with coins, and the once-only free package
 * with its reminder alarm. It also covers checking coin offers against both balances, matching
 * offers to their buy type, and the load timer a tap starts. Offers are opened either by posting
 * ItemClickEvent on the EventBus or by tapping rows of the FollowerOfferFragment lists, and
 * results are read from the newest window that has the wanted view. Server answers arrive on other
 * threads, so waitFor mixes real sleeps with looper time.
 */
package com.lanravio.service.main.post;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import backend.BackendServer;

import com.google.gson.Gson;
import com.insight.ai.follow.analyzer.follower.app.R;
import com.lanravio.common.utils.SpUtils;
import com.lanravio.service.AppDataManager;
import com.lanravio.service.data.OrderItem;
import com.lanravio.service.data.RepositoryNewNew;
import com.lanravio.service.data.bean.reponse.AppSettings;
import com.lanravio.service.data.bean.reponse.FeedTask;
import com.lanravio.service.data.viewmodel.AppSettingViewModel;
import com.lanravio.service.entity.ChangeCoinEvent;
import com.lanravio.service.entity.ItemClickEvent;
import com.lanravio.service.notify.AlarmService;
import com.lanravio.service.tiktok.TikTokSessionNew;
import com.lanravio.service.tiktok.TikTokUserInfoNew;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class PostFragmentV5Test {
    private BackendServer backend;
    private ActivityController<AppCompatActivity> host;
    private PostFragmentV5 page;

    @Before
    public void setUp() throws Exception {
        backend = new BackendServer(0).start();
        RepositoryNewNew.setBaseUrl("http://127.0.0.1:" + backend.getPort() + "/");
        AppDataManager.getInstance().setAppSettings(null);
        TikTokUserInfoNew.UserInfo info = new TikTokUserInfoNew.UserInfo();
        info.setUser(new TikTokUserInfoNew.UserInfo.User());
        info.getUser().setId("7");
        info.getUser().setUniqueId("alice");
        info.setStats(new TikTokUserInfoNew.UserInfo.Status());
        host = Robolectric.buildActivity(AppCompatActivity.class).setup();
        // The user is stored in the session before the page is added, so the page starts logged in
        // as alice.
        new TikTokSessionNew(host.get()).putTikTokUserInfo(info, false, true);
        page = new PostFragmentV5();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        // The settings request goes to the local server. The tabs appear only once its answer is
        // handled, which waitFor polls for.
        ViewModelProviders.of(host.get()).get(AppSettingViewModel.class).refreshAppSetting();
        waitFor(() -> page.tabLayout.getChildCount() > 0);
    }

    @After
    public void tearDown() {
        host.pause().stop().destroy();
        backend.stop();
        RepositoryNewNew.setBaseUrl(null);
    }

    @Test
    public void pageShowsCoinsAndTabsAndPaysAFollowerOfferWithCoins() throws Exception {
        // The user starts with 200 coins from the server, and the follower offer on row 1 takes
        // 100 of them, leaving the 100 asserted at the end.
        assertEquals("200", page.coinNum.getText().toString());
        assertEquals(3, page.tabLayout.getChildCount());

        tapFollowerOffer(1);
        assertEquals("+50", ((TextView) windowView(R.id.m0)).getText().toString());
        windowView(R.id.z6).performClick();

        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        TextView result = ShadowDialog.getLatestDialog().findViewById(R.id.content);
        assertTrue(result.getText().toString().endsWith("100 coins spent, 100 left."));
        waitFor(() -> "100".equals(page.coinNum.getText().toString())); // the server's balance
    }

    @Test
    public void freePackageIsClaimedOnceAndRemindsADayLater() throws Exception {
        long now = System.currentTimeMillis();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) host.get().getSystemService(Context.ALARM_SERVICE));
        // The free offer is claimed twice. Each round waits until exactly one alarm is scheduled,
        // so the second claim must not add a second alarm.
        for (int claim = 0; claim < 2; claim++) {
            tapFollowerOffer(0);
            Dialog free = ShadowDialog.getLatestDialog();
            free.findViewById(R.id.zu).performClick();
            waitFor(() -> alarms.getScheduledAlarms().size() == 1);
        }
        // The second claim ends in an alert saying the package was already claimed.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("the free package was already claimed",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
        // The reminder is due about a day later: 24 × 3600 × 1000 = 86,400,000 ms after the start,
        // within one minute either way.
        assertTrue(Math.abs(alarm.triggerAtTime - now - 24 * 3600 * 1000L) < 60_000);

        // The intent saved in the alarm's PendingIntent is fed to AlarmService as a start command,
        // which must post exactly one notification.
        Robolectric.buildService(AlarmService.class, shadowOf(alarm.operation).getSavedIntent()).create().startCommand(0, 1);
        List<Notification> posted = shadowOf((NotificationManager) host.get().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Get More Followers Today", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void coinOffersNeedTheServerAndTheScreenBalance() {
        // With the starting balance, follow_coin_200 brings up the eb view.
        order(0, "follow_coin_200");
        assertNotNull(windowView(R.id.eb));
        windowView(R.id.eb).performClick();

        // A stored balance of 1000 is not enough on its own: with the screen showing 90,
        // follow_coin_50 still brings up eb.
        AppDataManager.getInstance().getUser().coins = 1000;
        page.coinNum.setText("90");
        order(0, "follow_coin_50");
        assertNotNull(windowView(R.id.eb));
        windowView(R.id.eb).performClick();

        // Once the shown text reads 2,000 (comma included), the same offer passes both checks, and
        // z6 appears instead of eb.
        page.coinNum.setText("2,000");
        order(0, "follow_coin_50");
        assertNull(windowView(R.id.eb));
        assertNotNull(windowView(R.id.z6));
    }

    @Test
    public void offersAreLookedUpInTheListOfTheirBuyType() {
        // Each id here is posted with a buy type whose list does not hold it, and buy type 2 with
        // follow_coin_50 matches nothing. As a result, no z6 view is found afterwards.
        order(1, "follow_coin_50");
        order(0, "like_coin_100");
        OrderItem unknown = new OrderItem();
        unknown.buyType = 2;
        unknown.offerId = "follow_coin_50";
        page.onChildItemClick(new ItemClickEvent(unknown));
        assertNull(windowView(R.id.z6));

        // Posted with their own buy types, the like offer and a subscription offer open windows
        // showing their counts.
        order(1, "like_coin_100");
        assertEquals("+100", ((TextView) windowView(R.id.nt)).getText().toString());
        order(2, "subscribe_follow_week");
        assertEquals("300", ((TextView) windowView(R.id.a5c)).getText().toString());
    }

    @Test
    public void settingsWithOneOfferListOrNoneKeepThePager() {
        // Settings with a single offer list give the pager one page. A coinChanged event carrying
        // no settings leaves that count unchanged.
        page.initViews(new Gson().fromJson("{user:{coins:5},view_offers:[{offer_id:'',type:'coin',follow:15}]}", AppSettings.class));
        assertEquals(1, page.prdViewPager.getAdapter().getItemCount());
        page.coinChanged(new ChangeCoinEvent("coinChanged", null, false));
        assertEquals(1, page.prdViewPager.getAdapter().getItemCount());
    }

    @Test
    public void clickCountPicksTheLoadTimer() {
        order(1, "like_coin_100");
        View hint = windowView(R.id.a_l);
        assertEquals(View.VISIBLE, hint.getVisibility());

        // With clickCount at -2, the tap hides the hint without starting a load timer, and the
        // hint shows again after six seconds of looper time.
        page.clickCount = -2;
        hint.performClick();
        assertEquals(View.GONE, hint.getVisibility());
        assertNull(page.loadTimer);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(View.VISIBLE, hint.getVisibility());

        // The next tap starts a LongLoadTimer. Once a video is stored under SP_USER_VIDEOS, two
        // seconds of looper time later the timer is cleared, the media list holds that one video
        // and the hint is hidden.
        hint.performClick();
        assertTrue(page.loadTimer instanceof LongLoadTimer);
        FeedTask.Media video = new FeedTask.Media();
        video.setId("https://www.tiktok.com/@alice/video/1");
        SpUtils.putList(host.get(), "SP_USER_VIDEOS", Collections.singletonList(video));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(page.loadTimer);
        assertEquals(1, page.mediaAdapter.getItemCount());
        assertEquals(View.GONE, hint.getVisibility());
    }

    private void order(int buyType, String offerId) {
        OrderItem item = new OrderItem();
        item.buyType = buyType;
        item.offerId = offerId;
        // The event opens the offer as a row tap would, and idling runs whatever it posted to the
        // main looper.
        EventBus.getDefault().post(new ItemClickEvent(item));
        shadowOf(getMainLooper()).idle();
    }

    private void tapFollowerOffer(int row) {
        for (Fragment offers : page.getChildFragmentManager().getFragments()) {
            if (offers instanceof FollowerOfferFragment) {
                RecyclerView list = (RecyclerView) offers.getView();
                // Scrolling plus 100 ms of looper time lays the row out, so it has a view holder
                // to tap.
                list.scrollToPosition(row);
                shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
                list.findViewHolderForAdapterPosition(row).itemView.performClick();
            }
        }
        shadowOf(getMainLooper()).idle();
    }

    /** The view with this id in the newest window (popup, dialog or activity) that has one. */
    private static View windowView(int id) {
        String[] roots = WindowManagerGlobal.getInstance().getViewRootNames();
        // Roots are scanned newest first, so a popup or dialog wins over the activity beneath it.
        for (int i = roots.length - 1; i >= 0; i--) {
            View view = WindowManagerGlobal.getInstance().getRootView(roots[i]).findViewById(id);
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 200 rounds of 20 ms real sleep plus 20 ms of looper time (about four seconds) let
        // HTTP answers from other threads land. The final assertion fails if the condition never
        // holds.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(done.getAsBoolean());
    }
}
