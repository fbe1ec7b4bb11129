package com.teldarix.learn_to_draw.brush;

import android.content.Context;
import android.graphics.Canvas;

import com.teldarix.learn_to_draw.R;

import java.util.Random;

/**
 * Bitmap brush that stamps a small tinted texture at 0.3 of its half-width, about 1dp apart. Each
 * stamp is shifted by a small offset and turned to a random angle, giving a grainy stroke.
 */
public class Crayon extends BaseImgBrush {

    public Crayon(Context context) {
        super(context);
    }

    @Override
    protected int getDrawableId() {
        return R.drawable.labi;
    }

    @Override
    protected float getPointDistance() {
        return dimen_1dp;
    }

    @Override
    protected float getScale() {
        return 0.3f;
    }

    @Override
    public void drawLinePoint(Canvas canvas, float px, float py, float scale) {
        float radius = this.radius * getScale()*scale;
        // At a density of 3, 1dp is 3 px, so range = (int)(2.1 + 0.5) = 2 and the offsets fall in
        // -2..1.
        int range = (int) ((dimen_1dp * 0.7f) + 0.5f);
        if (range <= 0) {
            range = 1;
        }

        // Seeding from the integer coordinate means the same x, or the same y, always gets the
        // same offset.
        float tpx = px + new Random(((int) px << 10)).nextInt(range * 2) - range;
        float tpy = py + new Random(((int) py << 10)).nextInt(range * 2) - range;

        canvas.save();
        // Unseeded, so the rotation differs on every draw.
        canvas.rotate(new Random().nextInt(360), px, py);

        dstRect.set((int) (tpx - radius), (int) (tpy - radius), (int) (tpx + radius), (int) (tpy + radius));
        canvas.drawBitmap(mBitmap, srcRect, dstRect, null);
        canvas.restore();
        // Padding by range covers the shifted stamp.
        updateBoundary(px, py, (int) (radius + range));
    }

}
