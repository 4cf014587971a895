/*
 * Checks the subscription prompt, which is added over the activity's content only when the stored
 * flag is set. It shows the in-app offers taken from the settings or from the cashOffers list,
 * pages through them on a timer until the last page or a touch, and closes after a verified
 * purchase of the shown page's offer. Page text is read through the child fragments the pager
 * registers, so a page must have been created before it can be read. The last test runs against
 * MainActivity and a local BackendServer.
 */
package com.lanravio.service.main.post;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.insight.ai.follow.analyzer.follower.app.R;
import com.lanravio.common.utils.SpUtils;
import com.lanravio.service.AppDataManager;
import com.lanravio.service.StartTestSupport;
import com.lanravio.service.data.RepositoryNewNew;
import com.lanravio.service.data.bean.reponse.AppSettings;
import com.lanravio.service.data.bean.reponse.ViewOffer;
import com.lanravio.service.main.MainActivity;
import com.lanravio.service.main.MainActivityTest;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class PopSubFragmentTest {

    private AppCompatActivity activity;

    private PopSubFragment showPrompt(boolean flagged) {
        // Of these six offers, the four of type iap (500, 1000, 2000 and 5000 followers) are
        // expected on pages 0 to 3. The two coin offers appear on no page.
        AppDataManager.getInstance().setAppSettings(new Gson().fromJson("{view_offers:[{offer_id:'',type:'coin',follow:15},"
                + "{type:'iap',follow:500},{type:'coin',follow:50},{type:'iap',follow:1000},{type:'iap',follow:2000},"
                + "{type:'iap',follow:5000}]}", AppSettings.class));
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The flag is stored before showIfFlagged reads it. With false, no fragment is added and
        // the lookup below returns null.
        SpUtils.put(activity, "SP_IS_SHOW_SUB_POP", flagged);
        PopSubFragment.showIfFlagged(activity);
        shadowOf(getMainLooper()).idle();
        return (PopSubFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private static String buyTip(PopSubFragment prompt, int page) {
        // FragmentPagerAdapter tags each page fragment as android:switcher: followed by the
        // pager's view id and the page position, which is how a single page is fetched here.
        Fragment f = prompt.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.acd + ":" + page);
        return ((TextView) f.getView().findViewById(R.id.er)).getText().toString();
    }

    private static void idleSeconds(int seconds) {
        // idleFor advances the looper's clock, so five seconds here is one step of the auto-scroll
        // without any real waiting.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void flaggedPromptShowsStoredOffersAndScrollsEveryFiveSecondsToTheLastPage() {
        assertEquals(null, showPrompt(false));
        PopSubFragment prompt = showPrompt(true);
        assertEquals("500 followers", buyTip(prompt, 0));
        for (int page = 1; page <= 3; page++) {
            // Every five seconds the pager moves on one page, and the page indicator's private
            // selection field follows it.
            idleSeconds(5);
            assertEquals(page, prompt.popViewPager.getCurrentItem());
            assertEquals(page, (int) ReflectionHelpers.getField(prompt.pageIndicatorView, "selection"));
        }
        assertEquals("5000 followers", buyTip(prompt, 3));
        // Thirty more seconds leave the pager on page 3, so scrolling stops at the last page
        // rather than wrapping round.
        idleSeconds(30);
        assertEquals(3, prompt.popViewPager.getCurrentItem());
        // Back must remove the prompt; the assertion accepts the prompt either still being removed
        // or no longer being added.
        activity.getOnBackPressedDispatcher().onBackPressed();
        shadowOf(getMainLooper()).idle();
        assertTrue(prompt.isRemoving() || !prompt.isAdded());
    }

    @Test
    public void touchStopsAutoScroll() {
        PopSubFragment prompt = showPrompt(true);
        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN with no matching up is enough: thirty seconds later the pager is
        // still on page 0.
        prompt.popViewPager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        idleSeconds(30);
        assertEquals(0, prompt.popViewPager.getCurrentItem());
    }

    private PopSubFragment addPrompt() {
        PopSubFragment prompt = new PopSubFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, prompt).commitNow();
        // Idling after commitNow lets the pager create and bind its page fragments.
        shadowOf(getMainLooper()).idle();
        return prompt;
    }

    @Test
    public void pagesWithoutAStoredOfferKeepTheLayoutText() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Only one offer is stored, so page 0 shows it and the other pages keep the layout's empty
        // text.
        SpUtils.putList(activity, "cashOffers", Arrays.asList(new Gson().fromJson("{type:'iap',follow:500}", ViewOffer.class)));
        PopSubFragment prompt = addPrompt();
        assertEquals("500 followers", buyTip(prompt, 0));
        assertEquals("", buyTip(prompt, 1));
        // ViewPager creates only the pages next to the current one, so page 3 is visited before
        // its text is read.
        prompt.popViewPager.setCurrentItem(3, false);
        shadowOf(getMainLooper()).idle();
        assertEquals("", buyTip(prompt, 3));

        // An empty list leaves every page without an offer, page 0 included, and the buy tap must
        // then do nothing harmful.
        SpUtils.putList(activity, "cashOffers", Collections.emptyList());
        prompt = addPrompt();
        assertEquals("", buyTip(prompt, 0));
        prompt.getView().findViewById(R.id.buy_tv).performClick(); // no offer: nothing to buy
    }

    @Test
    public void recreatedViewKeepsFourPages() {
        PopSubFragment prompt = showPrompt(true);
        // Detaching and attaching destroys and recreates the fragment's view, and the view must
        // rebuild the same four pages from the same offers.
        activity.getSupportFragmentManager().beginTransaction().detach(prompt).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(prompt).commitNow();
        shadowOf(getMainLooper()).idle();
        assertEquals(4, prompt.popViewPager.getAdapter().getCount());
        assertEquals("500 followers", buyTip(prompt, 0));
    }

    private static void handPurchase(PopSubFragment prompt, String product) throws Exception {
        StartTestSupport.deliverPurchase(prompt, "GPA.5", product, "tok-" + product);
    }

    @Test
    public void buyControlBuysTheShownPagesOfferAndTheVerifiedPurchaseClosesThePrompt() throws Exception {
        BackendServer backend = new BackendServer(0).start();
        RepositoryNewNew.setBaseUrl("http://127.0.0.1:" + backend.getPort() + "/");
        // The finally block resets the activities, the base URL and the server even when an
        // assertion fails.
        try {
            SpUtils.put(RuntimeEnvironment.getApplication(), "SP_IS_SHOW_SUB_POP", true);
            MainActivity main = MainActivityTest.openMain();
            PopSubFragment prompt = (PopSubFragment) main.getSupportFragmentManager().findFragmentById(android.R.id.content);
            // Page 1's offer is follow_iap_1000, as the purchase accepted below shows, so the buy
            // tap requests that product.
            prompt.popViewPager.setCurrentItem(1);
            prompt.getView().findViewById(R.id.buy_tv).performClick();
            // page 1's offer was not bought: the stand-in refuses it, and the prompt stays with the refusal
            handPurchase(prompt, "follow_iap_500");
            StartTestSupport.idleUntil(() -> "purchase does not match the offer".equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(prompt.isAdded());
            handPurchase(prompt, "follow_iap_1000");
            StartTestSupport.idleUntil(() -> !prompt.isAdded());
        } finally {
            MainActivityTest.closeAll();
            RepositoryNewNew.setBaseUrl(null);
            backend.stop();
        }
    }
}
