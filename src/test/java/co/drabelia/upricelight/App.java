package co.drabelia.upricelight;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import co.drabelia.upricelight.activities.SplashActivity;
import co.drabelia.upricelight.stubs.RatesServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.time.Duration;

/**
 * Runs the app as its user does: from the launcher activity, against the rates stand-in, with the
 * downloads held until runDownloads() so that a test sees each one. Tests extend it for the
 * stand-in.
 */
public class App {
    public static RatesServer server;
    public static PausedExecutorService downloads;

    @Before
    public void startStandIn() throws IOException {
        start();
    }

    @After
    public void stopStandIn() {
        stop();
    }

    public static void start() throws IOException {
        server = new RatesServer(0, "stubs/rates.txt", "EUR");
        // This must be set before the app's first request, because JsonGetter routes every URL to
        // this host.
        System.setProperty("upricelight.host", server.host());
        downloads = new PausedExecutorService();
        // From here on, AsyncTasks wait in this queue until runDownloads().
        ShadowPausedAsyncTask.overrideExecutor(downloads);
    }

    public static SharedPreferences values() {
        // Mode 0 is MODE_PRIVATE. The file name must match the one the app writes to.
        return RuntimeEnvironment.getApplication().getSharedPreferences("co.drabelia.upricelightValues", 0);
    }

    /** Lets the main thread run for the given time. */
    public static void settle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the waiting downloads and what they post back. */
    public static void runDownloads() {
        downloads.runAll();
        // The 100 ms lets onPostExecute and anything it posts run on the main looper.
        settle(100);
    }

    /** Starts SplashActivity as the launcher does; returns it after its check and any download. */
    public static SplashActivity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), SplashActivity.class.getName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        // The 150 ms lets the splash finish its check before any download is released.
        settle(150);
        runDownloads();
        return splash;
    }

    /** Opens the activity that the given one started last, as the system would. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        return open(from, type).get();
    }

    public static <T extends Activity> ActivityController<T> open(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // getNextStartedActivity also removes the intent, so a second call sees the activity
        // started after it.
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("did not open " + type.getSimpleName() + ": " + intent);
        }
        ActivityController<T> activity = Robolectric.buildActivity(type, intent).setup();
        settle(300);
        return activity;
    }

    /** A finger put on the view at (x, y), moved by (dx, dy) pixels, then lifted. */
    public static void drag(View view, float x, float y, float dx, float dy) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves, each a tenth of the way and 10 ms apart: a dy of 600 moves 60 px per step.
        for (int step = 1; step <= 10; step++) {
            settle(10);
            view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x + dx * step / 10, y + dy * step / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        // One second for any animation the lift starts.
        settle(1000);
    }

    public static void stop() {
        server.stop();
        // Cleared so that later tests without this base use the URLs as written.
        System.clearProperty("upricelight.host");
    }
}
