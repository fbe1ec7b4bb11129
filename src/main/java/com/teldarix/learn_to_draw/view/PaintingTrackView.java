package com.teldarix.learn_to_draw.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;

/**
 * The line art layer of colour mode, drawn over the colours.
 */
public class PaintingTrackView extends View {

    private Bitmap bitmap;

    public PaintingTrackView(Context context) {
        super(context);
    }

    /**
     * A saved layer, <files>/<painting>/<layer>, as a bitmap that can be drawn on.
     */
    static Bitmap loadLayer(Context context, String painting, String layer) {
        File file = new File(context.getFilesDir(), painting + File.separator + layer);
        return BitmapFactory.decodeFile(file.getAbsolutePath()).copy(Bitmap.Config.ARGB_8888, true);
    }

    /**
     * The bitmap is made only by setPainting or setBitmap.
     */
    public void initSize(int width, int height) {
    }

    public void setPainting(String painting) {
        setBitmap(loadLayer(getContext(), painting, "track"));
    }

    public void setPainting(Bitmap bitmap) {
        setBitmap(bitmap);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        postInvalidate();
    }

    public void recycle() {
        if (bitmap != null) {
            bitmap.recycle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, 0, 0, null);
        }
    }
}
