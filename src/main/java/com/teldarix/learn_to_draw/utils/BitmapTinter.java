/*
 * Recolors a bitmap but keeps each pixel's alpha, so an alpha-shaped mask can be drawn in any
 * color.
 */
package com.teldarix.learn_to_draw.utils;

import android.graphics.Bitmap;

public class BitmapTinter {

    public static Bitmap tintBitmap(Bitmap bitmap, int color) {
        // Allocates a width × height scratch array per call; the three-argument form lets callers
        // reuse a buffer.
        return tintBitmap(bitmap, color, new int[bitmap.getWidth() * bitmap.getHeight()]);
    }

    public static Bitmap tintBitmap(Bitmap bitmap, int color, int[] pixels) {
        final int dstW = bitmap.getWidth();
        final int dstH = bitmap.getHeight();
        // pixels must hold at least width × height entries.
        bitmap.getPixels(pixels, 0, dstW, 0, 0, dstW, dstH);
        for (int i = 0; i < dstW * dstH; i++) {
            // Example: pixel 0x80112233 with color 0xFFAABBCC becomes 0x80AABBCC, since the tint's
            // alpha is dropped.
            pixels[i] = (pixels[i] & 0xff000000) |   //initial alpha
                    (color & 0xffffff);   //tint color
        }
        // A mutable bitmap is changed in place. An immutable one is copied into a new ARGB_8888
        // bitmap and then recycled, so callers must use the returned bitmap.
        if (bitmap.isMutable()) {
            bitmap.setPixels(pixels, 0, dstW, 0, 0, dstW, dstH);
        } else {
            Bitmap newBitmap = Bitmap.createBitmap(dstW, dstH, Bitmap.Config.ARGB_8888);
            newBitmap.setPixels(pixels, 0, dstW, 0, 0, dstW, dstH);
            bitmap.recycle();
            bitmap = newBitmap;
        }
        return bitmap;
    }

    private static final int[] paletteColors = {
            0xFFA8B7,
            0x3049,
            0xFFA868,
            0x68B7FF,
            0xFFFFFF,
            0x832996,
            0xC20009,
            0x2AE66D,
            0xFFD735,
            0x000000
    };

    private static final int[] highlightColors = {
            0xE1E1E1,
            0x07FF87,
            0x07FCFF,
            0x3665FF,
            0xF336FF,
            0xFF5454,
            0xFFF952
    };

    private static int[] scratchPixels = new int[5];
    private static int[] scratchChannels = new int[3];

}
