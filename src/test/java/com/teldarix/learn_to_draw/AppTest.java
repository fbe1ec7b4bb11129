/*
 * Base of the Robolectric tests. Before each test it sets AppConfig's static flags and the static
 * purchase sets of IabHelper to known values, so nothing an earlier test set carries over. Its
 * helpers drive the emulated main looper: idle advances its clock in 50 ms slices, waitFor polls a
 * condition against real time, next catches the activity a screen started and builds it; click,
 * screenshot and filesDir act on the running app.
 */
package com.teldarix.learn_to_draw;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.teldarix.learn_to_draw.activity.MainActivity;
import com.teldarix.learn_to_draw.activity.SplashActivity;
import com.teldarix.learn_to_draw.utils.billing.IabHelper;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Set;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Helpers of the tests: the app's start, following the screens it opens, waiting on its threads.
 */
public abstract class AppTest {

    @Before
    public void resetApp() throws Exception {
        AppConfig.noAd = false;
        AppConfig.isVip = false;
        AppConfig.lastInterstitialTime = 0;
        AppConfig.needEvaluateDialog = false;
        AppConfig.contentVersion = 14;
        // Reflection reaches the private static fields paid and owned; each is read as a Set and
        // emptied.
        for (String name : new String[]{"paid", "owned"}) {
            Field field = IabHelper.class.getDeclaredField(name);
            field.setAccessible(true);
            ((Set<?>) field.get(null)).clear();
        }
    }

    /** Runs the main looper for ms of its clock, letting the app's own threads work meanwhile. */
    public static void idle(long ms) {
        // Each slice advances the looper clock 50 ms, then sleeps 2 ms of real time so other
        // threads can post; ms 120 runs slices at t 0, 50 and 100, 150 ms of looper time.
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            sleep(2);
        }
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Idles until the condition holds, for 10 s of real time at most. */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            // The deadline is checked only while the condition is false, so one that already holds
            // returns without idling.
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            sleep(5);
        }
    }

    /** The screen that activity opened, created and shown as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(final Activity from, Class<T> cls) throws Exception {
        // A one-element array lets the anonymous Callable hand back the intent it found.
        final Intent[] intent = new Intent[1];
        waitFor("a started activity", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getNextStartedActivity removes the intent it returns, so each started intent is
                // seen once.
                intent[0] = shadowOf(from).getNextStartedActivity();
                return intent[0] != null;
            }
        });
        // Fails when the first started activity is not of cls.
        assertEquals(cls.getName(), intent[0].getComponent().getClassName());
        T activity = Robolectric.buildActivity(cls, intent[0]).setup().get();
        // Lets the new screen run its posted startup work for 200 ms of looper time before it is
        // returned.
        idle(200);
        return activity;
    }

    /** Starts the app from its launcher activity and follows it to the home screen. */
    public static MainActivity startApp() throws Exception {
        // Drops intents left by earlier starts, so next sees the splash's own.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        return next(splash, MainActivity.class);
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        // performClick is true only when a click listener ran, so a view without one fails here.
        assertTrue(view.performClick());
        idle(100);
    }

    /** Writes what the activity shows to target/screens/name.png. */
    public static void screenshot(Activity activity, String name) throws Exception {
        View view = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // Relative to the working directory the tests run in; an existing file of that name is
        // overwritten.
        FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"));
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    public static File filesDir() {
        return RuntimeEnvironment.getApplication().getFilesDir();
    }
}
