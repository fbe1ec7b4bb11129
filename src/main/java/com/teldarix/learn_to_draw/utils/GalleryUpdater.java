package com.teldarix.learn_to_draw.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.teldarix.baselibrary.BaseItemImageView;
import com.teldarix.learn_to_draw.helpers.SvgDrawer;

import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads the list images off the main thread. A result lands only on an ImageView whose latest
 * request it answers.
 */
public class GalleryUpdater {

    private static GalleryUpdater instance;
    private ExecutorService executor = Executors.newFixedThreadPool(2);
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    // the latest request of each view, for its image and for its badge
    private WeakHashMap<ImageView, String> imageWanted = new WeakHashMap<>();
    private WeakHashMap<ImageView, String> badgeWanted = new WeakHashMap<>();

    public static synchronized GalleryUpdater getInstance() {
        if (instance == null) {
            instance = new GalleryUpdater();
        }
        return instance;
    }

    private interface Source {
        Bitmap load();
    }

    /**
     * A group's logo (an SVG asset) drawn with thick strokes in the group's colour.
     */
    public void loadImage(String path, ImageView view, int width, int height, int mode, int color) {
        loadThumbnail(path, view, width, height, mode, color);
    }

    /**
     * Renders an SVG asset. Bit 0 of mode puts the bitmap in the image (else in the badge of a
     * BaseItemImageView), bit 1 doubles the strokes; a color of 0 is the default svg colour.
     */
    public void loadThumbnail(final String path, ImageView view, final int width, final int height,
                              final int mode, final int color) {
        final Context context = view.getContext().getApplicationContext();
        boolean image = (mode & 1) != 0;
        if (image) {
            badgeWanted.remove(view);
        }
        request(image ? imageWanted : badgeWanted, path, view, new Source() {
            @Override
            public Bitmap load() {
                return SvgDrawer.loadBitmap(context, path, width, height, (mode & 2) != 0, color);
            }
        });
    }

    public void loadFromFile(final String path, ImageView view, final int width, final int height) {
        request(imageWanted, path, view, new Source() {
            @Override
            public Bitmap load() {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);
                options.inSampleSize = 1;
                while (width > 0 && options.outWidth / (options.inSampleSize * 2) >= width
                        && options.outHeight / (options.inSampleSize * 2) >= height) {
                    options.inSampleSize *= 2;
                }
                options.inJustDecodeBounds = false;
                return BitmapFactory.decodeFile(path, options);
            }
        });
    }

    public void loadFromUrl(final String url, ImageView view, int width, int height) {
        request(imageWanted, url, view, new Source() {
            @Override
            public Bitmap load() {
                return AppUtils.downloadBitmap(url);
            }
        });
    }

    /**
     * A saved work at full size when width and height are 0.
     */
    public void displayImage(String path, ImageView view, int width, int height) {
        loadFromFile(path, view, width, height);
    }

    public void scanFile(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }

    private void request(final WeakHashMap<ImageView, String> wanted, final String key, final ImageView view,
                         final Source source) {
        wanted.put(view, key);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = source.load();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap == null || !key.equals(wanted.get(view))) {
                            return;
                        }
                        wanted.remove(view);
                        if (wanted == badgeWanted) {
                            ((BaseItemImageView) view).setSvgImageBitmap(bitmap);
                        } else {
                            view.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }
}
