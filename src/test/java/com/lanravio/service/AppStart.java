/*
 * Boots the app under Robolectric and records where startup lands. Before any test runs,
 * startBackend points RepositoryNewNew either at a local BackendServer or at a port with no
 * listener, and stopBackend clears that afterwards. start() opens the launcher activity and
 * follows each activity it starts for up to five hops while advancing the main looper. It then
 * prints the last screen's visible texts and any toast, and draws that screen into a PNG, over the
 * screen beneath when it is a floating window.
 */
package com.lanravio.service;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanravio.service.data.RepositoryNewNew;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.time.Duration;

import backend.BackendServer;

/**
 * The start (README): runs the app in its host. Starts the backend stand-in (unless -Dstart.backend=off), boots
 * MyApplication and the launcher activity through its MAIN/LAUNCHER intent, lets the splash hand over, then prints
 * the activity on screen with its visible texts and writes a PNG screenshot (-Dstart.png, default
 * target/start.png). -Dbackend.online=false and -Dbackend.appType=... are read by the stand-in. Asserts nothing;
 * it is no test (surefire only runs it when named with -Dtest=AppStart).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class AppStart {

    /**
     * Stays null when start.backend is off, so stopBackend has nothing to stop.
     */
    private static BackendServer backend;

    /** Runs before the application is created, so MyApplication's own settings fetch reaches the stand-in too. */
    @BeforeClass
    public static void startBackend() throws Exception {
        if ("off".equals(System.getProperty("start.backend"))) {
            // A ServerSocket on port 0 gets a free port and is closed at once, so the app's
            // requests go to an address nothing in this run listens on.
            try (ServerSocket closed = new ServerSocket(0)) {
                RepositoryNewNew.setBaseUrl("http://127.0.0.1:" + closed.getLocalPort() + "/");
            }
            System.out.println("start: no backend stand-in");
            return;
        }
        backend = new BackendServer(0).start();
        // The URL uses the port the server reports, not the 0 passed to its constructor.
        RepositoryNewNew.setBaseUrl("http://127.0.0.1:" + backend.getPort() + "/");
        System.out.println("start: backend stand-in on port " + backend.getPort());
    }

    @AfterClass
    public static void stopBackend() {
        RepositoryNewNew.setBaseUrl(null);
        if (backend != null) {
            backend.stop();
        }
    }

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        System.out.println("start: application " + app.getClass().getName());
        // setPackage limits the lookup to this app's own launcher; setClassName then makes the
        // intent name that activity, so open() can load the class.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().resolveActivity(launch, 0);
        launch.setClassName(app, launcher.activityInfo.name);

        Activity screen = open(launch);
        Activity below = null;
        // follow the screens each one opens (the splash hands over after its timers and the server's answers)
        for (int hop = 0; hop < 5; hop++) {
            // A null result ends the chain: nothing was started in time, or the screen finished
            // without starting anything.
            Intent next = waitForNext(screen);
            if (next == null) {
                break;
            }
            System.out.println("start: " + screen.getClass().getSimpleName() + " opens " + next.getComponent().getShortClassName());
            // below keeps the latest screen still alive, so a finished splash is skipped: if the
            // splash opens a main screen that opens a dialog activity, below ends as the main
            // screen.
            below = screen.isFinishing() ? below : screen;
            screen = open(next);
        }
        settle();
        System.out.println("start: on screen " + screen.getClass().getName());
        printTexts(screen.getWindow().getDecorView());
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
        // Only a floating window with a live screen beneath is drawn as a dialog.
        boolean dialog = screen.getWindow().isFloating() && below != null;
        if (dialog) {
            System.out.println("start: under it " + below.getClass().getName());
            printTexts(below.getWindow().getDecorView());
        }
        screenshot(dialog ? below : null, screen);
    }

    private static Activity open(Intent intent) throws ClassNotFoundException {
        // asSubclass fails with ClassCastException for a component that is not an Activity;
        // setup() takes the activity through create, start, resume and visible.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Moves the clock on in 100 ms steps (with real pauses for the server's answers), at most 30 s of each. */
    private static Intent waitForNext(Activity activity) throws InterruptedException {
        long end = System.currentTimeMillis() + 30_000;
        // Each step moves the looper clock 100 ms, and the short real sleep gives answers from
        // other threads time to arrive before the next step.
        for (int step = 0; step < 300 && System.currentTimeMillis() < end; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            // A finishing screen gets eleven steps before it is given up on, so one that calls
            // finish() before starting its successor still hands over.
            if (activity.isFinishing() && step > 10) {
                return null;
            }
            Thread.sleep(20);
        }
        return null;
    }

    private static void settle() throws InterruptedException {
        // Twenty rounds give 2 s of looper time with 20 ms real pauses, so work the last screen
        // posted or fetched shows before its texts are read.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    private static void printTexts(View view) {
        // isShown is false when the view or any ancestor is hidden, so whole hidden subtrees are
        // skipped.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            if (text != null && text.length() > 0) {
                System.out.println("  text: " + text);
            } else if (hint != null && hint.length() > 0) {
                System.out.println("  hint: " + hint);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }

    /** Draws the screen (a dialog window centred over the screen below it, dimmed) into a PNG file. */
    private static void screenshot(Activity below, Activity screen) throws Exception {
        // The bitmap matches the display: 540 pixels wide for the 360dp width at hdpi.
        int width = screen.getResources().getDisplayMetrics().widthPixels;
        int height = screen.getResources().getDisplayMetrics().heightPixels;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        View decor = screen.getWindow().getDecorView();
        if (below == null) {
            draw(decor, canvas, View.MeasureSpec.EXACTLY, width, height);
        } else {
            draw(below.getWindow().getDecorView(), canvas, View.MeasureSpec.EXACTLY, width, height);
            canvas.drawColor(0x99000000);
            // At-most specs let the dialog keep its own size, which is then centred: a
            // 400-pixel-wide dialog on 540 pixels starts 70 pixels in.
            decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
            canvas.translate((width - decor.getMeasuredWidth()) / 2f, (height - decor.getMeasuredHeight()) / 2f);
            draw(decor, canvas, View.MeasureSpec.AT_MOST, width, height);
        }
        File file = new File(System.getProperty("start.png", "target/start.png"));
        // getAbsoluteFile gives the relative default path a parent directory, which mkdirs
        // creates.
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("start: screenshot " + file.getAbsolutePath());
    }

    private static void draw(View view, Canvas canvas, int mode, int width, int height) {
        // Measures with the given mode, lays out at the origin and draws, so the picture does not
        // depend on any earlier layout pass.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, mode), View.MeasureSpec.makeMeasureSpec(height, mode));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.draw(canvas);
    }
}
