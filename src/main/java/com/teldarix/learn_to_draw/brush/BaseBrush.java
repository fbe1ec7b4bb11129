/*
 * Abstract brush that records an action's touch points and paints a stroke on a Canvas while
 * tracking a bounding box of everything drawn. Each addPoint call appends a point and moves the
 * two midpoints that bound the newest quadratic segment. draw then stamps that segment as dots
 * spaced along a Bezier curve that runs from midStart, through the previous point, to midEnd. A
 * point whose x+y is zero marks the end of a stroke. Subclasses change the dot spacing, the dot
 * shape, whether a lone tap gets a dot, and how each stamp is painted.
 */
package com.teldarix.learn_to_draw.brush;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.teldarix.learn_to_draw.bean.BaseAction;
import com.teldarix.learn_to_draw.bean.Point;

public abstract class BaseBrush<T extends BaseAction> {

    private static final String TAG = "Brush";
    protected Context mContext;
    protected Paint mPaint;
    protected Point lastPoint;

    protected T baseAction;

    protected Point midStart, midEnd;
    private Point curPoint;//the current pointed here

    /**
     * Bounding box of the stamps drawn so far. It starts inverted (left and top at
     * Integer.MAX_VALUE, right and bottom at MIN_VALUE) so the first stamp sets it outright.
     */
    private float right,top,left,bottom;

    public float getLeft() {
        return left;
    }

    public float getTop() {
        return top;
    }

    public float getRight() {
        return right;
    }

    public float getBottom() {
        return bottom;
    }

    public float getRadius() {
        return baseAction.getRadius();
    }
    public T getAction() {
        return baseAction;
    }

    public int getColor() {
        return baseAction.getColor();
    }

    /**
     * mPaint stays null until initPaint runs at the end of the constructor, so a call made before
     * then only updates the action.
     */
    public void setColor(int color) {
        baseAction.setColor(color);
        if (mPaint != null) {
            mPaint.setColor(color);
        }
    }

    /**
     * When set, updateBoundary writes the centre of each stamp into this Point.
     */
    public void setCurPoint(Point curPoint) {
        this.curPoint = curPoint;
    }

    public void setRadius(int radius) {
        baseAction.setRadius(radius);
    }

    /**
     * Runs from the constructor before baseAction falls back to a plain BaseAction, so a subclass
     * may assign its own action here. Subclass field initialisers have not run yet at this point.
     */
    protected void initBaseAction() {
        //You can init baseAction
    }

    public BaseBrush(Context context) {
        mContext = context;
        top = Integer.MAX_VALUE;
        left = Integer.MAX_VALUE;
        bottom = Integer.MIN_VALUE;
        right = Integer.MIN_VALUE;
        initBaseAction();
        if (baseAction == null) {
            baseAction = (T) new BaseAction();
        }
        baseAction.setBrushName(getClass().getName());
        lastPoint = new Point();
        // Runs last, so overrides can rely on mContext and baseAction already being set.
        initPaint();

    }

    protected void initPaint() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStyle(Paint.Style.FILL);

    }

    public void initByBaseAction(BaseAction baseAction){

    }

    /**
     * On the first point, both midpoints are that point and lastPoint copies it. On an end marker
     * (x+y == 0) the segment ends at the last real point. Otherwise midEnd becomes the midpoint of
     * the previous point and the new one: (10,10) then (20,30) gives (15,20). curScale blends,
     * half and half, the velocity stored at the first point with the velocity from the previous
     * point. Always returns true.
     */
    public boolean addPoint(Point point) {
        if (baseAction.getPoints().size() == 0) {
            midEnd = point;
            midStart = point;
            lastPoint.setX(point.getX());
            lastPoint.setY(point.getY());
            lastScale = getCurScale(0);
            lastVelocity = point.velocityFrom(null);
        } else {
            if (point.getX() + point.getY() == 0) {
                midStart = midEnd;
                midEnd = getPosPointFromEnd(0);
            } else {
                Point tempLastPoint = baseAction.getPoints().get(baseAction.getPoints().size() -1);
                midStart = midEnd;
                midEnd = midPoint(getPosPointFromEnd(0), point);
                curScale = getCurScale(lastVelocity * (1 - VELOCITY_FILTER_WEIGHT) + point.velocityFrom(tempLastPoint) * VELOCITY_FILTER_WEIGHT);
            }
        }
        baseAction.getPoints().add(point);
        return true;
    }

    private static final float VELOCITY_FILTER_WEIGHT = 0.5f;

    private float curScale;//the current scale about the bitmap size

    private float lastScale;

    private float lastVelocity;

    /**
     * Maps a velocity to a size factor: (5 - v) / 5, with the numerator clamped at 2 or more. v=0
     * gives 1.0, v=1 gives 0.8, and any v of 3 or more gives 0.4.
     */
    private float getCurScale(float velocity) {
        float scale = 5 - velocity;
        if (scale < 2) {
            scale = 2;
        }
        return scale / 5;
    }

    /**
     * Subclasses return true to let drawLine vary stamp size with stroke speed.
     */
    protected boolean hasScaleByVelocity(){
        return false;
    }

    public void setSrcArray(boolean[][] array) {

    }

    /**
     * Fewer than 2 points draws nothing. A stroke that ends with under 4 points counts as a tap
     * and gets at most one dot. An unfinished 2-point stroke waits for a third point so the curve
     * has a control point. Every other case draws the newest segment.
     */
    public void draw(Canvas canvas) {
        if (canvas == null || size() < 2) {
            return;
        }
        if (size() < 4 && isEnd()) {
            if (isDrawCirclePoint()) {
                drawCirclePoint(canvas);
            }
            return;
        } else if (size() == 2) {
            return;
        }
        drawLine(canvas);
    }


    /**
     * Replaces the bounding box with the dot's extent instead of growing it.
     */
    protected void drawCirclePoint(Canvas canvas) {
        canvas.drawCircle(getPosPoint(0).getX(), getPosPoint(0).getY(), getRadius(), mPaint);
        left = getPosPoint(0).getX() - getRadius();
        right = getPosPoint(0).getX() + getRadius();
        top = getPosPoint(0).getY() - getRadius();
        bottom = getPosPoint(0).getY() + getRadius();
    }

    /**
     * t advances by 0.1 divided by the straight length from midStart to midEnd, which is about ten
     * samples per pixel. A zero length makes the step infinite, so only t=0 is sampled. A sample
     * is stamped only when it lies at least getPointDistance() from the last stamp, which keeps
     * spacing even whatever the sampling density.
     */
    protected void drawLine(Canvas canvas) {
        float nowT = 0.1f / distance(midStart.getX(), midStart.getY(), midEnd.getX(), midEnd.getY());//曲线插值
        float nowScale = curScale;
        float deltaScale = nowScale - lastScale;//相邻两点之间的缩放倍数差值
        float t = 0f;
        while (t < 1) {
            float sx1 = getPt(midStart.getX(), getPosPointFromEnd(1).getX(), t);
            float sy1 = getPt(midStart.getY(), getPosPointFromEnd(1).getY(), t);
            float sx2 = getPt(getPosPointFromEnd(1).getX(), midEnd.getX(), t);
            float sy2 = getPt(getPosPointFromEnd(1).getY(), midEnd.getY(), t);
            // Interpolating between the two interpolated points gives the quadratic Bezier point
            // at t, with the second-newest point as control.
            float px = getPt(sx1, sx2, t);
            float py = getPt(sy1, sy2, t);
            if (distance(px, py, lastPoint.getX(), lastPoint.getY()) >= getPointDistance()) {
                float scale = 1.0f;
                if(hasScaleByVelocity()){
                    // Size moves linearly from the previous segment's scale to the current one
                    // across the segment.
                    scale = lastScale + t * deltaScale;
                }
                drawLinePoint(canvas, px, py,scale);
                lastPoint.setX(px);
                lastPoint.setY(py);
            }

            t += nowT;
        }
        // Carried over so the next segment starts at this size.
        lastScale = nowScale;
    }


    public void drawLinePoint(Canvas canvas, float px, float py,float scale) {
        updateBoundary(px, py, getRadius()*scale);
        canvas.drawCircle(px, py, getRadius()*scale, mPaint);
    }

    public void drawLinePoint(Canvas canvas, float px, float py) {
        updateBoundary(px, py, getRadius());
        canvas.drawCircle(px, py, getRadius(), mPaint);
    }

    /**
     * Grows the box to hold a circle of this radius. A first stamp at (50,40) with radius 5 gives
     * left 45, top 35, right 55, bottom 45.
     */
    protected void updateBoundary(float px, float py, float radius){
        if(curPoint != null){
            curPoint.setX(px);
            curPoint.setY(py);
        }
        left = left < px - radius ? left : px - radius;
        right = right > px + radius ? right : px + radius;
        top = top < py - radius ? top : py - radius;
        bottom = bottom > py + radius ? bottom : py + radius;
    }



    public Point getPosPoint(int pos) {
        return baseAction.getPoints().get(pos);
    }

    /**
     * posFromEnd 0 is the newest point and 1 is the one before it.
     */
    protected Point getPosPointFromEnd(int posFromEnd) {
        int index = baseAction.getPoints().size() - 1 - posFromEnd;
        return baseAction.getPoints().get(index);
    }

    protected float distance(float x1, float y1, float x2, float y2) {
        return pythag((x1 - x2), (y1 - y2));
    }

    private float pythag(float x, float y) {
        return (float) Math.sqrt(x * x + y * y);

    }

    /**
     * Linear interpolation: perc 0 returns n1, 1 returns n2, and 0.5 returns their midpoint.
     */
    protected float getPt(float n1, float n2, float perc) {
        float diff = n2 - n1;
        return n1 + (diff * perc);

    }

    protected Point midPoint(Point p1, Point p2) {
        return new Point(
                (p1.getX() + p2.getX()) / 2.0f,
                (p1.getY() + p2.getY()) / 2.0f);
    }

    /**
     * Minimum gap, in pixels, between successive stamps along the curve.
     */
    protected float getPointDistance() {
        return 1.0f;
    }

    protected boolean isDrawCirclePoint() {
        return true;
    }

    public int size() {
        return baseAction.getPoints().size();
    }

    /**
     * A newest point such as (0,0) or (5,-5) has x+y equal to zero and so counts as the stroke's
     * end marker.
     */
    public boolean isEnd() {
        return getPosPointFromEnd(0).getX() + getPosPointFromEnd(0).getY() == 0;
    }

}
