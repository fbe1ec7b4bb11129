package com.teldarix.learn_to_draw.brush;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ComposeShader;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.Shader;

import com.teldarix.learn_to_draw.R;
import com.teldarix.learn_to_draw.bean.BaseAction;
import com.teldarix.learn_to_draw.helpers.SvgDrawer;

import java.util.List;

/**
 * Soft eraser that paints the background back using a radial fade from full background colour at
 * the centre to transparent at the edge. The background is a plain colour, or a shader made from
 * an SVG line drawing or a bitmap. When a shader exists, each stamp combines it with the fade so
 * the image shows through the fade. The radius is a 16dp resource divided by radiusScale.
 * setRadiusScale must be called before drawing because it also sets the stamp spacing, which is
 * zero until then.
 */
public class Eraser extends BaseBrush<BaseAction> {

    private static final String TAG = "Eraser";
    private float radiusScale;

    /**
     * 画笔两点中线的距离
     */
    private float pointDistance;

    private int canvasColor;
    private int transparentCanvasColor;

    private BitmapShader mBitmapShader;

    @Override
    protected void initPaint() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStyle(Paint.Style.FILL);
        //初始化RadialGradient两个颜色值为canvas背景色
        canvasColor = mContext.getResources().getColor(R.color.canvas_color);
        // Same RGB with the alpha cleared, so 0xFFF5F5F5 becomes 0x00F5F5F5 and the gradient fades
        // only in alpha.
        transparentCanvasColor = canvasColor & 0x00ffffff;

    }

    public Eraser(Context context) {
        super(context);
    }


    @Override
    public float getRadius() {
        // At a density of 2, 16dp is 32 px, so a radiusScale of 2 gives 16.
        return mContext.getResources().getDimension(R.dimen.dimen_16dp) / radiusScale;
    }

    public void setRadiusScale(float radiusScale) {
        this.radiusScale = radiusScale;
        // Runs after radiusScale is stored so it uses the new radius: a 16 px radius gives spacing
        // of about 5.33 px.
        pointDistance = getRadius() / 3;
    }


    /**
     * Draws path groups 0 through svgNum inclusive over the background colour, so paths needs at
     * least svgNum + 1 groups. drawLinePoint swaps in a composed shader on each stamp.
     */
    public void setBackground(List<SvgDrawer.PathGroup> paths, int svgNum, int svgWidth, int svgHeight) {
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
     * Unlike the SVG overload, this leaves the paint's shader as it is; drawLinePoint picks up
     * mBitmapShader on the next stamp.
     */
    public void setBackground(Bitmap bitmap) {
        Bitmap bkBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bkBitmap);
        canvas.drawColor(mContext.getResources().getColor(R.color.canvas_color));
        canvas.drawBitmap(bitmap, 0, 0, null);
        mBitmapShader = new BitmapShader(bkBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
    }


    /**
     * Only the colour changes, so an earlier mBitmapShader still takes part in drawLinePoint.
     */
    public void setBackground() {
        mPaint.setColor(canvasColor);
    }

    /**
     * The eraser's colour is fixed: neither the action nor the paint changes.
     */
    @Override
    public void setColor(int color) {

    }

    @Override
    protected boolean isDrawCirclePoint() {
        return false;
    }


    @Override
    public void drawLinePoint(Canvas canvas, float px, float py, float scale) {
        // A new gradient is built for each stamp, centred on that stamp.
        RadialGradient shader = new RadialGradient(px, py, getRadius(),
                new int[]{canvasColor, transparentCanvasColor}, new float[]{0.0f, 1.0f}, Shader.TileMode.CLAMP);
        if (mBitmapShader != null) {
            // DST_IN keeps the background image scaled by the gradient's alpha, so the image shows
            // fully at the centre and fades out at the edge.
            mPaint.setShader(new ComposeShader(mBitmapShader, shader, PorterDuff.Mode.DST_IN));
        } else {
            mPaint.setShader(shader);
        }
        canvas.drawCircle(px, py, getRadius(), mPaint);
        updateBoundary(px, py, getRadius());
    }

    @Override
    protected void drawCirclePoint(Canvas canvas) {
        float px = getPosPoint(0).getX();
        float py = getPosPoint(0).getY();
        // Null positions spread the two colours evenly. This path uses the gradient alone and
        // ignores mBitmapShader.
        RadialGradient shader = new RadialGradient(px, py, getRadius(),
                new int[]{canvasColor, transparentCanvasColor}, null, Shader.TileMode.CLAMP);
        mPaint.setShader(shader);
        canvas.drawCircle(px, py, getRadius(), mPaint);
        updateBoundary(px, py, getRadius());
    }


    @Override
    protected float getPointDistance() {
        return pointDistance;
    }
}
