/*
 * Robolectric tests of the path from the home screen through the groups list to a painting list,
 * and of that list's behaviour. They cover thumbnails and badges, the intent a tapped cell sends,
 * and the resume dialog for saved work. They also cover the column count kept across restarts,
 * names that follow the language flags, the pending rate dialog, and the mapping of adapter
 * positions past ad slots. The static helpers openList, itemAt, cells and tapCell also drive these
 * screens for PaintingFlow and PurchaseAdsTest.
 */
package com.teldarix.learn_to_draw;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldarix.learn_to_draw.activity.GroupsActivity;
import com.teldarix.learn_to_draw.activity.MainActivity;
import com.teldarix.learn_to_draw.activity.PaintingActivity;
import com.teldarix.learn_to_draw.activity.PaintingListActivity;
import com.teldarix.learn_to_draw.dialog.resume.ResumeDialog;
import com.teldarix.learn_to_draw.utils.FileUtils;
import com.teldarix.learn_to_draw.utils.PrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ListTest extends AppTest {

    /** Home, Learn (or Color), then the group at pos. */
    static PaintingListActivity openList(int button, int pos) throws Exception {
        MainActivity home = startApp();
        click(home, button);
        GroupsActivity groups = next(home, GroupsActivity.class);
        RecyclerView rows = (RecyclerView) groups.findViewById(R.id.recyclerView);
        // A group row is opened with performClick on the row view itself. Painting cells need
        // tapCell instead.
        itemAt(rows, pos).performClick();
        return next(groups, PaintingListActivity.class);
    }

    /** The item view at adapter position, scrolled into view. */
    static View itemAt(RecyclerView recyclerView, int position) {
        // A view exists only once the layout manager has laid it out, and findViewByPosition
        // returns null otherwise. So the list is scrolled there and given 50 ms before the lookup.
        recyclerView.scrollToPosition(position);
        idle(50);
        return recyclerView.getLayoutManager().findViewByPosition(position);
    }

    static RecyclerView cells(PaintingListActivity list) {
        return (RecyclerView) list.findViewById(R.id.recyclerView);
    }

    /** Taps the cell at adapter position, as the list's touch listener sees it. */
    static void tapCell(PaintingListActivity list, int position) {
        RecyclerView recyclerView = cells(list);
        View cell = itemAt(recyclerView, position);
        // The cell's centre in the RecyclerView's coordinates, since getLeft and getTop are
        // relative to the parent.
        float x = cell.getLeft() + cell.getWidth() / 2f, y = cell.getTop() + cell.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // The events go to the RecyclerView, not the cell, so a touch listener on the list sees
        // them. performClick on the cell would reach only the cell's click listener. Down and up
        // are 50 ms apart at the same point.
        recyclerView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        recyclerView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(100);
    }

    @Test
    public void groupsListOpensAPaintingListWithThumbnailsAndBadges() throws Exception {
        // The preference is stored before the app starts, so the screens read it from the start.
        PrefsHelper.putBoolean(RuntimeEnvironment.getApplication(), "unlock_poke_world", true);
        MainActivity home = startApp();
        click(home, R.id.learn);
        final GroupsActivity groups = next(home, GroupsActivity.class);
        final RecyclerView rows = (RecyclerView) groups.findViewById(R.id.recyclerView);
        assertEquals(6, rows.getAdapter().getItemCount());
        assertEquals("LEARN", ((TextView) groups.findViewById(R.id.title_text)).getText().toString());
        assertEquals("FOREST STORY", ((TextView) rows.getChildAt(0).findViewById(R.id.name)).getText().toString());
        // The group logo arrives asynchronously, so the test polls until the first row's image has
        // a drawable.
        waitFor("the group logo", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ImageView) rows.getChildAt(0).findViewById(R.id.bg_img)).getDrawable() != null;
            }
        });
        screenshot(groups, "groups");
        rows.getChildAt(0).performClick();
        final PaintingListActivity list = next(groups, PaintingListActivity.class);

        final RecyclerView recyclerView = cells(list);
        assertEquals(4 + 3, recyclerView.getAdapter().getItemCount());
        waitFor("the thumbnails", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Position 1 is the first painting cell, so its thumbnail is the one waited for.
                View cell = recyclerView.getLayoutManager().findViewByPosition(1);
                return ((ImageView) cell.findViewById(R.id.img)).getDrawable() != null;
            }
        });
        screenshot(list, "painting_list");
        // Badge visibility of paintings 0 to 2, read at adapter positions 1 to 3. Only the third
        // shows its vip badge.
        int[] badges = {View.INVISIBLE, View.INVISIBLE, View.VISIBLE};
        for (int i = 0; i < badges.length; i++) {
            View cell = itemAt(recyclerView, i + 1);
            assertEquals("badge of painting " + i, badges[i], cell.findViewById(R.id.vip).getVisibility());
        }

        // Position 2 is painting 1, the house. Its intent carries the asset path, the resource
        // name, colorMode false for Learn, and group position 0.
        tapCell(list, 2);
        Intent painting = shadowOf(list).getNextStartedActivity();
        assertEquals(PaintingActivity.class.getName(), painting.getComponent().getClassName());
        assertEquals("svg/forest/house.svg", painting.getStringExtra("resId"));
        assertEquals("forest_house", painting.getStringExtra("resName"));
        // The defaults passed (true and -1) differ from the expected values, so a missing extra
        // fails the assert.
        assertFalse(painting.getBooleanExtra("colorMode", true));
        assertEquals(0, painting.getIntExtra("pos", -1));
    }

    @Test
    public void savedWorkOffersToContinueOrStartAgain() throws Exception {
        // A serialized map from resource name to the paths of saved works is written to svg_map in
        // the files directory before the app starts. It gives the fish painting a saved work, so
        // tapping it shows the resume dialog.
        HashMap<String, ArrayList<String>> map = new HashMap<>();
        ArrayList<String> works = new ArrayList<>();
        works.add(new File(filesDir(), "images/1234.png").getAbsolutePath());
        map.put("sea_fish", works);
        FileUtils.writeObject(map, new File(filesDir(), "svg_map").getAbsolutePath());

        PaintingListActivity list = openList(R.id.color, 2);
        tapCell(list, 1);
        ResumeDialog dialog = (ResumeDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Continue opens the saved work by its file name without the extension, in color mode, and
        // closes the dialog.
        dialog.findViewById(R.id.continue_).performClick();
        Intent painting = shadowOf(list).getNextStartedActivity();
        assertEquals("1234", painting.getStringExtra("painting"));
        assertTrue(painting.getBooleanExtra("colorMode", false));
        assertFalse(dialog.isShowing());

        // The next tap shows a new dialog. Its renew button starts the same painting from its svg
        // asset.
        tapCell(list, 1);
        ((ResumeDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.renew).performClick();
        painting = shadowOf(list).getNextStartedActivity();
        assertEquals("svg/sea/fish.svg", painting.getStringExtra("resId"));
        assertTrue(painting.getBooleanExtra("colorMode", false));
    }

    @Test
    public void columnToggleIsKeptAcrossARestart() throws Exception {
        // One column by default and two after the toggle. A new instance built from the same
        // intent still shows two, so the choice is stored outside the activity.
        PaintingListActivity list = openList(R.id.learn, 1);
        assertEquals(1, ((GridLayoutManager) cells(list).getLayoutManager()).getSpanCount());
        click(list, R.id.layout_mode);
        assertEquals(2, ((GridLayoutManager) cells(list).getLayoutManager()).getSpanCount());

        PaintingListActivity again = Robolectric.buildActivity(PaintingListActivity.class, list.getIntent()).setup().get();
        assertEquals(2, ((GridLayoutManager) cells(again).getLayoutManager()).getSpanCount());
    }

    @Test
    public void namesFollowTheLanguage() throws Exception {
        PaintingListActivity list = openList(R.id.learn, 3);
        assertEquals("Cartoon Land", ((TextView) list.findViewById(R.id.title_text)).getText().toString());
        // english off with traditionalChinese on gives group 3's traditional name. Turning
        // traditionalChinese off while english stays off gives the simplified name in a new
        // painting list.
        AppData.english = false;
        AppData.traditionalChinese = true;
        GroupsActivity groups = Robolectric.buildActivity(GroupsActivity.class).setup().get();
        RecyclerView rows = (RecyclerView) groups.findViewById(R.id.recyclerView);
        assertEquals("卡通樂園", ((TextView) itemAt(rows, 3).findViewById(R.id.name)).getText().toString());
        AppData.traditionalChinese = false;
        list = Robolectric.buildActivity(PaintingListActivity.class, list.getIntent()).setup().get();
        assertEquals("卡通乐园", ((TextView) list.findViewById(R.id.title_text)).getText().toString());
        // The static flag is set back so later code in the same run sees English again.
        AppData.english = true;
    }

    @Test
    public void pendingRateDialogShowsOnce() throws Exception {
        // The static flag is raised before the list opens. Showing the rate dialog clears it, so
        // the dialog appears once.
        AppConfig.needEvaluateDialog = true;
        PaintingListActivity list = openList(R.id.learn, 0);
        View rate = list.findViewById(R.id.custom_ad_dialog_view);
        assertEquals(list.getString(R.string.evaluate_app),
                ((TextView) rate.findViewById(R.id.dialog_message)).getText().toString());
        assertFalse(AppConfig.needEvaluateDialog);
    }

    @Test
    public void svgIndexSkipsTheAdSlotsBeforeTheCell() throws Exception {
        PaintingListActivity list = openList(R.id.learn, 0);
        Field adSlots = PaintingListActivity.class.getDeclaredField("adSlots");
        adSlots.setAccessible(true);
        // Six slots, with ads at 1 and 4. Each expected index is the position minus the ad slots
        // before it: 0 gives 0, 3 − 1 = 2 (the slot at 1), and 5 − 2 = 3 (the slots at 1 and 4).
        adSlots.set(list, new boolean[]{false, true, false, false, true, false});
        // toSvgIndex is private, so it is called by reflection, and its boxed int is compared with
        // the boxed expected value.
        Method toSvgIndex = PaintingListActivity.class.getDeclaredMethod("toSvgIndex", int.class);
        toSvgIndex.setAccessible(true);
        assertEquals(0, toSvgIndex.invoke(list, 0));
        assertEquals(2, toSvgIndex.invoke(list, 3));
        assertEquals(3, toSvgIndex.invoke(list, 5));
    }
}
