/*
 * Robolectric tests of purchases and ads: buying the remove-ads item, unlocking a locked group,
 * and buying vip. They also cover the interval between interstitials, and the self-promotion ads
 * that fill painting list cells along with their loader. IabHelper.setPaid marks a product as paid
 * before the buy dialog is tapped. Results are read from the dialog view inside the activity, from
 * static AppConfig flags and from preferences. Ad calls are counted from log lines under the
 * SDKAgent tag, and self ads are fed through SDKAgent.setSelfNativeAdData and reset after each
 * test.
 */
package com.teldarix.learn_to_draw;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ew.sdk.SDKAgent;
import com.ew.sdk.data.SelfAdData;
import com.ew.sdk.self.NativeAdData;
import com.teldarix.learn_to_draw.activity.GroupsActivity;
import com.teldarix.learn_to_draw.activity.MainActivity;
import com.teldarix.learn_to_draw.activity.PaintingActivity;
import com.teldarix.learn_to_draw.activity.PaintingListActivity;
import com.teldarix.learn_to_draw.helpers.IconAdHelper;
import com.teldarix.learn_to_draw.utils.PrefsHelper;
import com.teldarix.learn_to_draw.utils.billing.IabHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PurchaseAdsTest extends AppTest {

    @After
    public void noSelfAds() {
        // Self ad data is set through a static call, so an empty list after each test keeps one
        // test's ads out of the next.
        SDKAgent.setSelfNativeAdData(new ArrayList<NativeAdData>());
    }

    /**
     * Counts log lines under the SDKAgent tag whose message starts with the call name; two lines
     * starting with showInterstitial give 2.
     */
    static int logged(String call) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SDKAgent")) {
            count += item.msg.startsWith(call) ? 1 : 0;
        }
        return count;
    }

    /** Taps a button of the purchase dialog on top. */
    static void buy(int button) {
        // The purchase dialog must be showing before its button is tapped. 100 ms are then idled
        // before the caller reads the result.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(button).performClick();
        idle(100);
    }

    static String dialogTitle(android.app.Activity activity) {
        // The result is a view inside the activity's layout, not a Dialog. null means no such view
        // is present.
        View dialog = activity.findViewById(R.id.custom_ad_dialog_view);
        return dialog == null ? null : ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString();
    }

    @Test
    public void noAdsUnpaidFailsAndAdsStay() throws Exception {
        MainActivity home = startApp();
        // Without setPaid the purchase fails: the title reads buy_fail, the flag stays false and
        // the button stays visible.
        click(home, R.id.no_ad);
        buy(R.id.buy_item);
        assertEquals(home.getString(R.string.buy_fail), dialogTitle(home));
        assertFalse(AppConfig.noAd);
        assertEquals(View.VISIBLE, home.findViewById(R.id.no_ad).getVisibility());
    }

    @Test
    public void paidNoAdsHidesAdsAndStaysAfterARestart() throws Exception {
        IabHelper.setPaid("remove_ads");
        MainActivity home = startApp();
        click(home, R.id.no_ad);
        buy(R.id.buy_item);
        assertTrue(AppConfig.noAd);
        assertEquals(View.INVISIBLE, home.findViewById(R.id.no_ad).getVisibility());
        // The banner is hidden exactly once.
        assertEquals(1, logged("hideBanner"));

        // With the static flag cleared, a restart sets it again and keeps the button hidden.
        AppConfig.noAd = false;
        home = startApp();
        assertTrue(AppConfig.noAd);
        assertEquals(View.INVISIBLE, home.findViewById(R.id.no_ad).getVisibility());

        // buying it again answers already owned, which counts as bought
        click(home, R.id.no_ad);
        buy(R.id.buy_item);
        // The second buy shows already_owned as its title.
        assertEquals(home.getString(R.string.already_owned), dialogTitle(home));

        // the store's inventory brings it back without the stored flag
        PrefsHelper.putBoolean(home, "noAD", false);
        AppConfig.noAd = false;
        home = startApp();
        assertTrue(AppConfig.noAd);
        assertEquals(View.INVISIBLE, home.findViewById(R.id.no_ad).getVisibility());
    }

    @Test
    public void lockedPaintingOpensOnlyOncePaid() throws Exception {
        PrefsHelper.putBoolean(RuntimeEnvironment.getApplication(), "unlock_poke_world", true);
        // Group 0, position 3 is the third painting, the one with the vip badge. Unpaid, the buy
        // fails, the badge stays, and getNextStartedActivity gives null because nothing was
        // started.
        PaintingListActivity list = ListTest.openList(R.id.learn, 0);
        ListTest.tapCell(list, 3);
        buy(R.id.buy_item);
        assertEquals(list.getString(R.string.buy_fail), dialogTitle(list));
        assertEquals(View.VISIBLE, ListTest.itemAt(ListTest.cells(list), 3).findViewById(R.id.vip).getVisibility());
        assertEquals(null, shadowOf(list).getNextStartedActivity());

        // Once the group's unlock is paid, buying stores unlock_forest_story, hides the badge, and
        // the next tap starts PaintingActivity.
        IabHelper.setPaid("unlock_forest_story");
        ListTest.tapCell(list, 3);
        buy(R.id.buy_item);
        assertTrue(PrefsHelper.getBoolean(list, "unlock_forest_story", false));
        assertEquals(View.INVISIBLE, ListTest.itemAt(ListTest.cells(list), 3).findViewById(R.id.vip).getVisibility());
        ListTest.tapCell(list, 3);
        assertEquals(PaintingActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void vipOpensEveryPainting() throws Exception {
        PrefsHelper.putBoolean(RuntimeEnvironment.getApplication(), "unlock_poke_world", true);
        // With vip paid, buy_vip sets isVip, and the locked painting at position 4 of group 4
        // opens.
        IabHelper.setPaid("vip");
        PaintingListActivity list = ListTest.openList(R.id.color, 4);
        ListTest.tapCell(list, 4);
        buy(R.id.buy_vip);
        assertTrue(AppConfig.isVip);
        assertEquals(View.INVISIBLE, ListTest.itemAt(ListTest.cells(list), 4).findViewById(R.id.vip).getVisibility());
        ListTest.tapCell(list, 4);
        assertEquals("svg/animal/snake.svg", shadowOf(list).getNextStartedActivity().getStringExtra("resId"));
    }

    @Test
    public void interstitialsAtMostEveryThirtySecondsAndNoneWithoutAds() throws Exception {
        // 20 s after the last interstitial none is shown; 31 s after, one is. A third screen right
        // after still leaves the count at one.
        AppConfig.lastInterstitialTime = System.currentTimeMillis() - 20000;
        Robolectric.buildActivity(GroupsActivity.class).setup();
        assertEquals(0, logged("showInterstitial"));
        AppConfig.lastInterstitialTime = System.currentTimeMillis() - 31000;
        Robolectric.buildActivity(GroupsActivity.class).setup();
        assertEquals(1, logged("showInterstitial"));
        Robolectric.buildActivity(GroupsActivity.class).setup();
        assertEquals(1, logged("showInterstitial"));

        // With noAd set, even a last time of 0 shows no interstitial, and WorksActivity's ad view
        // is GONE.
        AppConfig.noAd = true;
        AppConfig.lastInterstitialTime = 0;
        Robolectric.buildActivity(GroupsActivity.class).setup();
        assertEquals(1, logged("showInterstitial"));
        View adv = Robolectric.buildActivity(com.teldarix.learn_to_draw.activity.WorksActivity.class).setup().get()
                .findViewById(R.id.adv);
        assertEquals(View.GONE, adv.getVisibility());
    }

    static NativeAdData selfAd(String pkg, int weight) {
        SelfAdData data = new SelfAdData();
        data.pkgname = pkg;
        data.weight = weight;
        return new NativeAdData(data, "http://localhost:9/" + pkg + ".png");
    }

    @Test
    public void selfAdsFillCellsOfThePaintingList() throws Exception {
        // The package is known to the shadow package manager, so its ad is left out although it is
        // the heaviest at 5. That leaves 2 of the 3 ads displayed.
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.installed";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
        List<NativeAdData> ads = new ArrayList<>();
        ads.add(selfAd("com.example.one", 1));
        ads.add(selfAd("com.example.installed", 5));
        ads.add(selfAd("com.example.two", 3));
        SDKAgent.setSelfNativeAdData(ads);

        MainActivity home = startApp();
        // Ads load asynchronously, so the test waits until the helper reachable through
        // MainActivity.iconAdHelper displays 2 before opening the list.
        waitFor("the self ads", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return MainActivity.iconAdHelper.getDisplayCount() == 2;
            }
        });
        click(home, R.id.learn);
        GroupsActivity groups = next(home, GroupsActivity.class);
        ListTest.itemAt((RecyclerView) groups.findViewById(R.id.recyclerView), 0).performClick();
        PaintingListActivity list = next(groups, PaintingListActivity.class);

        Field field = PaintingListActivity.class.getDeclaredField("adSlots");
        field.setAccessible(true);
        boolean[] adSlots = (boolean[]) field.get(list);
        // 4 painting slots plus the 2 displayed ads. Slot 0 is a painting here.
        assertEquals(4 + 2, adSlots.length);
        assertFalse(adSlots[0]);
        int firstAd = -1, lastPainting = -1, adCells = 0;
        // One pass finds the number of ad slots, the first ad slot and the last painting slot. A
        // cell's adapter position is its slot + 1.
        for (int i = 0; i < adSlots.length; i++) {
            adCells += adSlots[i] ? 1 : 0;
            firstAd = adSlots[i] && firstAd < 0 ? i : firstAd;
            lastPainting = adSlots[i] ? lastPainting : i;
        }
        assertEquals(2, adCells);

        // the last painting cell, after whatever ads stand before it, opens the last painting
        ListTest.tapCell(list, lastPainting + 1);
        assertEquals("svg/forest/flower.svg", shadowOf(list).getNextStartedActivity().getStringExtra("resId"));

        // the heavier ad comes first; a tap opens its store page and records it
        ListTest.tapCell(list, firstAd + 1);
        Intent store = shadowOf(list).getNextStartedActivity();
        // The tap starts a store intent for the weight-3 ad and stores its package as clickedApp.
        assertEquals("market://details?id=com.example.two", store.getDataString());
        assertEquals("com.example.two", PrefsHelper.getString(list, "clickedApp", null));
    }

    @Test
    public void aLoadWhileOneRunsStartsNoSecondAndAnEmptyOneIsTriedAgain() throws Exception {
        // Collections.synchronizedList locks on the list itself, which is the object the
        // synchronized block below holds.
        List<NativeAdData> ads = Collections.synchronizedList(new ArrayList<NativeAdData>());
        SDKAgent.setSelfNativeAdData(ads);
        final IconAdHelper helper = new IconAdHelper(RuntimeEnvironment.getApplication());
        // initHandler runs before any load so the helper has its UI handler.
        helper.initHandler();
        // while the list is held, a load thread waits on it
        synchronized (ads) {
            // Two loads are made in a row while the first is blocked. After 300 ms, threads with
            // any IconAdHelper frame are counted, inner classes included through the name prefix,
            // and there must be exactly one.
            helper.loadAds();
            helper.loadAds();
            sleep(300);
            int loaders = 0;
            for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
                for (StackTraceElement frame : stack) {
                    if (frame.getClassName().startsWith(IconAdHelper.class.getName())) {
                        loaders++;
                        break;
                    }
                }
            }
            assertEquals(1, loaders);
        }
        // uiHandler is private and read by reflection. The wait ends once a message with what 1 is
        // queued on it after the empty load.
        Field field = IconAdHelper.class.getDeclaredField("uiHandler");
        field.setAccessible(true);
        final Handler handler = (Handler) field.get(helper);
        waitFor("the retry", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return handler.hasMessages(1);
            }
        });
        // An ad is added after the lock is released. Each poll idles 1 s so the queued message
        // runs, until one ad is displayed.
        ads.add(selfAd("com.example.one", 1));
        waitFor("the ad of the retry", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                idle(1000);
                return helper.getDisplayCount() == 1;
            }
        });
    }
}
