/*
 * Runs the newer post page against a local BackendServer with a logged-in TikTok user who has one
 * video. It covers coin and in-app purchases, the once-only free offer, binding an e-mail after a
 * purchase, and the countdown once the page is removed. It also covers tabs from reloaded
 * settings, offer filtering and text templates, and the low-limit offer. Offers are opened by
 * tapping rows of the first tab's list or by posting ItemClickNewEvent, and results are read from
 * the newest popup or dialog through shown. Each setUp resets the fast-click clock, stores the
 * user and video, loads settings from the server, and waits for the first tab's five offers.
 */
package com.lanravio.service.main.post;

import static com.lanravio.service.StartTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.gson.Gson;
import com.insight.ai.follow.analyzer.follower.app.R;
import com.lanravio.common.AppSession;
import com.lanravio.common.utils.ScreenUtils;
import com.lanravio.common.utils.SpUtils;
import com.lanravio.service.StartTestSupport;
import com.lanravio.service.AppDataManager;
import com.lanravio.service.data.RepositoryNewNew;
import com.lanravio.service.data.bean.reponse.AppSettings;
import com.lanravio.service.data.bean.reponse.FeedTask;
import com.lanravio.service.data.bean.reponse.Offer;
import com.lanravio.service.data.bean.reponse.TabInfos;
import com.lanravio.service.data.viewmodel.AppSettingViewModel;
import com.lanravio.service.entity.ChangeCoinEvent;
import com.lanravio.service.entity.ItemClickNewEvent;
import com.lanravio.service.main.account.QAActivity;
import com.lanravio.service.tiktok.TikTokSessionNew;
import com.lanravio.service.tiktok.TikTokUserInfoNew;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import backend.BackendServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class PostFragmentV6Test {

    private BackendServer backend;
    private ActivityController<FragmentActivity> host;
    private PostFragmentV6 page;

    /** A TikTok user with one video, the stand-in's settings, and the page in a plain activity. */
    @Before
    public void setUp() throws Exception {
        // the last accepted tap of an earlier test must not make this test's first tap a fast click
        Field lastClick = ScreenUtils.class.getDeclaredField("lastClickTime");
        // The field is static, so setLong takes null as its target; setAccessible lets reflection
        // write it whatever its access.
        lastClick.setAccessible(true);
        lastClick.setLong(null, 0L);
        backend = new BackendServer(0).start();
        RepositoryNewNew.setBaseUrl("http://127.0.0.1:" + backend.getPort() + "/");
        Context app = RuntimeEnvironment.getApplication();
        // Fresco accepts only one initialization per process, and an earlier test may already have
        // done it.
        if (!Fresco.hasBeenInitialized()) {
            Fresco.initialize(app);
        }
        TikTokUserInfoNew.UserInfo info = new TikTokUserInfoNew.UserInfo();
        TikTokUserInfoNew.UserInfo.User user = new TikTokUserInfoNew.UserInfo.User();
        user.setId("alice");
        user.setUniqueId("alice");
        user.setAvatarMedium("default");
        TikTokUserInfoNew.UserInfo.Status stats = new TikTokUserInfoNew.UserInfo.Status();
        stats.setFollowerCount("12");
        stats.setHeartCount("45");
        stats.setFollowingCount("3");
        info.setUser(user);
        info.setStats(stats);
        new TikTokSessionNew(app).putTikTokUserInfo(info, false, true);
        FeedTask.Media video = new FeedTask.Media();
        video.setId("https://www.tiktok.com/@alice/video/1");
        video.setPicture("default");
        SpUtils.putList(app, "SP_USER_VIDEOS", Collections.singletonList(video));
        // Clearing the user first means the wait below ends only once the refreshed settings have
        // brought a user back from the server.
        AppDataManager.getInstance().setUser(null);
        new AppSettingViewModel().refreshAppSetting();
        idleUntil(() -> AppDataManager.getInstance().getUser() != null);
        host = Robolectric.buildActivity(FragmentActivity.class).setup();
        page = new PostFragmentV6();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        // The follow tab's list is filled from the server, so the wait lasts until all five rows
        // are there.
        idleUntil(() -> followTab() != null && followTab().getAdapter().getItemCount() == 5);
    }

    @After
    public void tearDown() {
        host.pause().stop().destroy();
        RepositoryNewNew.setBaseUrl(null);
        backend.stop();
    }

    /** The offers of the first tab, as the stand-in lists them: free, two for coins, two in-app. */
    private RecyclerView followTab() {
        for (Fragment tab : page.getChildFragmentManager().getFragments()) {
            // The first tab is the child fragment whose view exists and whose arguments carry
            // index 0.
            if (tab.getView() != null && tab.getArguments() != null && tab.getArguments().getInt("index") == 0) {
                return tab.getView().findViewById(R.id.tab_offers_rv);
            }
        }
        return null;
    }

    private void tapOffer(int position) {
        tapRow(followTab(), position);
        settle();
    }

    /** Lays the list out tall enough for every row, then taps one. */
    private static void tapRow(RecyclerView rows, int position) {
        // Measuring the list 4000 px tall lets it lay out and bind every row, so
        // findViewHolderForAdapterPosition also finds rows that would otherwise be off screen.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 4000);
        rows.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** Runs what is due and a little later; a second tap on a button must wait past the fast-click window. */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The view with this id in the newest popup or dialog on screen, or null. */
    private static <T extends View> T shown(int id) {
        // The window manager's shadow lists every added root view, oldest first, so the loop walks
        // from the end.
        ShadowWindowManagerImpl windows = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE));
        List<View> roots = windows.getViews();
        for (int i = roots.size() - 1; i >= 0; i--) {
            T view = roots.get(i).findViewById(id);
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    private static String text(int id) {
        return ((TextView) shown(id)).getText().toString();
    }

    /** Billing hands the page the bought in-app package of the follow tab. */
    private void handPurchase() throws Exception {
        StartTestSupport.deliverPurchase(page, "GPA.1", "iap_package_follow_like_1000", "tok-1");
    }

    private static int coinsOnServer() {
        // Clearing the cached user makes the returned count come from a fresh settings answer
        // rather than the local copy.
        AppDataManager.getInstance().setUser(null);
        new AppSettingViewModel().refreshAppSetting();
        idleUntil(() -> AppDataManager.getInstance().getUser() != null);
        return AppDataManager.getInstance().getUser().coins;
    }

    @Test
    public void loggedInUserBuysTheStandInsOffersWithCoins() {
        // The server gives the user 200 coins, which the page shows, along with three tabs.
        assertEquals("200", page.coinNum.getText().toString());
        assertEquals("@alice", page.tvNickName.getText().toString());
        assertEquals(3, page.prdViewPager.getAdapter().getCount());

        tapOffer(3);
        // iap_follow_500 at a VIP discount of 90: 500 + 10 % bonus, in the template's second sentence
        assertEquals(" Get 550 followers", text(R.id.rt));
        shown(R.id.back).performClick();

        // Row 1 costs 100 coins, so paying leaves 100 on the server and, once the page has caught
        // up, in the shown balance.
        tapOffer(1);
        assertEquals("Pay 100 coins to show your profile to 500 users and get about 50 followers", text(R.id.rt));
        shown(R.id.eu).performClick();
        idleUntil(() -> AppDataManager.getInstance().getUser().coins == 100);
        settle();
        settle();
        assertEquals("100", page.coinNum.getText().toString());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.eh));
        ShadowDialog.getLatestDialog().dismiss();

        // With 100 coins left, row 2 brings up the eb view, and the server still reports 100, so
        // nothing was charged.
        tapOffer(2);
        assertNotNull(shown(R.id.eb));
        assertEquals(100, coinsOnServer());

        // The help control opens a window whose nw view starts QAActivity.
        page.help.performClick();
        settle();
        shown(R.id.nw).performClick();
        assertEquals(QAActivity.class.getName(),
                shadowOf(host.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void freeOfferIsClaimedOnce() {
        tapOffer(0);
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.eh));
        ShadowDialog.getLatestDialog().dismiss();
        // The number of dialogs shown so far is the baseline the second claim is measured against.
        int dialogs = ShadowDialog.getShownDialogs().size();

        // the stand-in refuses a second claim, and the page shows nothing more
        tapOffer(0);
        // The refusal comes back on another thread, so the looper is drained for 1.5 s of real
        // time to give any dialog a chance to appear.
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void inAppOfferIsVerifiedCreditedAndTheEmailBound() throws Exception {
        // Row 4 is the in-app package that handPurchase later delivers as
        // iap_package_follow_like_1000.
        tapOffer(4);
        assertEquals(" Get 1100 followers and 1100 likes", text(R.id.rt));
        tapRow(shown(R.id.a27), 0);
        shown(R.id.eu).performClick();
        settle();

        handPurchase();
        // the package's 200 coins are credited, and the e-mail dialog asks for an address
        idleUntil(() -> AppDataManager.getInstance().getUser().coins == 400 && shown(R.id.kh) != null);
        EditText email = shown(R.id.kh);
        email.setText("not-an-address");
        shown(R.id.e_).performClick();
        // The first entry is refused with the dc toast. settle then waits past the fast-click
        // window, so the next tap on e_ counts.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.dc), ShadowToast.getTextOfLatestToast());
        settle();
        email.setText("alice@example.com");
        shown(R.id.e_).performClick();
        idleUntil(() -> "alice@example.com".equals(SpUtils.getString(RuntimeEnvironment.getApplication(), "SP_USER_EMAIL", "")));
    }

    @Test
    public void leavingThePageStopsItsCountdownAndTakesLateConfirmationsQuietly() throws Exception {
        tapOffer(4);
        tapRow(shown(R.id.a27), 0);
        shown(R.id.eu).performClick();
        settle();
        // billing hands the purchase twice: the server credits it once and refuses the used token
        handPurchase();
        handPurchase();
        // The countdown view is kept so it can still be read after the page that owns it is
        // removed.
        TextView countdown = page.limitCountDownTV;
        host.get().getSupportFragmentManager().beginTransaction().remove(page).commitNow();
        String left = countdown.getText().toString();
        // The server's balance reaches 400 (200 plus the package's 200) only once, although the
        // purchase was delivered twice.
        idleUntil(() -> coinsOnServer() == 400);
        settle();
        // The text is unchanged after another second of looper time, so the countdown stopped with
        // the page.
        assertEquals(left, countdown.getText().toString());
    }

    @Test
    public void aTabAddedByReloadedSettingsHasItsTitle() {
        AppSettings settings = AppDataManager.getInstance().getAppSettings();
        settings.tabInfoBean = new Gson().fromJson("{tabInfoList:[{name:'Followers',apiUrl:'api/offers/follow'},"
                + "{name:'Likes',apiUrl:'api/offers/like'},{name:'Views',apiUrl:'api/offers/view'},{name:'Hearts',apiUrl:'api/offers/like'}]}",
                TabInfos.class);
        // Posting coinChanged with these settings and true must give the pager a fourth page,
        // titled from the fourth entry of tabInfoList.
        EventBus.getDefault().post(new ChangeCoinEvent("coinChanged", settings, true));
        assertEquals("Hearts", page.prdViewPager.getAdapter().getPageTitle(3));
    }

    @Test
    public void offersAreFilteredAndSortedAndTheirTemplatesFilled() {
        Gson gson = new Gson();
        Offer follow500 = gson.fromJson("{offerId:'f500',type:'iap_follow',buyFollow:500,iap:'$4.99',vipDisCount:90}", Offer.class);
        List<Offer> tab = Arrays.asList(
                gson.fromJson("{offerId:'f1000',type:'iap_follow',buyFollow:1000,iap:'$9.99',vipDisCount:90}", Offer.class),
                gson.fromJson("{offerId:'l700',type:'iap_limit_follow',buyFollow:700,iap:'$1.99'}", Offer.class),
                gson.fromJson("{offerId:'c600',type:'coin_follow',buyFollow:600,coin:50}", Offer.class),
                gson.fromJson("{offerId:'p800',type:'iap_package_follow_like',buyFollow:800,iap:'$7.99'}", Offer.class),
                follow500);
        EventBus.getDefault().post(new ItemClickNewEvent(follow500, tab));
        // only the single in-app offers stay, in ascending order, so the next tier of 500 is 1000:
        // 1000 + 100 bonus - 500 - 50 bonus
        assertEquals("+550", text(R.id.bx));
        // The price shown is the gap between the two tiers: $9.99 - $4.99 = $5.00.
        assertEquals("Add for $5.00", text(R.id.c3));
        shown(R.id.back).performClick();

        // vipDisCount 80 adds 20 %, so 100, 200 and 300 become 120, 240 and 360. The price shown
        // is originalPrice $8.99, not iap $9.99.
        Offer bundle = gson.fromJson("{offerId:'b',type:'iap_package_follow_like_view',buyFollow:100,buyLike:200,buyView:300,"
                + "iap:'$9.99',originalPrice:'$8.99',vipDisCount:80}", Offer.class);
        EventBus.getDefault().post(new ItemClickNewEvent(bundle, null));
        assertEquals("Pay $8.99. Get 120 followers, 240 likes and 360 views", text(R.id.rt));
        shown(R.id.back).performClick();

        // a coin offer needs the stored balance and the one shown to cover it
        page.coinNum.setText("50");
        // The offer costs 100 coins while the screen shows 50, so eb appears and no rt view is
        // found.
        EventBus.getDefault().post(new ItemClickNewEvent(gson.fromJson("{offerId:'coin_follow_50',type:'coin_follow',coin:100,buyFollow:50}", Offer.class), null));
        assertNotNull(shown(R.id.eb));
        assertNull(shown(R.id.rt));
    }

    @Test
    public void lowLimitOfferShowsOnceItsTasksAreDoneAndOpensItsPopup() {
        // Three completed tasks make the low-limit offer appear once the page becomes visible, and
        // the counter is then reset to 0.
        AppSession.completedTasks = 3;
        page.setUserVisibleHint(true);
        settle();
        assertEquals(0, AppSession.completedTasks);
        assertEquals("100", text(R.id.hu));
        // One settle of a second has passed, so the countdown reads 00:59:59.
        assertEquals("00:59:59", text(R.id.a7a));
        shown(R.id.es).performClick();
        assertEquals(" Get 100 followers", text(R.id.rt));
    }
}
