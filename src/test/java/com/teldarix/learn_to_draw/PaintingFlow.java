package com.teldarix.learn_to_draw;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ViewSwitcher;

import com.teldarix.learn_to_draw.activity.PaintingActivity;
import com.teldarix.learn_to_draw.activity.PaintingListActivity;
import com.teldarix.learn_to_draw.dialog.resume.ResumeDialog;
import com.teldarix.learn_to_draw.view.PaintingView;
import com.teldarix.learn_to_draw.view.SvgView;

import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/**
 * Helpers of the painting screen's tests: opening a painting, waiting for its loading, drawing.
 */
public abstract class PaintingFlow extends AppTest {

    /**
     * Opens the painting at cell (adapter position) of the group at pos, from Learn or Color; anew
     * when it has a saved work.
     */
    static PaintingActivity openPainting(int button, int pos, int cell) throws Exception {
        PaintingListActivity list = ListTest.openList(button, pos);
        ListTest.tapCell(list, cell);
        Dialog resume = ShadowDialog.getLatestDialog();
        if (resume instanceof ResumeDialog && resume.isShowing()) {
            resume.findViewById(R.id.renew).performClick();
        }
        return loaded(next(list, PaintingActivity.class));
    }

    /** Waits until the painting's loading dialog is gone. */
    static PaintingActivity loaded(PaintingActivity painting) throws Exception {
        waitFor("the painting to load", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog != null && !dialog.isShowing();
            }
        });
        idle(1100);
        return painting;
    }

    static PaintingView paintingView(PaintingActivity painting) {
        return (PaintingView) painting.findViewById(R.id.painting_view);
    }

    /** The layers: 0 main, 1 top, 2 svg, 3 track. */
    static View layer(PaintingActivity painting, int index) {
        return paintingView(painting).getChildAt(index);
    }

    static SvgView svgView(PaintingActivity painting) {
        return (SvgView) layer(painting, 2);
    }

    /** What a layer shows, drawn into a bitmap. */
    static Bitmap render(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    static int displayedTools(PaintingActivity painting) {
        return ((ViewSwitcher) painting.findViewById(R.id.tools)).getDisplayedChild();
    }

    /** The bounds of the guide path of a step, in the painting view's coordinates. */
    static RectF guideBounds(PaintingActivity painting, int step) {
        RectF bounds = new RectF();
        svgView(painting).getPaths().get(step).getPath(0).path.computeBounds(bounds, true);
        return bounds;
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        sleep(30);
    }

    /** Draws a stroke through the points and waits until the stroke thread has handed it over. */
    static void stroke(PaintingActivity painting, float[]... points) throws Exception {
        PaintingView view = paintingView(painting);
        touch(view, MotionEvent.ACTION_DOWN, points[0][0], points[0][1]);
        for (int i = 1; i < points.length; i++) {
            touch(view, MotionEvent.ACTION_MOVE, points[i][0], points[i][1]);
        }
        touch(view, MotionEvent.ACTION_UP, points[points.length - 1][0], points[points.length - 1][1]);
        for (int i = 0; i < 20; i++) {
            idle(50);
            sleep(10);
        }
    }

    /** A horizontal stroke at y from x0 to x1, a point every 5 px. */
    static float[][] line(float x0, float x1, float y) {
        int n = (int) (Math.abs(x1 - x0) / 5) + 1;
        float[][] points = new float[n + 1][];
        for (int i = 0; i <= n; i++) {
            points[i] = new float[]{x0 + (x1 - x0) * i / n, y};
        }
        return points;
    }

    /** Taps the start / next step button and waits until the step's guide has been traced. */
    static void nextStep(PaintingActivity painting) {
        click(painting, R.id.nextstep);
        idle(8000);
    }
}
