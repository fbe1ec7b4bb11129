/*
 * Brush base that stamps a bitmap, decoded from the subclass's drawable, instead of circles, each
 * centred on a curve sample. The stamp's half-size is half the bitmap width times getScale() times
 * the speed scale. A colour change re-tints the bitmap through BitmapTinter.
 */
package com.teldarix.learn_to_draw.brush;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

import com.teldarix.learn_to_draw.R;
import com.teldarix.learn_to_draw.bean.BaseAction;
import com.teldarix.learn_to_draw.utils.BitmapTinter;

public abstract class BaseImgBrush extends BaseBrush<BaseAction> {
    private static final String TAG = "BaseImgBrush";
    protected Bitmap mBitmap;
    protected Rect srcRect;
    protected RectF dstRect;
    protected int radius;
    protected float dimen_1dp;

    public BaseImgBrush(Context context) {
        super(context);
        // getDrawableId is called during construction, before subclass fields are initialised, so
        // it must return a value that does not depend on them.
        mBitmap = BitmapFactory.decodeResource(mContext.getResources(), getDrawableId());
        srcRect = new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        dstRect = new RectF();
        // A 40-px-wide bitmap gives 20 here, which drawLinePoint shrinks to 20 * 0.75 = 15 by
        // default.
        radius = mBitmap.getWidth() / 2;
        dimen_1dp = context.getResources().getDimension(R.dimen.dimen_1dp);
    }

    protected abstract int getDrawableId();

    protected float getScale(){
        return 0.75f;
    }

    @Override
    public void setColor(int color) {
        super.setColor(color);
        mBitmap = BitmapTinter.tintBitmap(mBitmap, color);
    }

    @Override
    public boolean isDrawCirclePoint() {
        return false;
    }

    @Override
    protected float getPointDistance() {
        return 2;
    }

    @Override
    public void drawLinePoint(Canvas canvas, float px, float py,float scale) {
        // This local shadows the field; the field keeps the unscaled half-width.
        float radius = this.radius *getScale()*scale;
        dstRect.set(px - radius, py - radius, px + radius, py+ radius);
        canvas.drawBitmap(mBitmap, srcRect, dstRect, null);
        updateBoundary(px,py,radius);
    }

    @Override
    protected void drawCirclePoint(Canvas canvas) {
        drawLinePoint(canvas, getPosPoint(0).getX(), getPosPoint(0).getY());
    }
}
