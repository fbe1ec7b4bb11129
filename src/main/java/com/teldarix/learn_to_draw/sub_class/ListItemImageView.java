/*
 * Draws a square list tile: black behind the base view's image, accent corner masks that make the
 * tile look rounded, and a bordered badge in the bottom-right corner when a badge bitmap is set.
 * initView builds the masks and paints once, onMeasure keeps the view square, and
 * setSvgImageBitmap stores the bitmap and its source bounds and then asks for a redraw. onDraw
 * reads that state on every pass.
 */
package com.teldarix.learn_to_draw.sub_class;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.util.AttributeSet;

import com.teldarix.baselibrary.BaseItemImageView;
import com.teldarix.learn_to_draw.R;

public class ListItemImageView extends BaseItemImageView {

    /**
     * Corner radius in pixels, also the accent border width around the badge and half the side of
     * the squares that flatten two badge corners.
     */
    private int dotSize;
    private Bitmap cornerTopLeft, cornerBottomLeft, cornerTopRight, cornerBottomRight;
    private Paint borderPaint, fillPaint;
    private Bitmap svgBitmap;
    private boolean hasSvg = false, hasBitmap = false;
    private Rect svgBounds;
    /**
     * Reference tile width the badge scales against; badgeSize is the badge side at that width
     * before the extra division by 1.5.
     */
    private int designWidth;
    private int badgeSize;
    private Rect cropRect;
    private RectF badgeRect;

    public ListItemImageView(Context context) {
        this(context, null);
    }

    public ListItemImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ListItemImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        final int color = getResources().getColor(R.color.colorAccent);
        dotSize = getResources().getDimensionPixelOffset(R.dimen.dimen_2dp);
        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
        fillPaint.setStrokeCap(Paint.Cap.ROUND);
        fillPaint.setStrokeJoin(Paint.Join.ROUND);
        fillPaint.setColor(Color.BLACK);
        Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
        fillPaint.setXfermode(xfermode);
        cornerTopLeft = Bitmap.createBitmap(dotSize, dotSize, Bitmap.Config.ARGB_8888);
        cornerTopRight = Bitmap.createBitmap(dotSize, dotSize, Bitmap.Config.ARGB_8888);
        cornerBottomLeft = Bitmap.createBitmap(dotSize, dotSize, Bitmap.Config.ARGB_8888);
        cornerBottomRight = Bitmap.createBitmap(dotSize, dotSize, Bitmap.Config.ARGB_8888);
        Canvas cornerTopLeftCanvas = new Canvas(cornerTopLeft);
        Canvas cornerTopRightCanvas = new Canvas(cornerTopRight);
        Canvas cornerBottomLeftCanvas = new Canvas(cornerBottomLeft);
        Canvas cornerBottomRightCanvas = new Canvas(cornerBottomRight);
        cornerTopLeftCanvas.drawColor(color);
        cornerTopRightCanvas.drawColor(color);
        cornerBottomLeftCanvas.drawColor(color);
        cornerBottomRightCanvas.drawColor(color);
        // The CLEAR paint erases whatever a circle covers. Each circle has radius dotSize and is
        // centred on the mask corner facing the tile's inside, so only the outer corner beyond the
        // quarter arc stays accent. For top-left the centre is (dotSize, dotSize).
        cornerTopLeftCanvas.drawCircle(dotSize, dotSize, dotSize, fillPaint);
        cornerTopRightCanvas.drawCircle(0, dotSize, dotSize, fillPaint);
        cornerBottomLeftCanvas.drawCircle(dotSize, 0, dotSize, fillPaint);
        cornerBottomRightCanvas.drawCircle(0, 0, dotSize, fillPaint);
        // The paint is reused for the badge fill, so the clear mode must be removed here or the
        // badge would erase pixels instead of painting accent.
        fillPaint.setXfermode(null);
        fillPaint.setColor(getResources().getColor(R.color.colorAccent));

        designWidth = getResources().getDimensionPixelOffset(R.dimen.dimen_182dp);
        badgeSize = getResources().getDimensionPixelOffset(R.dimen.dimen_92dp);
        cropRect = new Rect();
        cropRect.set(0, 0, badgeSize, badgeSize);
        badgeRect = new RectF();
        svgBounds = new Rect();
        borderPaint = new Paint();
        borderPaint.setColor(Color.BLACK);
        borderPaint.setStrokeJoin(Paint.Join.ROUND);
        borderPaint.setStrokeCap(Paint.Cap.ROUND);
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.FILL);
        borderPaint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.dimen_1dp));
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // Black goes first so uncovered areas stay black, and the corner masks go after super so
        // they sit above the image.
        canvas.drawColor(Color.BLACK);
        super.onDraw(canvas);
        canvas.drawBitmap(cornerTopLeft, 0, 0, null);
        canvas.drawBitmap(cornerTopRight, getWidth() - dotSize, 0, null);
        canvas.drawBitmap(cornerBottomLeft, 0, getHeight() - dotSize, null);
        canvas.drawBitmap(cornerBottomRight, getWidth() - dotSize, getHeight() - dotSize, null);
        if (hasSvg) {
            // Example: a tile exactly designWidth wide gives 1 / 1.5 ≈ 0.667, so the badge side is
            // about two thirds of badgeSize.
            float scale = getWidth() / (float) designWidth / 1.5f;

            //右下角位置
            float width = getWidth();
            float height = getWidth();
            float left = width - badgeSize * scale;
            float top = height - badgeSize * scale;
            badgeRect.set(left, top, width, height);
            // The accent round rectangle is the badge frame. The two squares below, 2 * dotSize on
            // a side, fill its bottom-left and top-right corners so they meet the tile edges
            // square.
            canvas.drawRoundRect(badgeRect, dotSize, dotSize, fillPaint);
            //底部
            canvas.drawRect(left, height - dotSize * 2, left + dotSize * 2, height, fillPaint);
            //右部
            canvas.drawRect(width - dotSize * 2, top, width, top + dotSize * 2, fillPaint);

            // Insetting only the left and top edges by dotSize leaves an accent border of that
            // width on those two sides, while the image runs to the right and bottom edges.
            badgeRect.set(left + dotSize, top + dotSize, width, height);
            canvas.drawRoundRect(badgeRect, dotSize, dotSize, borderPaint);

            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            // svgBounds spans the whole bitmap, so it is stretched to fill the inset rectangle
            // whatever its aspect ratio.
            canvas.drawBitmap(svgBitmap, svgBounds, badgeRect, borderPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Height also comes from the width spec, so the tile is square and the height spec only
        // reaches super.
        int measureSize = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(measureSize, measureSize);
    }

    @Override
    public void setSvgImageBitmap(Bitmap bitmap) {
        // A null bitmap only hides the badge; the old svgBitmap reference is kept but no longer
        // drawn.
        if (bitmap == null) {
            hasSvg = false;
        } else {
            hasSvg = true;
            svgBounds.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
            svgBitmap = bitmap;
        }
        invalidate();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        hasBitmap = true;
        super.setImageBitmap(bm);
    }
}
