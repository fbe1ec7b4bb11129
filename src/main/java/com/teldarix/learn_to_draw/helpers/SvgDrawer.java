/*
 * Loads an SVG asset through Decoder and draws it centred and scaled into a target width and
 * height. recordPaths replays the drawing into a Canvas subclass that, instead of painting,
 * captures every drawn path in target coordinates, splitting each into per-contour SvgPaths
 * grouped per drawPath call with measured lengths; renderToBitmap then strokes those recorded
 * paths in one colour. load, setWidth and setHeight must come before recordPaths, since draw reads
 * them. The static loadBitmap works on its own, rendering an asset straight to a bitmap with a
 * forced stroke colour and an optional doubled stroke width.
 */
package com.teldarix.learn_to_draw.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;

import com.caverock.androidsvg.PreserveAspectRatio;
import com.caverock.androidsvg.SVG;
import com.teldarix.baselibrary.Decoder;
import com.teldarix.learn_to_draw.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class SvgDrawer {

	private SVG svg;
	private int width;
	private int height;
	private float strokePadding;
	private Context context;

	private List<PathGroup> paths;
	/**
	 * Fraction of the target the drawing may fill; draw shadows this field with a local scale.
	 */
	private float scale = 0.9f;

	public SvgDrawer() {
		paths = new ArrayList<PathGroup>();
	}

	public void load(Context context, String filePath) {
		this.context = context;
		InputStream inputStream = null;
		try {
			inputStream = context.getAssets().open(filePath);
			svg = SVG.getFromInputStream(Decoder.decodeStream(inputStream));
		} catch (Exception e) {
			// an unreadable asset leaves the drawing unchanged
			return;
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
				}
			}
		}
		// UNSCALED stops the library fitting the view box itself, leaving the fitting to draw's
		// translate and scale.
		svg.setDocumentPreserveAspectRatio(PreserveAspectRatio.UNSCALED);
	}

	public void recordPaths() {
		// Clearing first makes repeated calls replace the recorded paths rather than append.
		paths.clear();
		draw(new PathRecordingCanvas());
	}

	private void draw(Canvas canvas) {
		RectF bound = svg.getDocumentViewBox();

		// Fits view box plus padding into scale times the target and centres it: width 1000,
		// height 800, view box 200 by 100, padding 0 give scaleX 900/200 = 4.5 and scaleY 720/100
		// = 7.2, so 4.5, then offsets (1000 - 900)/2 = 50 and (800 - 450)/2 = 175.
		float scaleX = (float) width * scale / (bound.width() + strokePadding);
		float scaleY = (float) height * scale / (bound.height() + strokePadding);
		float scale = Math.min(scaleX, scaleY);

		canvas.translate((width - bound.width() * scale) / 2f, (height - bound.height() * scale) / 2f);
		canvas.scale(scale, scale);

		svg.renderToCanvas(canvas);
	}

	public Bitmap renderToBitmap(int pathColor) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(pathColor);
		// context is the one stored by load, so load must run first.
		paint.setStrokeWidth(context.getResources().getDimensionPixelSize(R.dimen.dimen_3dp));
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		Canvas dstCanvas = new Canvas(bitmap);
		for (int i = 0; i < paths.size(); i++) {
			PathGroup pathGroup = paths.get(i);
			for (int j = 0; j < pathGroup.getPathCount(); j++) {
				SvgPath path = pathGroup.getPath(j);
				dstCanvas.drawPath(path.path, paint);
			}
		}
		return bitmap;
	}

	public int getPathCount() {
		return paths.size();
	}

	public List<PathGroup> getPaths() {
		return paths;
	}

	public PathGroup getPath(int index) {
		return paths.get(index);
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setStrokePadding(float strokePadding) {
		this.strokePadding = strokePadding;
	}

	public static Bitmap loadBitmap(Context context, String filePath, int width, int height, final boolean thickStroke,
			int strokeColor) {
		InputStream inputStream = null;
		SVG svg;
		try {
			inputStream = context.getAssets().open(filePath);
			svg = SVG.getFromInputStream(Decoder.decodeStream(inputStream));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		svg.setDocumentPreserveAspectRatio(PreserveAspectRatio.UNSCALED);

		// Zero picks the resource colour; any other value is forced opaque, so 0x336699 becomes
		// 0xff336699.
		if (strokeColor == 0) {
			strokeColor = context.getResources().getColor(R.color.svg_color);
		} else {
			strokeColor = 0xff000000 | strokeColor;
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		final int colorValue = strokeColor;
		// Each path the renderer strokes gets round caps and joins, the fixed colour and, with
		// thickStroke, twice the SVG's width; the renderer's Paint is changed in place.
		Canvas canvas = new Canvas(bitmap) {
			@Override
			public void drawPath(Path path, Paint paint) {
				paint.setStrokeCap(Paint.Cap.ROUND);
				paint.setStrokeJoin(Paint.Join.ROUND);
				paint.setColor(colorValue);
				if (thickStroke) {
					paint.setStrokeWidth(paint.getStrokeWidth() * 2);
				}
				super.drawPath(path, paint);
			}
		};
		RectF bound = svg.getDocumentViewBox();

		// Fixed 5-unit padding and no 0.9 factor: a 300 by 300 target with a 100 by 100 view box
		// gives 300/105, about 2.86.
		float scaleX = (float) width / (bound.width() + 5);
		float scaleY = (float) height / (bound.height() + 5);
		float scale = Math.min(scaleX, scaleY);

		canvas.translate((width - bound.width() * scale) / 2f, (height - bound.height() * scale) / 2f);
		canvas.scale(scale, scale);

		svg.renderToCanvas(canvas);
		return bitmap;
	}

	/**
	 * The contours of one drawPath call in drawing order, with their summed length.
	 */
	public static class PathGroup {
		private List<SvgPath> paths;
		private float length;

		public PathGroup() {
			paths = new ArrayList<SvgPath>();
			length = 0;
		}

		public void addPath(SvgPath path) {
			paths.add(path);
			length += path.length;
		}

		public float getLength() {
			return length;
		}

		public int getPathCount() {
			return paths.size();
		}

		public SvgPath getPath(int index) {
			return paths.get(index);
		}

		public float getPathLength(int index) {
			return paths.get(index).length;
		}
	}

	public static class SvgPath {

		/**
		 * One Region shared by every SvgPath, overwritten by each constructor before its bounds
		 * are read; clipRegion spans the full int range so setPath does not clip.
		 */
		private static final Region scratchRegion = new Region();
		private static final Region clipRegion = new Region(Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE,
				Integer.MAX_VALUE);

		public final Path path;
		public final PathMeasure measure;
		public final float length;
		final Rect bounds;

		SvgPath(Path path) {
			this.path = path;
			measure = new PathMeasure(path, false);
			length = measure.getLength();

			scratchRegion.setPath(path, clipRegion);
			bounds = scratchRegion.getBounds();
		}
	}

	private class PathRecordingCanvas extends Canvas {

		private final Matrix matrix = new Matrix();

		@Override
		public int getWidth() {
			// The recording canvas has no bitmap, so it reports the drawer's target size.
			return width;
		}

		@Override
		public int getHeight() {
			return height;
		}

		@Override
		public void drawPath(Path path, Paint paint) {
			// Bakes the current translate and scale into the renderer's path in place, so recorded
			// coordinates are target pixels.
			getMatrix(matrix);
			path.transform(matrix);

			PathGroup pathGroup = new PathGroup();
			PathMeasure pathMeasure = new PathMeasure(path, false);

			// The do-while records the first contour even when it is the only one; each pass
			// copies the current contour into its own path.
			do {
				Path outPath = new Path();
				outPath.transform(matrix);
				pathMeasure.getSegment(0f, pathMeasure.getLength(), outPath, true);
				outPath.rLineTo(0, 0);
				pathGroup.addPath(new SvgPath(outPath));
			} while (pathMeasure.nextContour());

			paths.add(pathGroup);
		}
	}
	
}
