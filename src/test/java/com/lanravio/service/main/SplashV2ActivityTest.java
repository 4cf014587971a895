/*
 * Tests where SplashV2Activity hands over and what it stores. It runs against a fresh local
 * BackendServer for each test, a closed port, or a server that answers without data. handOver
 * builds the splash, moves the main looper's clock past the splash's fetch timer, and then waits
 * in real time for the activity it starts. Settings reach MainActivity as the "appSettings" extra,
 * and scripts are stored through SpUtils under keys read back here.
 */
package com.lanravio.service.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.lanravio.common.utils.SpUtils;
import com.lanravio.service.StartTestSupport;
import com.lanravio.service.data.RepositoryNewNew;
import com.lanravio.service.review.ReviewLoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class SplashV2ActivityTest {

    /**
     * The application context that SpUtils reads and writes.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private BackendServer backend;

    @Before
    public void startBackend() throws Exception {
        backend = new BackendServer(0).start();
        RepositoryNewNew.setBaseUrl("http://127.0.0.1:" + backend.getPort() + "/");
    }

    @After
    public void stopBackend() {
        RepositoryNewNew.setBaseUrl(null);
        backend.stop();
    }

    /** Starts the splash, lets its 3 s fetch timer run out and waits for the screen it starts next. */
    private Intent handOver() {
        SplashV2Activity splash = Robolectric.buildActivity(SplashV2Activity.class).setup().get();
        // 3100 ms of looper clock passes the 3 s timer with 100 ms to spare.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        // peek leaves the intent queued, so the get below can still take it.
        StartTestSupport.idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void fetchesSettingsAndScriptThenOpensMain() {
        Intent next = handOver();

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertNotNull(next.getSerializableExtra("appSettings"));
        for (String key : new String[]{"getPageAndProfiles", "getUserInfo", "getPagePost"}) {
            // Each stored script must begin with "javascript:"; a missing key reads as "" and
            // fails. The key serves as the assertion message.
            assertTrue(key, SpUtils.getString(context, key, "").startsWith("javascript:"));
        }
    }

    @Test
    public void notOnlineOpensReviewLogin() {
        // The server now reports the app as not online.
        backend.setOnline(false);

        Intent next = handOver();

        assertEquals(ReviewLoginActivity.class.getName(), next.getComponent().getClassName());
        // The default is -1, so a missing value cannot be mistaken for the 200 checked here.
        assertEquals(200, SpUtils.get(context, "tagCoin", -1));
    }

    @Test
    public void unchangedScriptIsNotFetchedAgain() {
        // Saving the server's own script URL beforehand makes the script look unchanged.
        SpUtils.put(context, "jsUrl", "http://127.0.0.1:" + backend.getPort() + "/script.js");

        Intent next = handOver();

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Still the default "", so the script was not fetched.
        assertEquals("", SpUtils.getString(context, "getUserInfo", ""));
    }

    @Test
    public void withoutServerRetriesShowsErrorAndMovesOn() throws Exception {
        backend.stop();
        // Port 0 takes a free port, and closing the socket when the block ends leaves nothing
        // listening there, so every request is refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            RepositoryNewNew.setBaseUrl("http://127.0.0.1:" + closed.getLocalPort() + "/");
        }

        Intent next = handOver();

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // the first try and ten retries, each one showing the error
        assertEquals(11, ShadowToast.shownToastCount());
        // All tries failed, so MainActivity starts without settings.
        assertNull(next.getSerializableExtra("appSettings"));
    }

    @Test
    public void answerWithoutSettingsCountsAsFailedAndMovesOn() throws Exception {
        // The backend from startBackend keeps running and is still stopped in stopBackend; only
        // the URL moves.
        HttpServer empty = serveEmptyAnswers();
        RepositoryNewNew.setBaseUrl("http://127.0.0.1:" + empty.getAddress().getPort() + "/");
        try {
            Intent next = handOver();

            assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
            // An answer with code 0 but no data is treated like a failed fetch.
            assertNull(next.getSerializableExtra("appSettings"));
        } finally {
            // Placed in finally so the server stops even when an assertion fails.
            empty.stop(0);
        }
    }

    @Test
    public void backBeforeHandOverStartsNothingLater() throws Exception {
        ActivityController<SplashV2Activity> controller = Robolectric.buildActivity(SplashV2Activity.class).setup();
        // Back is pressed and the screen destroyed before the timer fires.
        controller.get().onBackPressed();
        controller.pause().stop().destroy();

        // 6000 ms of looper clock passes the 3 s timer. The loop below then gives answers from
        // other threads about a second of real time to arrive.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6000));
        for (int wait = 0; wait < 50; wait++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    /** A server that answers every request as a success without data. */
    private static HttpServer serveEmptyAnswers() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // Every path gets status 200, this body and its exact length, and close ends the
            // exchange.
            byte[] bytes = "{\"code\":0}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        return server;
    }
}
