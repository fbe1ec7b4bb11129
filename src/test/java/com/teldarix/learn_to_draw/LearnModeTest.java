/*
 * Robolectric tests of the painting screen's learn mode, built on the PaintingFlow helpers. Each
 * test opens a painting through the home, groups and list screens, taps the step button, draws by
 * sending touch events to the painting view, and checks pixels of its layers. They cover tracing
 * the steps up to the switch to coloring and back, erasing over the guide, and undo after the step
 * cache is emptied. They also check listener reports when steps are advanced mid-animation,
 * handler messages after destroy, a second finger dropping a stroke, and the lengths and bounds
 * SvgDrawer and BaseBrush compute on their own.
 */
package com.teldarix.learn_to_draw;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Handler;
import android.support.v4.util.LruCache;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.teldarix.learn_to_draw.activity.PaintingActivity;
import com.teldarix.learn_to_draw.bean.BaseAction;
import com.teldarix.learn_to_draw.bean.Point;
import com.teldarix.learn_to_draw.brush.BaseBrush;
import com.teldarix.learn_to_draw.helpers.SvgDrawer;
import com.teldarix.learn_to_draw.view.PaintingMainView;
import com.teldarix.learn_to_draw.view.PaintingView;
import com.teldarix.learn_to_draw.view.SvgView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LearnModeTest extends PaintingFlow {

    @Test
    public void traceEveryStepThenGoColoringAndBack() throws Exception {
        // Forest Story, the tree: three steps
        PaintingActivity painting = openPainting(R.id.learn, 0, 1);
        // Layer 0 is the main layer, whose own bitmap is read below to see the user's strokes.
        PaintingMainView main = (PaintingMainView) layer(painting, 0);
        // In learn mode the tools ViewSwitcher shows child 1. Going to coloring switches it to 0,
        // and back_to_draw restores 1.
        assertEquals(1, displayedTools(painting));

        nextStep(painting);
        assertEquals(painting.getString(R.string.next_step),
                ((TextView) painting.findViewById(R.id.nextstep)).getText().toString());
        RectF trunk = guideBounds(painting, 0);
        // The stroke runs 10 px past each side of the trunk along its vertical centre. line() puts
        // a point every 5 px, so a trunk 100 px wide gives 120 / 5 + 1 = 25 segments and 26
        // points.
        stroke(painting, line(trunk.left - 10, trunk.right + 10, trunk.centerY()));
        assertEquals(Color.BLACK, main.getBitmap().getPixel((int) trunk.centerX(), (int) trunk.centerY()));
        assertEquals(View.VISIBLE, painting.findViewById(R.id.nextstep).getVisibility());
        screenshot(painting, "learn_mid_trace");

        // the second step's guide is skipped to its end
        painting.findViewById(R.id.nextstep).performClick();
        // While the second guide animates, skip_to_end is shown. After the tap and one second of
        // idling, it is hidden again.
        assertEquals(View.VISIBLE, painting.findViewById(R.id.skip_to_end).getVisibility());
        click(painting, R.id.skip_to_end);
        idle(1000);
        assertEquals(View.INVISIBLE, painting.findViewById(R.id.skip_to_end).getVisibility());
        // Step 1's guide bounds. This stroke stays 5 px inside each side.
        RectF crown = guideBounds(painting, 1);
        stroke(painting, line(crown.left + 5, crown.right - 5, crown.centerY()));

        nextStep(painting);
        stroke(painting, line(crown.centerX() - 10, crown.centerX() + 10, crown.centerY() + 3));
        click(painting, R.id.nextstep);
        // After the last step, the button's label changes from next_step to go_coloring once 3
        // seconds have been idled.
        idle(3000);
        TextView goColoring = (TextView) painting.findViewById(R.id.nextstep);
        assertEquals(painting.getString(R.string.go_coloring), goColoring.getText().toString());

        goColoring.performClick();
        idle(2000);
        assertEquals(0, displayedTools(painting));
        // the user's drawing became the line art
        Bitmap lineArt = ((com.teldarix.learn_to_draw.view.PaintingTrackView) layer(painting, 3)).getBitmap();
        assertEquals(Color.BLACK, lineArt.getPixel((int) trunk.centerX(), (int) trunk.centerY()));

        click(painting, R.id.back_to_draw);
        assertEquals(1, displayedTools(painting));
        assertEquals(View.VISIBLE, painting.findViewById(R.id.tocolor).getVisibility());
    }

    @Test
    public void eraserInDrawModeBringsBackTheGuide() throws Exception {
        PaintingActivity painting = openPainting(R.id.learn, 0, 1);
        PaintingMainView main = (PaintingMainView) layer(painting, 0);
        nextStep(painting);
        RectF trunk = guideBounds(painting, 0);
        // x is the guide's left edge, rounded, and y is its vertical centre.
        int x = Math.round(trunk.left), y = (int) trunk.centerY();
        // render draws the view into a fresh bitmap, so this samples the guide as shown before any
        // stroke.
        int guide = render(main).getPixel(x, y);
        stroke(painting, line(trunk.left - 10, trunk.right + 10, y));
        assertEquals(Color.BLACK, render(main).getPixel(x, y));

        // The second pen button changes the tool. The same stroke must then bring back the guide
        // colour in the rendered view, and leave the main bitmap nearly transparent at x - 5,
        // which lies inside the stroke because it starts 10 px left of the edge.
        click(painting, R.id.draw_pen_2);
        stroke(painting, line(trunk.left - 10, trunk.right + 10, y));
        // assertColor lets each channel differ by up to 8.
        assertColor(guide, render(main).getPixel(x, y));
        assertTrue(Color.alpha(main.getBitmap().getPixel(x - 5, y)) < 0x20);

        // steps pushed out of the undo cache are baked in with their own blending
        Field cache = PaintingView.class.getDeclaredField("stepCache");
        // stepCache is private to PaintingView and read by reflection. evictAll empties the
        // LruCache, so every step drawn so far has left it.
        cache.setAccessible(true);
        ((LruCache<?, ?>) cache.get(paintingView(painting))).evictAll();
        click(painting, R.id.draw_pen_1);
        // A stroke 20 to 40 px right of the trunk, away from the erased spot, gives undo something
        // to remove.
        stroke(painting, line(trunk.right + 20, trunk.right + 40, y));
        click(painting, R.id.undo);
        // The rebuilt bitmap after undo must keep the eraser's effect left of the guide.
        assertTrue(Color.alpha(main.getBitmap().getPixel(x - 5, y)) < 0x20);
    }

    @Test
    public void advanceDuringTheAnimationsReportsEachStepOnce() throws Exception {
        PaintingActivity painting = openPainting(R.id.learn, 0, 1);
        // frames only as the clock moves, so the animations take their time
        ShadowChoreographer.setPaused(true);
        // Calls are recorded in order, so the final assert checks both their count and their
        // sequence.
        final List<String> reports = new ArrayList<>();
        svgView(painting).addListener(new SvgView.PathProgressListener() {
            @Override
            public void onPathStep(List<SvgDrawer.PathGroup> path, int step) {
                reports.add("step " + step);
            }

            @Override
            public void onFinished(boolean initState) {
                reports.add("finished");
            }
        });
        PaintingView view = paintingView(painting);
        click(painting, R.id.nextstep);
        // during the first step's zoom
        view.startSvgTrace();
        idle(200);
        // no stroke runs during the second step's zoom
        assertFalse(svgView(painting).getPathAnimator().isRunning());
        idle(500);
        // during the second step's stroke
        assertTrue(svgView(painting).getPathAnimator().isRunning());
        // Advancing mid-stroke moves on without a second report of step 1.
        view.startSvgTrace();
        idle(100);
        // the last step, during its zoom
        view.startSvgTrace();
        idle(6000);
        // Three advances made during animations still yield each step once and a single finished
        // call, and the view's scale is back to 1.
        assertEquals(Arrays.asList("step 0", "step 1", "step 2", "finished"), reports);
        assertEquals(1, view.getScaleX(), 0.001);
    }

    @Test
    public void leavingStopsTheStartButtonBounce() throws Exception {
        // The screen is opened straight from an intent, with the extras the list sends: asset
        // path, resource name, and colorMode false for learn mode.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaintingActivity.class);
        intent.putExtra("resId", "svg/forest/tree.svg");
        intent.putExtra("resName", "forest_tree");
        intent.putExtra("colorMode", false);
        ActivityController<PaintingActivity> controller = Robolectric.buildActivity(PaintingActivity.class, intent).setup();
        loaded(controller.get());
        // The activity is torn down right after loading.
        controller.pause().stop().destroy();
        Field field = PaintingActivity.class.getDeclaredField("handler");
        field.setAccessible(true);
        Handler handler = (Handler) field.get(controller.get());
        // After 2.5 s of idling, 25 checks 100 ms apart cover another 2.5 s. At none of them may a
        // message with what 5 be pending on the activity's private handler.
        idle(2500);
        for (int i = 0; i < 25; i++) {
            assertFalse(handler.hasMessages(5));
            idle(100);
        }
    }

    /**
     * Compares two ARGB ints one 8-bit channel at a time. Shifts 0, 8, 16 and 24 pick blue, green,
     * red and alpha, each allowed a difference of 8. For 0xFF808080 against 0xFF868080, only red
     * differs, by 6, and it passes. 0xFF908080 differs by 16 and fails, with the actual colour in
     * hex as the message.
     */
    static void assertColor(int expected, int actual) {
        for (int shift = 0; shift < 32; shift += 8) {
            assertEquals(Integer.toHexString(actual), (expected >>> shift) & 0xff, (actual >>> shift) & 0xff, 8);
        }
    }

    @Test
    public void secondFingerCancelsTheStroke() throws Exception {
        PaintingActivity painting = openPainting(R.id.learn, 0, 1);
        PaintingMainView main = (PaintingMainView) layer(painting, 0);
        nextStep(painting);
        RectF trunk = guideBounds(painting, 0);
        PaintingView view = paintingView(painting);
        touch(view, MotionEvent.ACTION_DOWN, trunk.left - 10, trunk.centerY());
        touch(view, MotionEvent.ACTION_MOVE, trunk.centerX(), trunk.centerY());
        // ACTION_POINTER_DOWN with pointer index 1 packed into the action's index bits: a second
        // finger touching mid-stroke.
        touch(view, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), trunk.right, trunk.centerY());
        touch(view, MotionEvent.ACTION_UP, trunk.right + 10, trunk.centerY());
        idle(1000);
        // Alpha 0 at the trunk's centre: what was drawn before the second finger is not kept.
        assertEquals(0, Color.alpha(main.getBitmap().getPixel((int) trunk.centerX(), (int) trunk.centerY())));
        assertEquals(1, view.undo());
    }

    @Test
    public void recordPathsGivesOneGroupPerPathWithItsLength() {
        SvgDrawer drawer = new SvgDrawer();
        drawer.load(RuntimeEnvironment.getApplication(), "svg/cartoon/robot.svg");
        drawer.setWidth(200);
        drawer.setHeight(200);
        // The size is set before recordPaths, since the scale comes from it.
        drawer.recordPaths();
        // a 40x45 and a 30x25 rectangle and a circle of radius 5, scaled by 200 * 0.9 / 100
        float[] lengths = {170, 110, (float) (10 * Math.PI)};
        assertEquals(3, drawer.getPathCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(1, drawer.getPath(i).getPathCount());
            // Expected lengths are 170 * 1.8 = 306, 110 * 1.8 = 198 and 10π * 1.8 ≈ 56.5. The
            // tolerance is 2% of the unscaled length, about 1.1% of the scaled one (3.4 for the
            // first).
            assertEquals(lengths[i] * 1.8f, drawer.getPath(i).getLength(), lengths[i] * 0.02f);
        }
    }

    @Test
    public void shortStrokeIsADotAndTheEndMarkerFinishesIt() {
        Context context = RuntimeEnvironment.getApplication();
        Bitmap bitmap = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        BaseBrush<BaseAction> brush = new BaseBrush<BaseAction>(context) {
        };
        brush.setColor(Color.RED);
        brush.setRadius(3);
        brush.addPoint(new Point(20, 20, 0));
        brush.addPoint(new Point(21, 20, 10));
        assertFalse(brush.isEnd());
        brush.draw(canvas);
        // Nothing is painted while the stroke has not ended.
        assertEquals(0, bitmap.getPixel(20, 20));
        // Adding the point at 0,0 makes isEnd true, and only then does draw paint the dot.
        brush.addPoint(new Point(0, 0, 20));
        assertTrue(brush.isEnd());
        brush.draw(canvas);
        assertEquals(Color.RED, bitmap.getPixel(20, 20));
        // The bounds are the first point plus or minus the radius: 20 − 3 = 17 and 20 + 3 = 23.
        // The second point at x 21, which would give 24, does not widen them.
        assertEquals(17, brush.getLeft(), 0.01);
        assertEquals(23, brush.getRight(), 0.01);
    }
}
