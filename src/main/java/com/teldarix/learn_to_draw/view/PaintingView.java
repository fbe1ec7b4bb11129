/*
 * Hosts a square drawing surface of four stacked child views and turns single-finger touches into
 * undoable stroke layers. Loading starts after the first layout pass and runs on a background
 * HandlerThread, which later also runs each stroke: the UI thread only publishes the newest move
 * point in a volatile field, while a StrokeTask draws it onto the top view's canvas. When a stroke
 * ends, its bounding region is cut from the top view into a layer stored in an LRU cache under its
 * step number, and the top view is merged into the main view on the UI thread. Undo and redo only
 * move stepCount and rebuild the main view from a base bitmap plus the cached layers; evicted
 * layers are flattened into that base and raise baseStep, the floor for undo. The flags ready,
 * busy, finished, colorMode and bucketMode, set by the SVG trace callbacks and the setters, decide
 * whether a touch draws, fills or is ignored.
 */
package com.teldarix.learn_to_draw.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.util.LruCache;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.teldarix.learn_to_draw.R;
import com.teldarix.learn_to_draw.bean.LayerBitmap;
import com.teldarix.learn_to_draw.bean.Point;
import com.teldarix.learn_to_draw.brush.BaseBrush;
import com.teldarix.learn_to_draw.brush.ChuSeXian;
import com.teldarix.learn_to_draw.brush.Eraser;
import com.teldarix.learn_to_draw.helpers.StepRecorder;
import com.teldarix.learn_to_draw.helpers.SvgDrawer;
import com.teldarix.learn_to_draw.utils.BrushLoader;

import java.io.File;
import java.util.List;

/**
 * 绘画视图
 */
public class PaintingView extends FrameLayout implements SvgView.PathProgressListener {
    /**
     * topView takes the brush while a stroke is in progress and is merged into mainView when it
     * ends; trackView starts invisible and is shown in color mode.
     */
    private PaintingMainView mainView;
    private PaintingTopView topView;
    private PaintingTrackView trackView;

    private SvgView svgView;
    private ProgressDialog progressDialog;

    /**
     * Written on the UI thread and polled by the StrokeTask loop on the handler thread, so it is
     * volatile; true ends that loop.
     */
    private volatile boolean touchCancelled = false;//绘制是否取消
    /**
     * Set by a second finger or a cancel; a stroke ended this way is neither cropped into a step
     * nor merged.
     */
    private boolean multiTouch = false;//多指触碰
    /**
     * The stroke task waits while this is true, until the UI thread has merged and cleared the top
     * view.
     */
    private volatile boolean drawing = false;//是否在描绘

    /**
     * Holds only the latest move point, so a move that is not yet taken is overwritten by the next
     * one.
     */
    private volatile Point pendingPoint = null;//点缓存

    /**
     * While true, onTouchEvent ignores touches; it is cleared when the trace reports progress or
     * color-mode loading ends.
     */
    private boolean ready = true;//初始化完成
    /**
     * Once true, ACTION_UP does a bucket fill in bucket mode instead of reporting a stroke end,
     * and the eraser gets the plain background.
     */
    private boolean finished = false;
    private boolean locked = false;
    /**
     * Set while the SVG trace advances; touches are ignored until onPathStep or onFinished clears
     * it.
     */
    private boolean busy = false;//准备中
    private boolean bucketMode = false;//桶状态为选中
    private boolean eraserMode = false;//在橡皮擦模式
    private boolean colorMode = false;//上色模式
    /**
     * setColorMode(true) clears it; startColoring then only resets the counters, sets it back to
     * true and returns.
     */
    private boolean firstLoad = true;
    private boolean brushDrawn;//笔画是否已绘制
    /**
     * Cleared by undo, redo and the commit methods; the next stroke then drops the redo layers
     * before drawing.
     */
    private boolean stateSaved;//重做步骤已清理

    /**
     * Set in onMeasure to the smaller measured side, so both always hold the same value.
     */
    private int width, height; // 计算得到控件宽高
    /**
     * Layers baseStep+1 through stepCount make up the visible picture, and stepCount+1 through
     * maxStep are kept for redo.
     */
    private int stepCount, maxStep, baseStep; // 步数、最大步数、基本步数
    private Canvas baseCanvas;//画布
    /**
     * The picture below all cached layers: the track or saved color image, plus every layer
     * evicted from stepCache.
     */
    private Bitmap baseBitmap;//图层位图
    private int color;
    private BaseBrush brush;//画笔

    private StepRecorder historyManager;//步骤记录器
    /**
     * Runs the loading task and then each StrokeTask on one looper, so a stroke cannot start
     * before the previous task returns.
     */
    private Handler handler;
    private HandlerThread handlerThread;

    private String brushName;//笔刷名称
    private String svgPath;//svg文件路径
    private String painting;

    private PaintingListener listener;
    /**
     * Keyed by step number; entries evicted under memory pressure are drawn into baseBitmap.
     */
    private LruCache<Integer, LayerBitmap> stepCache;
    int touchMode;


    public PaintingView(Context context,AttributeSet attrs,int defStyleAttr){
        super(context,attrs,defStyleAttr);
        // The child views must exist before initState, whose layout listener sizes and loads them.
        initViews();
        initState();
    }

    public PaintingView(Context context){
        this(context,null);
    }

    public PaintingView(Context context,AttributeSet attrs){
        this(context,attrs,0);
    }

    /**
     * 初始化绘画view
     */
    private void initViews(){
        mainView = new PaintingMainView(getContext());
        topView = new PaintingTopView(getContext());
        trackView = new PaintingTrackView(getContext());
        svgView = new SvgView(getContext());

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mainView.setLayoutParams(params);
        topView.setLayoutParams(params);
        svgView.setLayoutParams(params);
        trackView.setLayoutParams(params);

        // FrameLayout draws later children above earlier ones, so trackView is on top, then
        // svgView, topView, and mainView at the bottom.
        addView(mainView);
        addView(topView);
        addView(svgView);
        addView(trackView);
        trackView.setVisibility(INVISIBLE);
    }
    private void initState() {
        // Default brush; BrushLoader builds a new brush from this class name at the start of each
        // stroke.
        brushName = ChuSeXian.class.getName();
        // With all three counters at zero, undo and redo both return 1 until a step is added.
        maxStep = baseStep = stepCount = 0;
        stateSaved = true;
        //布局完成后再开始加载
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                startLoading();
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    private void startLoading() {
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                // Consumes the back key, so the dialog cannot be dismissed that way while loading.
                return i == KeyEvent.KEYCODE_BACK;
            }
        });
        progressDialog.show();

        topView.initSize(width, height);
        mainView.initSize(width, height);
        trackView.initSize(width, height);

        // In color mode the SVG layer is hidden and gets no listeners; otherwise this view,
        // topView and mainView are told of trace progress.
        if (colorMode) {
            svgView.setVisibility(View.GONE);
        } else {
            svgView.addListener(this);
            svgView.addListener(topView);
            svgView.addListener(mainView);
        }
        svgView.setWidthHeight(width, height);

        historyManager = new StepRecorder();
        // An existing cache is kept, with its layers.
        if (stepCache == null) {
            stepCache = new StepCache();
        }
        // The thread outlives loading: every StrokeTask posted from onTouchEvent runs on it.
        handlerThread = new HandlerThread("");
        handlerThread.start();
        Looper threadLooper = handlerThread.getLooper();
        handler = new Handler(threadLooper);

        if (colorMode) {
            trackView.setVisibility(View.VISIBLE);
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (colorMode) {
                    // With a saved painting, its name selects the image file named "color" in that
                    // folder under the app files directory, and the image becomes the base
                    // picture.
                    if (painting != null) {
                        mainView.setPainting(painting);
                        trackView.setPainting(painting);

                        // The base bitmap is created once at the view size and only cleared on
                        // later reuse.
                        if (baseCanvas == null) {
                            baseBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
                            baseCanvas = new Canvas(baseBitmap);
                        } else {
                            baseCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                        }
                        baseCanvas.drawBitmap(BitmapFactory.decodeFile(getContext()
                                        .getFilesDir().getAbsolutePath() + File.separator + painting + File.separator + "color"),
                                0, 0, null);
                    } else {
                        // Without a saved painting, the track starts from the rendered SVG or,
                        // when there is no SVG path, from a blank bitmap.
                        if (svgPath != null) {
                            svgView.loadSvg(svgPath);
                            Bitmap bitmap = svgView.getSvgBitmap();
                            trackView.setPainting(bitmap);
                        } else {
                            trackView.setPainting(Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888));
                        }
                        mainView.setPainting(null);
                    }

                    if (historyManager == null) {
                        historyManager = new StepRecorder();
                    }
                    // The recorder is loaded with the track bitmap before any fill is asked of it.
                    historyManager.load(trackView.getBitmap());
                } else {
                    if (svgPath != null) {
                        svgView.loadSvg(svgPath);
                    }
                    // Keeps the handler thread, and so the loading dialog, busy for 500 ms before
                    // the UI step runs.
                    SystemClock.sleep(500);
                }

                // The dialog and the touch flags are handled back on the UI thread.
                post(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        if (colorMode) {
                            // Color mode enables touches at once, with finished set so that
                            // ACTION_UP fills rather than ending a trace stroke.
                            ready = false;
                            finished = true;
                        } else if (svgPath == null) {
                            startSvgTrace();
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = MeasureSpec.getSize(widthMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);
        // Forces a square: a 1080 by 1920 spec gives a 1080 by 1080 view.
        width = height = Math.min(width, height);
        setMeasuredDimension(width, height);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean result = false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A single finger keeps the parent from intercepting, so scrolling parents do not
                // steal the stroke.
                getParent().requestDisallowInterceptTouchEvent(true);
                result = super.dispatchTouchEvent(ev);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // The second finger ends the running stroke loop and marks it so it is not
                // committed; this event never reaches the children or onTouchEvent, and false is
                // returned.
                touchCancelled = true;
                multiTouch = true;
                // 多指触碰时允许父控件拦截
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            default:
                result = super.dispatchTouchEvent(ev);
                break;
        }
        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false on ACTION_DOWN means no further events of this gesture arrive here.
        if (ready || busy) {
            //未就绪
            return false;
        }

        boolean result = true;
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchCancelled = false;
                multiTouch = false;
                // After the trace is finished in bucket mode, ACTION_DOWN starts no stroke; the
                // fill happens on ACTION_UP.
                if (!(finished && bucketMode)) {
                    touchMode = 1;
                    // A stale point is dropped before the task is queued; the task then reads move
                    // points as they arrive.
                    pendingPoint = null;
                    handler.post(new StrokeTask(new Point(x, y, System.currentTimeMillis())));
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!touchCancelled) {
                    // Only the newest point is kept, so moves that arrive between reads by the
                    // stroke loop are skipped.
                    pendingPoint = new Point(x, y, System.currentTimeMillis());
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!touchCancelled) {
                    // The listener must have been set before touches arrive.
                    if (!finished) {
                        //模型未画完
                        listener.onStrokeEnd();
                    } else {
                        //模型已经画完
                        if (bucketMode) {
                            // The recorder returns the filled region as a layer, or null when
                            // nothing can be filled at this point, which makes the event return
                            // false.
                            LayerBitmap layer = historyManager.fill(x, y, color);
                            //没有可填充的区域
                            if (layer == null) {
                                result = false;
                                break;
                            }
                            mainView.drawLayer(layer);
                            //添加图层
                            listener.onStepCommitted();
                            stepCount++;
                            // Setting maxStep to the new step ends the redo range here, as a
                            // stroke does.
                            maxStep = stepCount;
                            //图层回撤提交
                            stepCache.put(stepCount, layer);
                        }
                    }
                }
                // Also stops the stroke loop on the handler thread, which then commits the stroke.
                touchCancelled = true;
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancel is treated like a second finger, so the stroke is dropped.
                touchCancelled = true;
                multiTouch = true;
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Clamps the brush bounds to the view and the top bitmap, then to bounds when given. For
     * example, brush bounds of -5, 10, 300, 2000 on a 1080 view give a 300 by 1070 layer at (0,
     * 10).
     */
    private void cropToStep(Rect bounds) {
        int left, top, right, bottom;
        right = Math.min(getWidth(), topView.getBitmap().getWidth());
        bottom = Math.min(getHeight(), topView.getBitmap().getHeight());

        left = brush.getLeft() > 0 ? (int) brush.getLeft() : 0;
        top = brush.getTop() > 0 ? (int) brush.getTop() : 0;
        right = brush.getRight() < right ? (int) brush.getRight() : right;
        bottom = brush.getBottom() < bottom ? (int) brush.getBottom() : bottom;

        if (bounds != null) {
            left = left <= bounds.left ? bounds.left : left;
            top = top <= bounds.top ? bounds.top : top;
            right = right >= bounds.right ? bounds.right : right;
            bottom = bottom >= bounds.bottom ? bounds.bottom : bottom;
        }

        // An empty or inverted region adds no step.
        if (right - left > 0 && bottom - top > 0) {
            Bitmap bitmap = Bitmap.createBitmap(topView.getBitmap(), left, top, right - left, bottom - top);
            LayerBitmap layer = new LayerBitmap();
            // The view's eraser flag, not the brush type, marks the layer, which redraw and
            // eviction then subtract instead of drawing.
            if (eraserMode) {
                layer.setEraser(true);
            }
            layer.setBitmap(bitmap);
            // redraw and entryRemoved draw the layer at this offset.
            layer.setLeft(left);
            layer.setTop(top);
            stepCount++;
            maxStep = stepCount;
            // The put may evict the least recently used layers, which entryRemoved flattens into
            // the base bitmap.
            stepCache.put(stepCount, layer);
        }
    }

    /**
     * Rebuilds the main view from the base bitmap and layers baseStep+1 through stepCount; with
     * baseStep 2 and stepCount 5 it draws layers 3, 4 and 5.
     */
    private void redraw() {
        mainView.clear();
        Canvas canvas = mainView.getCanvas();
        if (baseBitmap != null) {
            canvas.drawBitmap(baseBitmap, 0, 0, null);
        }
        int step = baseStep + 1;
        while (step <= stepCount && step > 0) {
            LayerBitmap layer = stepCache.get(step);
            try {
                // DST_OUT removes the destination wherever an eraser layer is opaque.
                if (layer.isEraser()) {
                    Paint paint = new Paint();
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                    canvas.drawBitmap(layer.getBitmap(), layer.getLeft(), layer.getTop(), paint);
                } else {
                    canvas.drawBitmap(layer.getBitmap(), layer.getLeft(), layer.getTop(), null);
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
                stepCount = maxStep = step - 1;
                return;
            }
            step++;
        }
        // invalidate is only called when running on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            mainView.invalidate();
        }
    }

    private void clearRedoSteps() {
        // With stepCount 3 and maxStep 6 this removes layers 4, 5 and 6; removal is not eviction,
        // so they are not flattened into the base.
        int i = stepCount + 1;
        while (i <= maxStep) {
            stepCache.remove(i);
            i++;
        }
        maxStep = stepCount;
    }

    /**
     * Returns 1 when nothing is left to undo, 2 when the undo reached baseStep, and 3 when more
     * undo steps remain.
     */
    public int undo() {
        if (stepCount == baseStep) {
            return 1;
        } else {
            // Makes the next stroke drop the steps above stepCount before adding its own.
            stateSaved = false;
            stepCount--;
            redraw();
            return stepCount == baseStep ? 2 : 3;
        }
    }

    /**
     * Returns 1 when nothing is left to redo, 2 when the redo reached maxStep, and 3 when more
     * redo steps remain.
     */
    public int redo() {
        if (stepCount == maxStep) {
            return 1;
        } else {
            stateSaved = false;
            stepCount++;
            redraw();
            return stepCount == maxStep ? 2 : 3;
        }
    }

    public void startSvgTrace() {
        // Blocks touches until the SVG view reports the next step or the end.
        busy = true;
        svgView.advance();
    }

    public void stopSvgTrace() {
        svgView.restart();
    }

    @Override
    public void onPathStep(List<SvgDrawer.PathGroup> paths, int index) {
        busy = false;
        ready = false;
        finished = false;
        listener.onTraceReady();
    }

    @Override
    public void onFinished(boolean success) {
        ready = false;
        finished = true;
        busy = false;
        listener.onSvgFinished();
    }

    public void commitTrackLayer() {
        // A new cache drops the old layers without eviction, so they are not flattened into the
        // base.
        if (stepCache.size() > 0) {
            stepCache = new StepCache();
        }
        maxStep = stepCount = 0;
        baseStep = 0;
        stateSaved = false;
        finished = true;
        if (baseCanvas == null) {
            baseBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            baseCanvas = new Canvas(baseBitmap);
        } else {
            baseCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        }
        // The track picture becomes the new base, under which undo cannot go.
        baseCanvas.drawBitmap(trackView.getBitmap(), 0, 0, null);

        mainView.prepareCommit();
        Bitmap bitmap = mainView.getBitmap();
        // The two bitmaps trade places: mainView gets the track picture and trackView gets
        // mainView's former bitmap.
        mainView.setBitmap(trackView.getBitmap());
        trackView.setBitmap(bitmap);
        mainView.invalidate();
        trackView.setVisibility(INVISIBLE);
    }


    public void startColoring() {
        locked = false;
        busy = false;
        maxStep = stepCount = baseStep = 0;
        stateSaved = false;

        // When setColorMode(true) cleared firstLoad, loading already prepared the color state, so
        // only the counters are reset here.
        if (!firstLoad) {
            firstLoad = true;
            return;
        }

        if (stepCache.size() > 0) {
            stepCache = new StepCache();
        }

        if (baseCanvas == null) {
            baseBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            baseCanvas = new Canvas(baseBitmap);
        } else {
            baseCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        }
        if (trackView.getBitmap() != null) {
            baseCanvas.drawBitmap(trackView.getBitmap(), 0, 0, null);
        }

        mainView.prepareColoring();
        Log.i("PaintingView", "startColor: mTrackView.setBitmap 1" + (trackView.getBitmap() == null));
        // With no track bitmap, a copy of the main picture becomes the track and the main view is
        // cleared; otherwise the two bitmaps swap.
        if (trackView.getBitmap() == null) {
            trackView.setBitmap(Bitmap.createBitmap(mainView.getBitmap()));
            mainView.clear();
        } else {
            Bitmap bitmap = mainView.getBitmap();
            mainView.setBitmap(trackView.getBitmap());
            trackView.setBitmap(bitmap);
        }
        Log.i("PaintingView", "startColor: mTrackView.setBitmap" + (trackView.getBitmap() == null));
        mainView.invalidate();
        trackView.invalidate();
        trackView.setVisibility(VISIBLE);

        progressDialog.setMessage(getResources().getString(R.string.loading));
        // The recorder reloads the new track bitmap on the handler thread while the dialog is
        // shown.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (historyManager == null) {
                    historyManager = new StepRecorder();
                }
                historyManager.load(trackView.getBitmap());
                progressDialog.dismiss();
            }
        });
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    public void setBucketMode(boolean b) {
        // Bucket mode and eraser mode exclude each other.
        bucketMode = b;
        eraserMode = false;
        mainView.setEraserMode(false);
    }

    public void setEraserMode(boolean b) {
        bucketMode = false;
        eraserMode = true;
        mainView.setEraserMode(true);
    }

    public void setPaintingListener(PaintingListener listener) {
        this.listener = listener;
    }

    public Bitmap composeBitmap(boolean paintingComposed) {

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(getResources().getColor(R.color.canvas_color));

        // Decides the stacking over the canvas color: true puts the track above the main picture,
        // false puts it below; only the false branch allows a null track bitmap.
        if (paintingComposed) {
            canvas.drawBitmap(mainView.getBitmap(), 0, 0, null);
            canvas.drawBitmap(trackView.getBitmap(), 0, 0, null);
        } else {
            if (trackView.getBitmap() != null) {
                canvas.drawBitmap(trackView.getBitmap(), 0, 0, null);
            }
            canvas.drawBitmap(mainView.getBitmap(), 0, 0, null);
        }
        return bitmap;
    }

    public Bitmap getColorBitmap() {
        return mainView.getBitmap();
    }

    public Bitmap getTrackBitmap() {
        return trackView.getBitmap();
    }

    public void setBrushName(String brushName) {
        // Picking a brush leaves bucket mode; eraser mode is left as it is.
        bucketMode = false;
        this.brushName = brushName;
    }

    public void setSvgPath(String path) {
        svgPath = path;
    }

    public void setColorMode(boolean b) {
        if (b) {
            // colorMode is read when loading starts after the first layout, so it has to be set
            // before then.
            firstLoad = false;
        }
        colorMode = b;
    }

    public void setPainting(String painting) {
        this.painting = painting;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void release() {
        try {
            // The loading and stroke thread ends; it and all below exist once loading has started.
            handlerThread.quit();
            mainView.recycle();
            trackView.recycle();
            topView.recycle();
            if (stepCache != null) {
                stepCache.evictAll();
                stepCache = null;
            }
            if (baseBitmap != null) {
                baseBitmap.recycle();
            }
            baseBitmap = null;
            historyManager.release();
            historyManager = null;
        } catch (NullPointerException ignored) {
        }
    }

    /**
     * onStepCommitted and onStrokeEnd are called on the UI thread.
     */
    public interface PaintingListener {
        void onStepCommitted();

        void onStrokeEnd();

        void onTraceReady();

        void onSvgFinished();
    }

    private class StepCache extends LruCache<Integer, LayerBitmap> {

        public StepCache() {
            // The limit is in kilobytes: 60 percent of what the heap can still grow into plus its
            // free part. With a 256 MB maximum, 64 MB total and 16 MB free, that is 208 MB, or
            // 212992 KB, giving 127795 KB.
            super((int) ((Runtime.getRuntime().maxMemory() - Runtime.getRuntime().totalMemory()
                    + Runtime.getRuntime().freeMemory()) / 1024) * 6 / 10);
        }

        @Override
        protected int sizeOf(Integer key, LayerBitmap value) {
            // Counts a layer in kilobytes; a 300 by 1070 ARGB_8888 layer has 1200 row bytes and
            // counts as 1253.
            return value.getBitmap().getRowBytes() * value.getBitmap().getHeight() / 1024;
        }

        @Override
        protected void entryRemoved(boolean evicted, Integer key, LayerBitmap oldValue, LayerBitmap newValue) {
            // Only evictions flatten a layer; remove calls and replaced entries leave the base
            // untouched. The evicted key becomes the new undo floor.
            if (evicted) {
                baseStep = key;
                if (baseCanvas == null) {
                    baseBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
                    baseCanvas = new Canvas(baseBitmap);
                }
                // The layer must be drawn at its stored offset before its bitmap is recycled. An
                // eraser layer takes away what lies under it, as in redraw.
                Paint paint = null;
                if (oldValue.isEraser()) {
                    paint = new Paint();
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                }
                baseCanvas.drawBitmap(oldValue.getBitmap(), oldValue.getLeft(), oldValue.getTop(), paint);
                oldValue.getBitmap().recycle();
            }
        }

    }

    private class StrokeTask implements Runnable {
        private Point point;

        public StrokeTask(Point firstPoint) {
            point = firstPoint;
        }

        @Override
        public void run() {
            // Keeps the top view updating continuously on the UI thread while the stroke is drawn.
            post(new Runnable() {
                @Override
                public void run() {
                    topView.setUpdateWithoutStop(true);
                }
            });
            // The first stroke after an undo, redo or commit drops the redo layers before drawing.
            if (!stateSaved) {
                clearRedoSteps();
                stateSaved = true;
            }

            brush = BrushLoader.createBrush(getContext(), brushName);
            if (brush == null) {
                return;
            }
            if (brush instanceof Eraser) {
                Eraser eraser = (Eraser) brush;
                //设置背景图
                if (finished && !locked) {
                    eraser.setBackground();
                } else {
                    eraser.setBackground(svgView.getPaths(), svgView.getCurStepPos(),
                            getWidth(), getHeight());
                }
                // The eraser radius follows the view's current horizontal scale.
                eraser.setRadiusScale(getScaleX());
            }

            brush.setColor(color);
            brush.addPoint(point);

            // This spins until UP, CANCEL or a second finger sets touchCancelled. Only the latest
            // move point is kept: it is taken before it is drawn, so a move that arrives while a
            // point is being drawn waits for the next round.
            while (!touchCancelled) {
                Point next = pendingPoint;
                if (next != null) {
                    pendingPoint = null;
                    if (brush.addPoint(next)) {
                        //绘制到顶层画布
                        brush.draw(topView.getCanvas());
                    }
                }
            }

            pendingPoint = null;
            brush.addPoint(new Point(0.0F, 0.0F, System.currentTimeMillis()));
            brush.draw(topView.getCanvas());
            topView.setUpdateWithoutStop(false);

            //裁剪到步骤
            if (brush.getRight() > brush.getLeft() && brush.getBottom() > brush.getTop() && !multiTouch) {
                cropToStep(null);
            }
            brushDrawn = true;
            // The task waits below until this runnable has merged and cleared the top view, so the
            // next stroke never draws onto an uncleared top canvas.
            drawing = true;
            post(new Runnable() {
                @Override
                public void run() {
                    if (brush.getRight() >= brush.getLeft() && !multiTouch) {
                        mainView.mergeBitmap(topView.getBitmap());
                        listener.onStepCommitted();
                    }
                    topView.clear();
                    drawing = false;
                }
            });

            // Polls every 10 ms, holding the handler thread, and with it any queued stroke, until
            // the merge is done.
            while (drawing) {
                SystemClock.sleep(10);
            }
        }

    }

}
