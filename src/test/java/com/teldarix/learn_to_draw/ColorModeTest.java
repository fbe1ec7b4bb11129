/*
 * Colour mode tests on a painting screen: bucket fills kept within the line art, with undo, redo
 * and a refill in another colour; a crayon stroke; a saved work reopened with its colour and line
 * layers; and the fill of StepRecorder on a small bitmap. Helpers pick a pen by its place in the
 * pen row, tap the painting view with a down and an up, and read a pixel of the main layer's
 * bitmap, where an unpainted pixel reads 0.
 */
package com.teldarix.learn_to_draw;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.teldarix.learn_to_draw.activity.PaintingActivity;
import com.teldarix.learn_to_draw.helpers.StepRecorder;
import com.teldarix.learn_to_draw.utils.FileUtils;
import com.teldarix.learn_to_draw.view.ColorSelectorView;
import com.teldarix.learn_to_draw.view.PaintingMainView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class ColorModeTest extends PaintingFlow {

    /**
     * The colour the tests expect a fill or stroke to paint before any swatch is picked, compared
     * as an exact ARGB pixel.
     */
    static final int RED = 0xFFF44336;

    /** The pens of the colour tools: 0 crayon, 1 line, 2 bucket, 3 eraser. */
    static void pickPen(PaintingActivity painting, int index) {
        ((ViewGroup) painting.findViewById(R.id.pen_linear)).getChildAt(index).performClick();
        // 50 ms of looper time so the pen change has taken effect before the next touch.
        idle(50);
    }

    static void tap(PaintingActivity painting, float x, float y) {
        // A down and an up at the same point with no move between them.
        touch(paintingView(painting), MotionEvent.ACTION_DOWN, x, y);
        touch(paintingView(painting), MotionEvent.ACTION_UP, x, y);
        idle(50);
    }

    static int mainPixel(PaintingActivity painting, float x, float y) {
        // Layer 0 is read as the PaintingMainView; x and y are truncated to whole pixels.
        return ((PaintingMainView) layer(painting, 0)).getBitmap().getPixel((int) x, (int) y);
    }

    @Test
    public void bucketFillsAClosedShapeUndoAndRedo() throws Exception {
        PaintingActivity painting = openPainting(R.id.color, 0, 1);
        assertEquals(0, displayedTools(painting));
        RectF trunk = guideBounds(painting, 0);
        pickPen(painting, 2);
        // Five pixels above the shape's bottom edge is inside it; the checks after show the fill
        // stops both 3 px left of the shape and 3 px below it.
        tap(painting, trunk.centerX(), trunk.bottom - 5);
        assertEquals(RED, mainPixel(painting, trunk.centerX(), trunk.bottom - 5));
        assertEquals(0, mainPixel(painting, trunk.left - 3, trunk.bottom - 5));
        assertEquals(0, mainPixel(painting, trunk.centerX(), trunk.bottom + 3));

        // Undo must take the fill back to transparent and redo bring the same colour back.
        click(painting, R.id.undo);
        assertEquals(0, mainPixel(painting, trunk.centerX(), trunk.bottom - 5));
        click(painting, R.id.redo);
        assertEquals(RED, mainPixel(painting, trunk.centerX(), trunk.bottom - 5));

        // a second fill of the same area recolours it
        ColorSelectorView colors = (ColorSelectorView) painting.findViewById(R.id.color_selector);
        // The sixth swatch; later fills use its colour, so refilling the same point must read it.
        colors.getChildAt(5).performClick();
        tap(painting, trunk.centerX(), trunk.bottom - 5);
        assertEquals(0xFF2196F3, mainPixel(painting, trunk.centerX(), trunk.bottom - 5));
        RectF crown = guideBounds(painting, 1);
        // A point 5 px inside the left edge of shape 1, at its mid height, takes the new colour
        // too.
        tap(painting, crown.left + 5, crown.centerY());
        assertEquals(0xFF2196F3, mainPixel(painting, crown.left + 5, crown.centerY()));
        screenshot(painting, "color_two_fills");
    }

    @Test
    public void crayonStrokeColoursAlongIt() throws Exception {
        PaintingActivity painting = openPainting(R.id.color, 0, 1);
        RectF crown = guideBounds(painting, 1);
        pickPen(painting, 0);
        // From its arguments, a horizontal stroke 10 px below the crown's top with 10 px margins
        // at both ends.
        stroke(painting, line(crown.left + 10, crown.right - 10, crown.top + 10));
        int pixel = mainPixel(painting, crown.centerX(), crown.top + 10);
        // Only nonzero alpha and the red channel are compared, not the exact pixel, so the
        // crayon's own rendering at that point can vary.
        assertNotEquals(0, Color.alpha(pixel));
        assertEquals(Color.red(RED), Color.red(pixel));
        // A point 10 px above the crown's bottom, away from the stroke, stays 0.
        assertEquals(0, mainPixel(painting, crown.centerX(), crown.bottom - 10));
    }

    @Test
    public void savedWorkOpensWithItsColours() throws Exception {
        // A saved work is a folder under the files directory, here 4321, holding the color and
        // track files that loadLayer reads.
        File dir = new File(filesDir(), "4321");
        dir.mkdirs();
        Bitmap colors = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
        colors.eraseColor(0xFF4CAF50);
        FileUtils.saveBitmap(colors, new File(dir, "color"));
        Bitmap track = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setStrokeWidth(4);
        // A default Paint is opaque black, so this line at y 100 is the only line art and splits
        // the bitmap into an upper and a lower area.
        new Canvas(track).drawLine(0, 100, 320, 100, paint);
        FileUtils.saveBitmap(track, new File(dir, "track"));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaintingActivity.class);
        intent.putExtra("painting", "4321");
        intent.putExtra("colorMode", true);
        PaintingActivity painting = loaded(Robolectric.buildActivity(PaintingActivity.class, intent).setup().get());
        assertEquals(0xFF4CAF50, mainPixel(painting, 50, 50));
        // Layer 3 is the track view, which must hold the saved line.
        assertEquals(Color.BLACK, ((com.teldarix.learn_to_draw.view.PaintingTrackView) layer(painting, 3)).getBitmap().getPixel(50, 100));
        // the saved line art bounds the bucket
        pickPen(painting, 2);
        // A fill at 50,50 lies above the line and must recolour that area only; 50,150 below it
        // keeps the saved colour.
        tap(painting, 50, 50);
        assertEquals(RED, mainPixel(painting, 50, 50));
        assertEquals(0xFF4CAF50, mainPixel(painting, 50, 150));
    }

    @Test
    public void fillOnALineOrOutsideGivesNothing() {
        Bitmap lineArt = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        // A 2 px stroke covers two pixel columns per edge, 9-10 and 29-30, leaving an inside from
        // 11 to 28: 18 pixels, the bounds asserted below.
        new Canvas(lineArt).drawRect(10, 10, 30, 30, paint);
        StepRecorder recorder = new StepRecorder();
        // The line art that bounds every later fill.
        recorder.load(lineArt);
        // A start on the line, at x 40 past the 40 px width, or at -1 gives null rather than a
        // layer.
        assertNull(recorder.fill(10, 20, RED));
        assertNull(recorder.fill(40, 5, RED));
        assertNull(recorder.fill(-1, 5, RED));
        // Inside, the result is a bitmap cropped to the filled area with its offset in the line
        // art.
        com.teldarix.learn_to_draw.bean.LayerBitmap inside = recorder.fill(20, 20, RED);
        assertEquals(11, inside.getLeft());
        assertEquals(11, inside.getTop());
        assertEquals(18, inside.getBitmap().getWidth());
        // Pixel 0,17 of the crop is line art pixel 11,28, the inside's bottom-left corner, which
        // is filled too.
        assertEquals(RED, inside.getBitmap().getPixel(0, 17));
    }
}
