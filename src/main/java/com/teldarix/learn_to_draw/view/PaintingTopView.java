package com.teldarix.learn_to_draw.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.View;

import com.teldarix.learn_to_draw.helpers.SvgDrawer;

import java.util.List;

/**
 * The live stroke, drawn from PaintingView's handler thread and merged into the main layer at its
 * end.
 */
public class PaintingTopView extends View implements SvgView.PathProgressListener {

    private Bitmap bitmap;
    private Canvas canvas;
    private volatile boolean updateWithoutStop;

    public PaintingTopView(Context context) {
        super(context);
    }

    public void initSize(int width, int height) {
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public Canvas getCanvas() {
        return canvas;
    }

    public void clear() {
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        invalidate();
    }

    /**
     * While true the view redraws every frame, so the stroke shows as it grows.
     */
    public void setUpdateWithoutStop(boolean update) {
        updateWithoutStop = update;
        postInvalidate();
    }

    public void recycle() {
        bitmap.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(bitmap, 0, 0, null);
        if (updateWithoutStop) {
            postInvalidateOnAnimation();
        }
    }

    /**
     * A new step starts on a clean layer.
     */
    @Override
    public void onPathStep(List<SvgDrawer.PathGroup> paths, int step) {
        clear();
    }

    @Override
    public void onFinished(boolean initState) {
    }
}
