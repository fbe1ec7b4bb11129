/*
 * Robolectric tests of saving a coloured picture and of the works list. The saving tests colour
 * the tree's trunk, press the camera button, then check three things: the serialised map at
 * files/svg_map, the saved image with its color and track files, and the dialogs the activity
 * shows as views inside its own layout. The works tests write blank PNG files straight into
 * files/images, so the list has entries without any painting. Intents read from Robolectric
 * shadows are followed into new activities to check resuming, sharing, the store link and the rate
 * prompt counter.
 */
package com.teldarix.learn_to_draw;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.teldarix.learn_to_draw.activity.MainActivity;
import com.teldarix.learn_to_draw.activity.PaintingActivity;
import com.teldarix.learn_to_draw.activity.WorksActivity;
import com.teldarix.learn_to_draw.utils.FileUtils;
import com.teldarix.learn_to_draw.utils.PrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SaveAndWorksTest extends PaintingFlow {

    /** Colour mode, Forest Story's tree, its trunk filled. */
    static PaintingActivity filledTree() throws Exception {
        PaintingActivity painting = openPainting(R.id.color, 0, 1);
        RectF trunk = guideBounds(painting, 0);
        ColorModeTest.pickPen(painting, 2);
        // The tap lands 5 pixels above the bottom of guide 0's box, centred across it. The resume
        // check reads this same point back and expects ColorModeTest.RED, so pen 2 and this point
        // must change together.
        ColorModeTest.tap(painting, trunk.centerX(), trunk.bottom - 5);
        return painting;
    }

    /** The in-window dialog on top, once there is one. */
    static View dialog(final android.app.Activity activity) throws Exception {
        // Dialogs are views with id custom_ad_dialog_view inside the activity's content, so
        // findViewById finds them. The wait polls until one exists, and the same lookup then
        // returns it.
        waitFor("a dialog", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.findViewById(R.id.custom_ad_dialog_view) != null;
            }
        });
        return activity.findViewById(R.id.custom_ad_dialog_view);
    }

    static String message(View dialog) {
        // Tests compare this text with a string resource to tell the rate prompt from the save
        // prompt.
        return ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    static HashMap<String, ArrayList<String>> savedMap() {
        // The file maps a picture key such as forest_tree to its saved image paths, most recent
        // save first. The cast to a generic map cannot be checked at run time, hence the
        // suppression.
        return (HashMap<String, ArrayList<String>>) FileUtils.readObject(new File(filesDir(), "svg_map").getAbsolutePath());
    }

    static WorksActivity works() throws Exception {
        final WorksActivity works = Robolectric.buildActivity(WorksActivity.class).setup().get();
        // Idling for 500 ms gives the listing started on open time to fill the adapter before
        // callers assert.
        idle(500);
        return works;
    }

    @Test
    public void saveWritesTheWorkAndMyWorksListsIt() throws Exception {
        PaintingActivity painting = filledTree();
        click(painting, R.id.camera);
        View share = dialog(painting);
        // The share_more button identifies the share dialog, which appears only after the save is
        // written.
        assertNotNull(share.findViewById(R.id.share_more));

        // One save gives one entry. The image's name without .png names a folder under files
        // holding color and track, and MainActivity's in-memory map must equal what was written.
        ArrayList<String> saved = savedMap().get("forest_tree");
        assertEquals(1, saved.size());
        File image = new File(saved.get(0));
        String name = image.getName().replace(".png", "");
        assertTrue(image.exists());
        assertTrue(new File(filesDir(), name + "/color").exists());
        assertTrue(new File(filesDir(), name + "/track").exists());
        assertEquals(saved, MainActivity.getSvgMap().get("forest_tree"));

        share.findViewById(R.id.share_more).performClick();
        // The share button starts the system chooser, so the next started activity carries
        // ACTION_CHOOSER.
        Intent chooser = shadowOf(painting).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());

        click(painting, R.id.camera);
        // Saving the same activity again, then choosing negative on the share dialog, goes on to
        // WorksActivity.
        dialog(painting).findViewById(R.id.dialog_negative).performClick();
        final WorksActivity works = next(painting, WorksActivity.class);
        final RecyclerView list = (RecyclerView) works.findViewById(R.id.recycle_view);
        waitFor("the works", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The adapter holds two items besides the works, as emptyStateWithoutWorks shows.
                // So 3 means exactly one work: the second save of the same painting replaced its
                // entry rather than adding one.
                return list.getAdapter().getItemCount() == 3;
            }
        });
        assertEquals(View.GONE, works.findViewById(R.id.empty).getVisibility());

        // tapping it continues colouring it
        list.getLayoutManager().findViewByPosition(1).performClick();
        // Position 1 is the single work, between the two extra items. Its intent names the work by
        // the image's base name under the painting extra.
        Intent resume = shadowOf(works).getNextStartedActivity();
        assertEquals(name, resume.getStringExtra("painting"));
        // The trunk bounds come from the first activity because both show the same picture; the
        // reopened one must already hold the red fill.
        PaintingActivity again = loaded(Robolectric.buildActivity(PaintingActivity.class, resume).setup().get());
        RectF trunk = guideBounds(painting, 0);
        assertEquals(ColorModeTest.RED, ColorModeTest.mainPixel(again, trunk.centerX(), trunk.bottom - 5));
    }

    @Test
    public void deleteAndSaveToPictures() throws Exception {
        PaintingActivity painting = filledTree();
        click(painting, R.id.camera);
        dialog(painting);
        String path = savedMap().get("forest_tree").get(0);
        // The works screen opens on the single saved work, which save and delete below act on.
        WorksActivity works = works();

        click(works, R.id.save);
        dialog(works).findViewById(R.id.dialog_positive).performClick();
        File pictures = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                new File(path).getName());
        // Confirming without write permission copies nothing. The copy happens only when a granted
        // result arrives, which the test feeds in by hand with request code 0.
        assertFalse(pictures.exists());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        works.onRequestPermissionsResult(0, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(pictures.exists());

        click(works, R.id.delete);
        dialog(works).findViewById(R.id.dialog_positive).performClick();
        assertFalse(new File(path).exists());
        // Deleting keeps the forest_tree key with an empty list, otherwise get would return null
        // here. With no works left, the empty view shows.
        assertTrue(savedMap().get("forest_tree").isEmpty());
        assertEquals(View.VISIBLE, works.findViewById(R.id.empty).getVisibility());
    }

    /** Works' images as saves leave them. */
    static File saveImages(String... names) {
        // Each name becomes a blank 8 by 8 PNG. Callers pass at least one name, since names[0] is
        // decoded below.
        File images = new File(filesDir(), "images");
        images.mkdirs();
        for (String name : names) {
            FileUtils.saveBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), new File(images, name + ".png"));
        }
        // Robolectric's native runtime may abort when the image loader's threads are the first to
        // decode; one decode here comes first
        BitmapFactory.decodeFile(new File(images, names[0] + ".png").getPath());
        return images;
    }

    @Test
    public void theListedWorksReachTheListOnTheMainThread() throws Exception {
        saveImages("1000");
        // while the main queue is held, the listing thread can't hand its result over
        synchronized (Looper.getMainLooper().getQueue()) {
            WorksActivity works = Robolectric.buildActivity(WorksActivity.class).setup().get();
            sleep(300);
            // If the listing thread wrote to the adapter itself, the count would reach 3 within
            // the 300 ms. Staying at 2, just the extra items, shows the result waits for the held
            // main queue.
            assertEquals(2, ((RecyclerView) works.findViewById(R.id.recycle_view)).getAdapter().getItemCount());
        }
    }

    @Test
    public void deleteTakesTheShownWorkAndItsCell() throws Exception {
        // The assertions below require the list order 3000, 2000, 1000.
        File images = saveImages("1000", "2000", "3000");
        WorksActivity works = works();
        RecyclerView list = (RecyclerView) works.findViewById(R.id.recycle_view);
        // One scroll step is a cell's size plus dimen_20dp. Scrolling one step plus 3 pixels
        // leaves 2000 nearest the centre, so delete must take the centred work, not the first one
        // visible.
        int itemSize = (int) works.getResources().getDimension(R.dimen.work_item_height)
                + works.getResources().getDimensionPixelSize(R.dimen.dimen_20dp);
        // a few pixels past the second work's snap point
        list.scrollBy(itemSize + 3, 0);
        click(works, R.id.delete);
        dialog(works).findViewById(R.id.dialog_positive).performClick();
        assertFalse(new File(images, "2000.png").exists());
        assertTrue(new File(images, "1000.png").exists());
        assertTrue(new File(images, "3000.png").exists());
        // the cell that goes is the deleted work's
        View removed = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            // During its removal animation, a removed cell stays attached with NO_POSITION, and
            // its tag is the image path. This checks the cell leaving is 2000's and was not
            // rebound to another work.
            if (list.getChildViewHolder(list.getChildAt(i)).getAdapterPosition() == RecyclerView.NO_POSITION) {
                removed = list.getChildAt(i);
            }
        }
        assertEquals(new File(images, "2000.png").getAbsolutePath(), removed.getTag());

        // the next work moved into the centre, and it is the next to go
        click(works, R.id.delete);
        dialog(works).findViewById(R.id.dialog_positive).performClick();
        // The second delete takes 1000, so the list re-centred on the neighbour that followed
        // 2000.
        assertFalse(new File(images, "1000.png").exists());
        assertTrue(new File(images, "3000.png").exists());
    }

    @Test
    public void emptyStateWithoutWorks() throws Exception {
        WorksActivity works = works();
        assertEquals(View.VISIBLE, works.findViewById(R.id.empty).getVisibility());
        // Even with no works, the adapter counts its two extra items.
        assertEquals(2, ((RecyclerView) works.findViewById(R.id.recycle_view)).getAdapter().getItemCount());
    }

    @Test
    public void rateDialogComesOnSavesThreeSixTwelve() throws Exception {
        PaintingActivity painting = filledTree();
        // countAndCheckAd is private, so it is reached by reflection. Each call counts one save
        // and answers whether to ask for a rating. Across the first 100 saves that is true only at
        // 3, 6, 12, 24, 48 and 96, each point double the last.
        Method count = PaintingActivity.class.getDeclaredMethod("countAndCheckAd");
        count.setAccessible(true);
        for (int save = 1; save <= 100; save++) {
            boolean rate = save == 3 || save == 6 || save == 12 || save == 24 || save == 48 || save == 96;
            assertEquals("save " + save, rate, count.invoke(painting));
        }

        // A stored counter of 2 makes this camera press the third save, so the rate prompt comes
        // before the share dialog.
        PrefsHelper.putInt(painting, "counter", 2);
        click(painting, R.id.camera);
        View rate = dialog(painting);
        assertEquals(painting.getString(R.string.evaluate_app), message(rate));
        rate.findViewById(R.id.dialog_positive).performClick();
        // The positive answer tries mail; with no app to take it, the toast reports no mailbox.
        assertEquals(painting.getString(R.string.not_installed_mailbox), ShadowToast.getTextOfLatestToast());
        // the share dialog follows
        assertNotNull(dialog(painting).findViewById(R.id.share_more));
        dialog(painting).findViewById(R.id.dialog_positive).performClick();

        painting = filledTree();
        // Counter 5 makes this the sixth save, again a rate point. Its negative button opens the
        // store page for AppConfig.rateTarget and sets the counter to -10000, so about 10000 more
        // counted saves pass before it is positive again.
        PrefsHelper.putInt(painting, "counter", 5);
        click(painting, R.id.camera);
        dialog(painting).findViewById(R.id.dialog_negative).performClick();
        Intent store = shadowOf(painting).getNextStartedActivity();
        assertTrue(store.getDataString().endsWith("?id=" + AppConfig.rateTarget));
        assertEquals(-10000, PrefsHelper.getInt(painting, "counter", 0));
    }

    @Test
    public void reSaveMovesTheWorkToTheFront() throws Exception {
        PaintingActivity painting = filledTree();
        click(painting, R.id.camera);
        // Closing the first share dialog, then saving a fresh painting, leaves two paths for
        // forest_tree, with the newer one at index 0.
        dialog(painting).findViewById(R.id.dialog_positive).performClick();
        painting = filledTree();
        click(painting, R.id.camera);
        dialog(painting);
        ArrayList<String> saved = savedMap().get("forest_tree");
        String older = saved.get(1);
        assertEquals(2, saved.size());

        Intent intent = new Intent(painting, PaintingActivity.class);
        // Reopening the older work by its base name in colour mode and saving it keeps two entries
        // but moves its path to index 0.
        intent.putExtra("painting", new File(older).getName().replace(".png", ""));
        intent.putExtra("colorMode", true);
        PaintingActivity reopened = loaded(Robolectric.buildActivity(PaintingActivity.class, intent).setup().get());
        click(reopened, R.id.camera);
        dialog(reopened);
        saved = savedMap().get("forest_tree");
        assertEquals(2, saved.size());
        assertEquals(older, saved.get(0));
    }

    @Test
    public void backWithUnsavedChangesAsksToSave() throws Exception {
        PaintingActivity painting = filledTree();
        // With an unsaved fill, back asks whether to save and does not finish yet.
        painting.onBackPressed();
        View ask = dialog(painting);
        assertEquals(painting.getString(R.string.is_save_draw), message(ask));
        assertFalse(painting.isFinishing());
        ask.findViewById(R.id.dialog_positive).performClick();
        waitFor("the save before leaving", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // svg_map appearing marks the save as written. After 500 ms more idling, the
                // activity must be finishing with its dialog gone.
                return new File(filesDir(), "svg_map").exists();
            }
        });
        idle(500);
        assertTrue(painting.isFinishing());
        assertNull(painting.findViewById(R.id.custom_ad_dialog_view));

        painting = filledTree();
        painting.onBackPressed();
        // Choosing negative finishes straight away.
        dialog(painting).findViewById(R.id.dialog_negative).performClick();
        assertTrue(painting.isFinishing());
    }
}
