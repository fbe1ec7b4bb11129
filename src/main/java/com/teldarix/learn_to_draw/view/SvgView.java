/*
 * Animates the drawing of an SVG one step at a time. Each step is a group of paths, and a percent
 * from 0 to 1 reveals that fraction of the group's combined length, with a highlighter bitmap at
 * the stroke tip. advance() moves to the next step and animates the parent PaintingView's
 * translation and scale to frame that step. It then runs a PathAnimator, which drives setPercent
 * through the "percent" property. When a stroke ends, the percent returns to 0 and each
 * PathProgressListener gets the step through onPathStep; after the last step they get onFinished
 * and the zoom is reset.
 */
package com.teldarix.learn_to_draw.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;

import com.teldarix.learn_to_draw.R;
import com.teldarix.learn_to_draw.helpers.SvgDrawer;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SvgView extends View {
    private SvgDrawer svg;

    private Paint paint;
    private Set<PathProgressListener> listeners;

    /**
     * Index of the current path group in svg; reset to 0 by loadSvg and raised only by advance.
     */
    private int step;
    /**
     * Number of paths in the current group that are drawn in full before the partial one; set by
     * updatePath.
     */
    private int drawnCount;
    /**
     * Fraction of the current group's total length shown; at exactly 1 onDraw draws nothing.
     */
    private float percent;
    private boolean loaded;
    private Path path;
    /**
     * While true, onDraw shows the whole drawing as one bitmap instead of a partial stroke; the
     * first advance clears it.
     */
    private boolean beforeStart = true;
    /**
     * Set once advance passes the last step, so any later advance returns false.
     */
    private boolean finished = false;
    private boolean noSource = false;

    /**
     * Message 0 is sent 200 ms after restart and resets the percent once more; advance removes any
     * pending one so it cannot wipe a stroke that advance starts.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    setPercent(0);
                    break;
            }
        }
    };

    public interface PathProgressListener {
        void onPathStep(List<SvgDrawer.PathGroup> path, int step);
        /**
         * Every call in this class passes false.
         */
        void onFinished(boolean initState);
    }

    /**
     * Wraps an ObjectAnimator on the view's percent; duration, delay and interpolator are stored
     * and only applied to the animator in start().
     */
    public static class PathAnimator {
        private final ObjectAnimator animator;
        private OnStartListener startListener;
        private OnEndListener endListener;
        private PathAnimatorListener listener;
        private Interpolator interpolator;
        /**
         * Default in milliseconds; startPathAnimation replaces it on every stroke.
         */
        private int duration = 350;
        private int startDelay = 0;
        private SvgView view;
        private boolean cancelled;

        public interface OnEndListener {
            void onEnd();
        }

        public interface OnStartListener {
            void onStart();
        }

        public PathAnimator(SvgView view) {
            this.view = view;
            // The "percent" property name makes the animator call SvgView.setPercent on each
            // frame, going from 0 to 1.
            animator = ObjectAnimator.ofFloat(view, "percent", 0.0f, 1.0f);
        }

        public PathAnimator setDuration(int duration) {
            this.duration = duration;
            return this;
        }

        public PathAnimator setStartDelay(int startDelay) {
            this.startDelay = startDelay;
            return this;
        }

        public PathAnimator setEndListener(OnEndListener listener) {
            endListener = listener;
            // The PathAnimatorListener is attached only once, so repeated calls swap the callback
            // without stacking listeners; passing null leaves it attached but silent.
            if (this.listener == null) {
                this.listener = new PathAnimatorListener();
                animator.addListener(this.listener);
            }
            return this;
        }

        public void start() {
            cancelled = false;
            animator.setDuration(duration);
            animator.setInterpolator(interpolator);
            animator.setStartDelay(startDelay);
            // The listener of the previous start goes, so one runs per frame.
            animator.removeAllUpdateListeners();
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // cancel() only cancels the animator when isRunning() is true, which is not
                    // yet the case during the start delay; this flag makes the first frame after
                    // the delay cancel it and clear the stroke.
                    if (cancelled) {
                        animation.cancel();
                        view.setPercent(0);
                    }
                }
            });
            animator.start();
        }

        public boolean isRunning() {
            return animator.isRunning();
        }

        public void cancel() {
            if (animator.isRunning()) {
                animator.cancel();
            }
            cancelled = true;
        }

        private class PathAnimatorListener implements Animator.AnimatorListener {
            @Override
            public void onAnimationStart(Animator animation) {
                if (startListener != null) startListener.onStart();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Also reached when the animator is cancelled, because Animator.cancel() delivers
                // onAnimationEnd after onAnimationCancel; advance clears endListener first for
                // that reason.
                if (endListener != null) endListener.onEnd();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }
    }

    /**
     * Runs when a stroke animation ends: it clears the stroke by resetting the percent, then
     * reports the step just drawn.
     */
    private PathAnimator.OnEndListener endListener = new PathAnimator.OnEndListener() {
        @Override
        public void onEnd() {
            setPercent(0);
            for (PathProgressListener l : listeners) {
                l.onPathStep(svg.getPaths(), step);
            }
        }
    };

    private Bitmap highlighter;
    /**
     * Half the highlighter width, used to centre the bitmap horizontally on the stroke tip.
     */
    private int halfWidth;
    private Rect srcRect;
    private RectF dstRect;

    public SvgView(Context context) {
        this(context, null);
    }

    public SvgView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SvgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        svg = new SvgDrawer();

        paint = new Paint();
        paint.setColor(getResources().getColor(R.color.svg_color));
        paint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.dimen_3dp));
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);

        listeners = new HashSet<>();

        highlighter = BitmapFactory.decodeResource(getResources(), R.drawable.hightlighter_draw);
        halfWidth = highlighter.getWidth() / 2;
        // Covers the whole highlighter bitmap; dstRect is refilled on every draw.
        srcRect = new Rect(0, 0, highlighter.getWidth(), highlighter.getHeight());
        dstRect = new RectF();
    }

    /**
     * A null path sets noSource, so onDraw draws nothing and advance reports onFinished at once.
     * Either way the step state is reset and loaded is set, so the next draw shows the full
     * bitmap. The stroke padding and the paint's stroke width use the same dimension.
     */
    public void loadSvg(String svgPath) {
        if (svgPath != null) {
            noSource = false;
            svg.load(getContext(), svgPath);
            svg.recordPaths();
            svg.setStrokePadding(getResources().getDimensionPixelSize(R.dimen.dimen_3dp));
        } else {
            noSource = true;
        }

        step = 0;
        drawnCount = 0;
        beforeStart = true;
        finished = false;
        loaded = true;
        post(new Runnable() {
            @Override
            public void run() {
                invalidate();
            }
        });
    }

    /**
     * Tip of the partial stroke: updatePath writes it through getPosTan and onDraw reads it to
     * place the highlighter.
     */
    float[] position = new float[2];
    @Override
    protected void onDraw(Canvas canvas) {
        if (!loaded || noSource) {
            return;
        }

        if (beforeStart) {
            canvas.drawBitmap(svg.renderToBitmap(paint.getColor()), 0, 0, null);
            return;
        }
        if (percent == 1) {
            return;
        }
        // Earlier paths of the current group are drawn whole; path holds the partial part of the
        // path at index drawnCount.
        for (int i = 0; i < drawnCount; i++) {
            try {
                canvas.drawPath(svg.getPath(step).getPath(i).path, paint);
            } catch (Exception e) {
            }
        }

        canvas.drawPath(path, paint);
        if (percent != 0 && !animating) {
            // Draw the highlighter at the tip of the current stroke, tilted by its vertical position on screen
            canvas.save();
            // Example: height 1000, parent translationY 0 and scale 1, tip at y 500 gives
            // currentOffsetY 0 and an angle of -90 - 500/1000*45 = -112.5; a tip at y 0 gives -90
            // and at y 1000 gives -135.
            float targetOffsetY = getHeight() / 2 - ((View) getParent()).getTranslationY() / ((View) getParent()).getScaleY();
            float currentOffsetY = targetOffsetY - position[1];
            currentOffsetY *= ((View) getParent()).getScaleY();
            float rotateAngle = -90 - (getHeight() / 2 - currentOffsetY) / getHeight() * 45;
            canvas.rotate(rotateAngle, position[0], position[1]);
            // Shrinks the bitmap as the parent zooms in: parent scale 1 gives 1.0, and the maximum
            // zoom of 6 gives 0.3.
            float scale = 1.14f - 0.14f * ((View) getParent()).getScaleY();
            // The bitmap's top edge sits on the tip and is centred on it, so the rotation about
            // the tip swings the bitmap around that point.
            dstRect.set(position[0] - halfWidth * scale,
                    position[1],
                    position[0] + halfWidth * scale,
                    position[1] + scale * highlighter.getHeight());
            canvas.drawBitmap(highlighter, srcRect, dstRect, null);
            canvas.restore();
        }
    }

    /**
     * Also called by PathAnimator through the "percent" property; every call rebuilds the partial
     * path and redraws.
     */
    public void setPercent(float percent) {
        this.percent = percent;
        updatePath();
        invalidate();
    }

    public void setWidthHeight(int width, int height) {
        svg.setWidth(width);
        svg.setHeight(height);
    }

    /**
     * Walks the group's paths, subtracting each full length until the remainder fits in one path.
     * Example: lengths 10, 20, 30 and percent 0.5 give sofar 30. The first pass has drawnCount 0,
     * remainder 30 and length 10, so it goes on. The second pass has drawnCount 1, remainder 20
     * and length 20, so it stops. Path 0 is then drawn whole and path 1 up to length 20.
     */
    private void updatePath() {
        SvgDrawer.PathGroup group = svg.getPath(step);
        float sofar = group.getLength() * percent;
        drawnCount = -1;
        path = new Path();
        path.rewind();
        float pathLength = 0.0f;
        do {
            drawnCount++;
            sofar -= pathLength;
            pathLength = group.getPathLength(drawnCount);
        } while (sofar > pathLength && drawnCount < group.getPathCount() - 1);

        group.getPath(drawnCount).measure.getSegment(0, sofar, path, true);
        group.getPath(drawnCount).measure.getPosTan(sofar, position, null);
        // A zero-length operation lets a segment taken by getSegment show on a
        // hardware-accelerated canvas on older platform releases.
        path.rLineTo(0, 0);
    }

    public void setBeforeStart(boolean beforeStart) {
        this.beforeStart = beforeStart;
    }

    public int getCurStepPos() {
        return step;
    }

    public List<SvgDrawer.PathGroup> getPaths() {
        return svg.getPaths();
    }

    /**
     * Sets animating, so onDraw hides the highlighter and the next zoom end only reports the step
     * instead of starting a stroke. A running stroke is cancelled with its end listener still set,
     * so the cancel itself resets the percent and reports the current step.
     */
    public void restart() {
        animating = true;

        cancelPathAnimation();
        setPercent(0);
        handler.sendEmptyMessageDelayed(0, 200);
    }

    public boolean animating = false;
    /**
     * Returns false only when called again after the drawing finished. The first call after
     * loading frames step 0; later calls complete the current stroke, move to the next step and
     * frame it.
     */
    public boolean advance() {
        handler.removeMessages(0);

        animating = false;

        if (noSource) {
            for (PathProgressListener l : listeners) {
                l.onFinished(false);
            }
            return true;
        }

        if (!beforeStart) {
            // Jumps the current stroke to its end, which onDraw shows as nothing.
            setPercent(1);
        }

        if (beforeStart) {
            step = 0;
            beforeStart = false;
        } else {
            // The current step is the last one, so there is no step to move to.
            if (step >= svg.getPathCount() - 1) {
                if (!finished) {
                    // Read before cancelling, because cancelling makes isRunning() false. The
                    // animators are cancelled without their end callbacks, so the step is
                    // reported once, below, and no stroke starts after the drawing finished.
                    boolean hasAnimation = getPathAnimator().isRunning() || zoomAnimator.isRunning();
                    if (getPathAnimator().isRunning()) {
                        getPathAnimator().setEndListener(null).cancel();
                        percent = 1;
                        invalidate();
                    }
                    if (zoomAnimator.isRunning()) {
                        zoomAnimator.removeAllListeners();
                        zoomAnimator.cancel();
                    }
                    finished = true;
                    for (PathProgressListener l : listeners) {
                        if (hasAnimation) {
                            l.onPathStep(svg.getPaths(), step);
                        }
                        l.onFinished(false);
                    }
                    resetZoom();
                    return true;
                } else {
                    return false;
                }
            }

            // A stroke or zoom was cut short, so listeners still get this step reported before
            // step increments. The animators are cancelled without their end callbacks, which
            // would report it again or start the stroke of the old step.
            if (getPathAnimator().isRunning() || zoomAnimator.isRunning()) {
                if (getPathAnimator().isRunning()) {
                    getPathAnimator().setEndListener(null).cancel();
                }
                if (zoomAnimator.isRunning()) {
                    zoomAnimator.removeAllListeners();
                    zoomAnimator.cancel();
                }
                for (PathProgressListener l : listeners) {
                    l.onPathStep(svg.getPaths(), step);
                }
            }

            step++;
        }

        // When the zoom ends it starts the stroke of the new step, unless animating was set by
        // restart.
        zoomToFit();
        return true;
    }

    private void resetZoom() {
        // The parent must be a PaintingView; the cast throws otherwise.
        final PaintingView parentView = (PaintingView) getParent();
        final float startX = parentView.getTranslationX();
        final float startY = parentView.getTranslationY();
        final float startScale = parentView.getScaleX();

        // Replaces zoomAnimator so advance's isRunning checks see this animation; it moves
        // translation back to 0 and scale back to 1.
        zoomAnimator = ValueAnimator.ofFloat(0, 1.0f);
        zoomAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                parentView.setTranslationX(startX - startX * value);
                parentView.setTranslationY(startY - startY * value);
                parentView.setScaleX(startScale + (1 - startScale) * value);
                parentView.setScaleY(startScale + (1 - startScale) * value);
            }
        });
        zoomAnimator.setDuration(500);
        zoomAnimator.start();
    }

    private ValueAnimator zoomAnimator;
    /**
     * Frames the current step: it samples the step's bounding box, then animates the parent's
     * scale and translation from their present values so the box is centred and fills about 80% of
     * the parent.
     */
    private void zoomToFit() {
        SvgDrawer.PathGroup pathGroup = svg.getPath(step);
        float[] pos = new float[2];

        // Bounding box of the current step, sampled along each path
        pathGroup.getPath(0).measure.getPosTan(0.0f, pos, null);
        float minX = pos[0];
        float maxX = pos[0];
        float minY = pos[1];
        float maxY = pos[1];

        for (int i = 0; i < pathGroup.getPathCount(); i++) {
            // Samples one point per length unit along each path, so the box is approximate but
            // covers the whole stroke.
            for (float j = 0; j < pathGroup.getPath(i).length; j += 1.0f) {
                pathGroup.getPath(i).measure.getPosTan(j, pos, null);
                if (minX > pos[0]) {
                    minX = pos[0];
                } else if (maxX < pos[0]) {
                    maxX = pos[0];
                }
                if (minY > pos[1]) {
                    minY = pos[1];
                } else if (maxY < pos[1]) {
                    maxY = pos[1];
                }
            }
        }

        final PaintingView parentView = (PaintingView) getParent();
        final float startX = parentView.getTranslationX();
        final float startY = parentView.getTranslationY();
        final float startScale = parentView.getScaleX();
        float scaleX = parentView.getWidth() / (maxX - minX) * 0.80f;
        float scaleY = parentView.getHeight() / (maxY - minY) * 0.80f;
        final float fitScale = scaleX < scaleY ? scaleX : scaleY;
        // Clamps the fit to 1 through 6. Example: a 1000x1600 parent and a 200x100 box give 4 and
        // 12.8, so the end scale is 4. A zero-width box gives an infinite ratio, which the clamp
        // turns into 6.
        final float endScale = 1 > fitScale ? 1 : (fitScale < 6 ? fitScale : 6);
        final float deltaScale = endScale - startScale;
        // Moves the box centre to the parent centre at the end scale. Example: width 1000, minX
        // 100, maxX 300 and end scale 4 give (1000-400)/2*4 = 1200, minus the current translation.
        final float deltaX = (parentView.getWidth() - minX - maxX) / 2.0f * endScale - startX;
        final float deltaY = (parentView.getHeight() - minY - maxY) / 2.0f * endScale - startY;

        zoomAnimator = ValueAnimator.ofFloat(0, 1.0f);
        zoomAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                parentView.setTranslationX(startX + deltaX * value);
                parentView.setTranslationY(startY + deltaY * value);
                parentView.setScaleX(startScale + deltaScale * value);
                parentView.setScaleY(startScale + deltaScale * value);
            }
        });
        zoomAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // After restart, the step is reported without drawing its stroke.
                if (animating) {
                    setPercent(0);
                    if (endListener != null)
                        endListener.onEnd();
                } else {
                    startPathAnimation();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        zoomAnimator.setDuration(500);
        zoomAnimator.start();
    }

    private void startPathAnimation() {
        PathAnimator animator = getPathAnimator().setEndListener(endListener).setStartDelay(100);
        float length = svg.getPaths().get(step).getLength();
        // The duration grows with the square root of the on-screen length. Example: parent scale 4
        // and length 400 give sqrt(1600) = 40, so 40*60 = 2400 ms; the root is truncated before
        // the multiply.
        animator.setDuration((int) Math.sqrt(((View) getParent()).getScaleY() * length) * 60).start();
    }

    private void cancelPathAnimation() {
        getPathAnimator().cancel();
    }

    private PathAnimator pathAnimator;
    /**
     * Created on first use and reused for every step, so cancelling or re-targeting it affects the
     * stroke in progress.
     */
    public PathAnimator getPathAnimator() {
        if (pathAnimator == null) {
            pathAnimator = new PathAnimator(this);
        }
        return pathAnimator;
    }

    public Bitmap getSvgBitmap() {
        return svg.renderToBitmap(paint.getColor());
    }

    public void addListener(PathProgressListener listener) {
        // Held in a HashSet, so adding the same listener twice still gives one callback per event.
        listeners.add(listener);
    }
}
