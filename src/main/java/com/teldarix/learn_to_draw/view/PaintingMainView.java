package com.teldarix.learn_to_draw.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.View;

import com.teldarix.learn_to_draw.R;
import com.teldarix.learn_to_draw.bean.LayerBitmap;
import com.teldarix.learn_to_draw.helpers.SvgDrawer;

import java.util.List;

/**
 * The user's drawing (in colour mode, the colours). While tracing, the guide lines of each
 * finished step lie under it, drawn as the draw-mode eraser repaints them.
 */
public class PaintingMainView extends View implements SvgView.PathProgressListener {

    private Bitmap bitmap, guideBitmap;
    private Canvas canvas, guideCanvas;
    private boolean showGuide = true;
    private Paint mergePaint = new Paint();
    private Paint guidePaint = new Paint();

    public PaintingMainView(Context context) {
        super(context);
        guidePaint.setColor(getResources().getColor(R.color.svg_line_color));
        guidePaint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.dimen_3dp));
        guidePaint.setAntiAlias(true);
        guidePaint.setStrokeJoin(Paint.Join.ROUND);
        guidePaint.setStyle(Paint.Style.STROKE);
    }

    public void initSize(int width, int height) {
        setBitmap(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
        guideBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        guideCanvas = new Canvas(guideBitmap);
    }

    /**
     * The colours of a saved work, or none for a null name.
     */
    public void setPainting(String painting) {
        if (painting == null) {
            clear();
        } else {
            setBitmap(PaintingTrackView.loadLayer(getContext(), painting, "color"));
        }
        postInvalidate();
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        canvas = new Canvas(bitmap);
    }

    public Canvas getCanvas() {
        return canvas;
    }

    public void clear() {
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
    }

    public void drawLayer(LayerBitmap layer) {
        canvas.drawBitmap(layer.getBitmap(), layer.getLeft(), layer.getTop(), null);
        invalidate();
    }

    /**
     * Draws a finished stroke in; in eraser mode the stroke takes away what lies under it.
     */
    public void mergeBitmap(Bitmap stroke) {
        canvas.drawBitmap(stroke, 0, 0, mergePaint);
        invalidate();
    }

    public void setEraserMode(boolean eraserMode) {
        mergePaint.setXfermode(eraserMode ? new PorterDuffXfermode(PorterDuff.Mode.DST_OUT) : null);
    }

    /**
     * In colour mode the user's drawing is the line art, without the guide lines.
     */
    public void prepareColoring() {
        showGuide = false;
    }

    /**
     * Back to draw mode, the guide lines show again.
     */
    public void prepareCommit() {
        showGuide = true;
    }

    public void recycle() {
        bitmap.recycle();
        guideBitmap.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (showGuide) {
            canvas.drawBitmap(guideBitmap, 0, 0, null);
        }
        canvas.drawBitmap(bitmap, 0, 0, null);
    }

    @Override
    public void onPathStep(List<SvgDrawer.PathGroup> paths, int step) {
        SvgDrawer.PathGroup group = paths.get(step);
        for (int i = 0; i < group.getPathCount(); i++) {
            guideCanvas.drawPath(group.getPath(i).path, guidePaint);
        }
        postInvalidate();
    }

    @Override
    public void onFinished(boolean initState) {
    }
}
