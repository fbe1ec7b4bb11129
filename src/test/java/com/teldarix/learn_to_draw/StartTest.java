/*
 * Robolectric tests of app start-up and the home screen. Each test goes through startApp, then
 * checks the static state it leaves in AppData and AppConfig and how the home screen's no-ad
 * button, animation and back press behave. Preferences written before startApp, such as noAD or a
 * legacy unlock key, show how stored values feed that state.
 */
package com.teldarix.learn_to_draw;

import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.teldarix.learn_to_draw.activity.MainActivity;
import com.teldarix.learn_to_draw.activity.SplashActivity;
import com.teldarix.learn_to_draw.utils.PrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Locale;

import android.app.AlertDialog;
import android.content.DialogInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTest {

    @Test
    public void splashLoadsTheGroupsAndOpensHome() throws Exception {
        MainActivity home = startApp();
        assertEquals(5, AppData.groups.size());
        assertEquals("unlock_forest_story", AppData.groups.get(0).getSku());
        assertTrue(AppData.groups.get(0).getSvgs().get(0).isFree());
        assertFalse(AppData.groups.get(0).getSvgs().get(2).isFree());
        // Without the noAD preference the button is VISIBLE; the persisted-noAD test expects
        // INVISIBLE instead.
        assertEquals(View.VISIBLE, home.findViewById(R.id.no_ad).getVisibility());
    }

    @Test
    public void languagePicksTheNames() throws Exception {
        Locale old = Locale.getDefault();
        try {
            // Each row gives language, country, expected english and expected traditionalChinese.
            // Only en_US counts as English, zh_CN takes simplified names, and both zh_TW and zh_HK
            // take traditional ones.
            String[][] cases = {{"en", "US", "true", "false"}, {"zh", "CN", "false", "false"},
                    {"zh", "TW", "false", "true"}, {"zh", "HK", "false", "true"}};
            for (String[] c : cases) {
                Locale.setDefault(new Locale(c[0], c[1]));
                startApp();
                assertEquals(c[0] + c[1], Boolean.parseBoolean(c[2]), AppData.english);
                assertEquals(c[0] + c[1], Boolean.parseBoolean(c[3]), AppData.traditionalChinese);
            }
        } finally {
            // The default locale is process-wide, so it is restored even when an assertion fails.
            Locale.setDefault(old);
        }
    }

    @Test
    public void legacyUnlockKeysClearNoLegacyUnlock() throws Exception {
        startApp();
        assertTrue(AppConfig.noLegacyUnlock);
        PrefsHelper.putBoolean(RuntimeEnvironment.getApplication(), "unlock_crazy_animal", true);
        // The stored legacy key alone leaves noLegacyUnlock true at contentVersion 13; only at 14
        // does it turn false, so the outcome depends on the version as well as the key.
        AppConfig.contentVersion = 13;
        startApp();
        assertTrue(AppConfig.noLegacyUnlock);
        AppConfig.contentVersion = 14;
        startApp();
        assertFalse(AppConfig.noLegacyUnlock);
    }

    @Test
    public void persistedNoAdComesBackAndHidesTheButton() throws Exception {
        PrefsHelper.putBoolean(RuntimeEnvironment.getApplication(), "noAD", true);
        MainActivity home = startApp();
        assertTrue(AppConfig.noAd);
        assertEquals(View.INVISIBLE, home.findViewById(R.id.no_ad).getVisibility());
    }

    @Test
    public void homeAnimationRunsBetweenStartAndStop() throws Exception {
        MainActivity home = startApp();
        // The animator field is private and read by reflection. It is set while the activity runs
        // and null after callActivityOnStop, so stopping the activity releases the animation.
        Field animator = com.teldarix.baselibrary.HomeAnimatorView.class.getDeclaredField("animator");
        animator.setAccessible(true);
        View view = home.findViewById(R.id.home_animator_view);
        assertNotNull(animator.get(view));
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnStop(home);
        assertNull(animator.get(view));
    }

    @Test
    public void backPressWithoutAdsToastsFirst() throws Exception {
        // With noAD stored, back shows the exit_confirm toast and does not finish on the first
        // press.
        PrefsHelper.putBoolean(RuntimeEnvironment.getApplication(), "noAD", true);
        MainActivity home = startApp();
        home.onBackPressed();
        assertEquals(home.getString(R.string.exit_confirm), ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
    }

    @Test
    public void backPressWithAdsAsksTheAdSdk() throws Exception {
        // Without noAD, back goes to SDKAgent.showExit. Its negative button, Stay, calls onNo, and
        // the activity must stay open with no toast shown.
        MainActivity home = startApp();
        home.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(home.isFinishing());
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
