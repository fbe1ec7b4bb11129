package com.teldarix.learn_to_draw.brush;

import android.content.Context;
import android.graphics.Canvas;

import com.teldarix.learn_to_draw.R;
import com.teldarix.learn_to_draw.bean.BaseAction;

/**
 * Circle brush with a fixed radius taken from a 1.6dp resource instead of the action's radius. It
 * stamps every pixel along the curve and draws nothing for a tap.
 */
public class ChuSeXian extends BaseBrush<BaseAction> {

    public ChuSeXian(Context context) {
        super(context);
    }

    @Override
    public float getRadius() {
        // Read on every call, so setRadius has no effect on the drawing.
        return mContext.getResources().getDimensionPixelSize(R.dimen.dimen_1_6dp);
    }

    @Override
    protected void drawLine(Canvas canvas) {
        super.drawLine(canvas);
    }

    @Override
    protected float getPointDistance() {
        return 1;
    }

    @Override
    protected boolean isDrawCirclePoint() {
        return false;
    }
}
