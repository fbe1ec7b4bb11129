package com.teldarix.learn_to_draw.brush;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.Log;

import com.teldarix.learn_to_draw.R;
import com.teldarix.learn_to_draw.bean.BaseAction;
import com.teldarix.learn_to_draw.bean.Point;
import com.teldarix.learn_to_draw.helpers.SvgDrawer;

import java.util.List;

/**
 * Hard eraser that covers strokes with thick straight lines between consecutive points instead of
 * stamped curves. Its paint carries either the background colour or a BitmapShader of an SVG
 * drawing or bitmap laid over that colour, so each drawn pixel copies the image at the same place.
 * The radius is a 16dp resource divided by radiusScale, so setRadiusScale must be called before
 * drawing. Each move draws a dot at the newest point plus a line twice the radius wide from the
 * previous point, which keeps the joints filled.
 */
public class LineEraser extends BaseBrush<BaseAction> {

    private static final String TAG = "Eraser";
    private float radiusScale;

    private BitmapShader mBitmapShader;


    @Override
    protected void initPaint() {
        // No gradient is set up here; the setBackground overloads give the paint its colour or
        // shader.
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStyle(Paint.Style.FILL);

    }

    public LineEraser(Context context) {
        super(context);
    }

    @Override
    public float getRadius() {
        return mContext.getResources().getDimension(R.dimen.dimen_16dp) / radiusScale;
    }

    public void setRadiusScale(float radiusScale) {
        this.radiusScale = radiusScale;
    }


    /**
     * Draws path groups 0 through svgNum inclusive, so paths needs at least svgNum + 1 groups. The
     * shader goes straight onto the paint and applies from the next draw on.
     */
    public void setBackground(List<SvgDrawer.PathGroup> paths, int svgNum, int svgWidth, int svgHeight) {
        Log.i(TAG, "setBackground: svg");
        Bitmap svgBitmap = Bitmap.createBitmap(svgWidth, svgHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(svgBitmap);
        //画笔background
        canvas.drawColor(mContext.getResources().getColor(R.color.canvas_color));
        Paint drawPaint = new Paint();
        drawPaint.setColor(mContext.getResources().getColor(R.color.svg_line_color));
        drawPaint.setStrokeWidth(mContext.getResources().getDimensionPixelSize(R.dimen.dimen_3dp));
        drawPaint.setAntiAlias(true);
        drawPaint.setStrokeJoin(Paint.Join.ROUND);
        drawPaint.setStyle(Paint.Style.STROKE);

        for (int i = 0; i < svgNum + 1; i++) {//draw svg path
            SvgDrawer.PathGroup pathGroup = paths.get(i);
            for (int j = 0; j < pathGroup.getPathCount(); j++) {
                Path svgPath = pathGroup.getPath(j).path;
                canvas.drawPath(svgPath, drawPaint);
            }
        }
        mBitmapShader = new BitmapShader(svgBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        mPaint.setShader(mBitmapShader);
    }


    /**
     * The bitmap is drawn at the origin over the background colour, so its transparent areas show
     * that colour in the eraser. The new shader replaces any earlier one.
     */
    public void setBackground(Bitmap bitmap) {
        Log.i(TAG, "setBackground:bitmap ");
        Bitmap bkBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bkBitmap);
        canvas.drawColor(mContext.getResources().getColor(R.color.canvas_color));
        canvas.drawBitmap(bitmap, 0, 0, null);
        mBitmapShader = new BitmapShader(bkBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        mPaint.setShader(mBitmapShader);

    }


    /**
     * A shader already on the paint still decides the drawn colour, since a paint's shader takes
     * precedence over its colour.
     */
    public void setBackground() {
        Log.i(TAG, "setBackground: ");
        mPaint.setColor(mContext.getResources().getColor(R.color.canvas_color));
    }

    /**
     * The colour is fixed: neither the action nor the paint changes.
     */
    @Override
    public void setColor(int color) {

    }

    /**
     * Fewer than 2 points draws nothing, and a short ended stroke also draws nothing because
     * isDrawCirclePoint is false. Every call before the end marker, including the one at 2 points,
     * draws a dot at the newest point and the segment leading to it. Once the marker arrives
     * nothing is drawn, so the zero-sum point never becomes a line endpoint.
     */
    @Override
    public void draw(Canvas canvas) {
        if (canvas == null || size() < 2) {
            return;
        }
        if (size() < 4 && isEnd()) {
            if (isDrawCirclePoint()) {
                mPaint.setStrokeWidth(0);
                canvas.drawCircle(getPosPoint(0).getX(), getPosPoint(0).getY(), getRadius(), mPaint);
                updateBoundary(getPosPointFromEnd(0).getX(), getPosPointFromEnd(0).getY(), getRadius());
            }
            return;
        } else if (!isEnd()) {
            mPaint.setStrokeWidth(0);
            canvas.drawCircle(getPosPointFromEnd(0).getX(), getPosPointFromEnd(0).getY(), getRadius(), mPaint);
            drawLine(canvas);
        }
    }

    @Override
    protected boolean isDrawCirclePoint() {
        return false;
    }


    @Override
    protected void drawLine(Canvas canvas) {
        // Canvas.drawLine always strokes whatever the style, so a width of 2r makes a band as wide
        // as the dot, and the round cap from initPaint rounds its ends.
        mPaint.setStrokeWidth(getRadius() * 2);
        mPaint.setStyle(Paint.Style.FILL);
        canvas.drawLine(getPosPointFromEnd(1).getX(), getPosPointFromEnd(1).getY(), getPosPointFromEnd(0).getX(), getPosPointFromEnd(0).getY(), mPaint);
        // The endpoint circles enclose the whole band, so growing the box by both is enough.
        updateBoundary(getPosPointFromEnd(1).getX(), getPosPointFromEnd(1).getY(), getRadius());
        updateBoundary(getPosPointFromEnd(0).getX(), getPosPointFromEnd(0).getY(), getRadius());
    }


    private float getDis(Point a, Point b) {
        return (float) Math.sqrt((a.getX() - b.getX()) * (a.getX() - b.getX()) + (a.getY() - b.getY()) * (a.getY() - b.getY()));
    }


}
