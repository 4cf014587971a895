/*
 * Tests login by user name in TikTokAppNew, where the profile page loads in a WebView whose events
 * the test plays by hand: it fires onPageFinished for the last loaded URL, then feeds a result to
 * the last evaluated script's callback. The base URL points at a port with no listener for the
 * whole class, and before each test userData names the profile script. The first test logs in from
 * MainActivity, checks the header counters, the stored videos and a freshly built session, then
 * logs out from the account sheet. The second feeds four unusable answers and expects no_this_user
 * each time.
 */
package com.lanravio.service.tiktok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.insight.ai.follow.analyzer.follower.app.R;
import com.lanravio.common.utils.SpUtils;
import com.lanravio.service.MyApplication;
import com.lanravio.service.data.bean.reponse.FeedTask;
import com.lanravio.service.data.RepositoryNewNew;
import com.lanravio.service.main.MainActivity;
import com.lanravio.service.main.MainActivityTest;
import com.lanravio.service.main.post.PostFragmentV6;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

/** TikTok login by user name: the profile page is played through ShadowWebView. */
@RunWith(RobolectricTestRunner.class)
public class TikTokAccountTest {

    private static final String PROFILE = "{\"img\":\"https://x/a.jpg\",\"followerCount\":\"12\","
            + "\"followingCount\":\"3\",\"likeCount\":\"45\",\"videos\":[[\"https://www.tiktok.com/@alice/video/1\","
            + "\"https://x/c1.jpg\"],[\"https://www.tiktok.com/@alice/video/2\",\"https://x/c2.jpg\"]]}";

    /** No server is needed. */
    @BeforeClass
    public static void noServer() throws Exception {
        // The socket is closed when the try block ends, before any test runs, so the port it
        // reserved has no listener.
        try (ServerSocket closed = new ServerSocket(0)) {
            RepositoryNewNew.setBaseUrl("http://127.0.0.1:" + closed.getLocalPort() + "/");
        }
    }

    @After
    public void closeScreens() {
        // Closes the screens opened through MainActivityTest so they do not carry over into the
        // next test.
        MainActivityTest.closeAll();
    }

    @AfterClass
    public static void resetServer() {
        RepositoryNewNew.setBaseUrl(null);
    }

    /** The settings' page scripts (userData); under Robolectric the WebView runs none. */
    @Before
    public void pageScripts() {
        // userData is a static field, so it is set again before each test; the JSON is Base64
        // encoded without line breaks.
        MyApplication.userData = Base64.encodeToString(
                "{\"userInfo\":\"readProfile()\"}".getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers the page load and the profile script of the page read in progress. */
    private static void playProfilePage(TikTokAppNew app, String scriptResult) {
        // The first idle lets the queued page load reach the WebView; the second lets the UI
        // updates posted by the callback run.
        idle();
        WebView web = app.webView;
        ShadowWebView page = shadowOf(web);
        page.getWebViewClient().onPageFinished(web, page.getLastLoadedUrl());
        page.getLastEvaluatedJavascriptCallback().onReceiveValue(scriptResult);
        idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void loginByNameFillsHeaderSurvivesRestartAndLogsOut() {
        MainActivity activity = MainActivityTest.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        PostFragmentV6 post = (PostFragmentV6) activity.getSupportFragmentManager().getFragments().get(0);
        EditText name = activity.findViewById(R.id.kj);
        name.setText("@Alice");
        // The editor action with IME_ACTION_DONE submits the name, as the keyboard's done key
        // would.
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        // The loaded URL holds the typed name lowercased, with its @ kept.
        assertEquals("https://www.tiktok.com/@alice", shadowOf(post.tikTokApp.webView).getLastLoadedUrl());
        playProfilePage(post.tikTokApp, PROFILE);

        assertEquals("@alice", text(activity, R.id.a_7));
        // followerCount 12 and likeCount 45 from PROFILE fill a9q and a_0.
        assertEquals("12", text(activity, R.id.a9q));
        assertEquals("45", text(activity, R.id.a_0));
        assertEquals("3", text(activity, R.id.aa3)); // PostFragmentV6's third counter: following
        // PROFILE lists two video pairs of page URL and cover, so two Media entries are stored.
        assertEquals(2, SpUtils.getList(activity, "SP_USER_VIDEOS", FeedTask.Media.class).size());
        // A new session built from the application context reads only persisted state, which shows
        // that the login survives a restart.
        TikTokSessionNew restarted = new TikTokSessionNew(RuntimeEnvironment.getApplication());
        assertEquals("alice", restarted.getUserInfo().getUser().getUniqueId());

        post.showAccountSheet();
        idle();
        // The sn button in the account sheet logs out, which hides the header name and ends the
        // session.
        ShadowDialog.getLatestDialog().findViewById(R.id.sn).performClick();
        idle();
        assertEquals(View.GONE, activity.findViewById(R.id.a_7).getVisibility());
        assertFalse(new TikTokSessionNew(RuntimeEnvironment.getApplication()).isLogin());
    }

    @Test
    public void pageWithoutAProfileIsNoThisUser() {
        Context context = RuntimeEnvironment.getApplication();
        // The answers cover a literal null, an empty string, JSON with only an image, and
        // malformed JSON.
        for (String answer : new String[] {"null", "", "{\"img\":\"https://x/a.jpg\"}", "{not json"}) {
            TikTokAppNew app = new TikTokAppNew(context);
            // A one-element array lets the anonymous callback write back its result.
            String[] result = new String[1];
            app.loginNewV4(context, "ghost", new TikTokAppNew.OnLoginCallV3() {
                @Override
                public void onFail(String reason) {
                    result[0] = reason;
                }

                @Override
                public void onSuccess() {
                    result[0] = "success";
                }
            }, false);
            playProfilePage(app, answer);
            // The answer is the assertion message, so a failure names the case that broke.
            assertEquals(answer, "no_this_user", result[0]);
        }
        // None of the failed answers may leave a stored login.
        assertFalse(new TikTokSessionNew(context).isLogin());
    }
}
