/*
 * Hosts one drawing session in two modes. In the drawing mode an SVG outline is traced step by
 * step; in the coloring mode the picture is filled in. The intent's colorMode extra picks the
 * starting mode, and changeColorMode switches it later. Input from the header icons, pens and
 * color selector goes to PaintingView, whose PaintingListener callbacks come back here to update
 * buttons and start the next-step bounce. A main-thread Handler keyed by message codes repeats the
 * bounce, starts coloring and finishes saves that saveInBackground runs on a worker thread; a save
 * writes a PNG, the layer bitmaps and the works map under the app's files directory.
 */
package com.teldarix.learn_to_draw.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.teldarix.learn_to_draw.R;
import com.teldarix.learn_to_draw.AppConfig;
import com.teldarix.learn_to_draw.brush.Eraser;
import com.teldarix.learn_to_draw.dialog.CustomAdDialogView;
import com.teldarix.learn_to_draw.dialog.ShareDialog;
import com.teldarix.learn_to_draw.dialog.TextDialog;
import com.teldarix.learn_to_draw.utils.AppUtils;
import com.teldarix.learn_to_draw.utils.FileUtils;
import com.teldarix.learn_to_draw.utils.GalleryUpdater;
import com.teldarix.learn_to_draw.utils.PrefsHelper;
import com.teldarix.learn_to_draw.utils.ShareUtils;
import com.teldarix.learn_to_draw.view.ColorSelectorView;
import com.teldarix.learn_to_draw.view.PaintingView;
import com.teldarix.learn_to_draw.view.PenView;
import com.teldarix.learn_to_draw.widget.AnimatorEndListener;
import com.teldarix.learn_to_draw.widget.PenEnum;
import com.ew.sdk.SDKAgent;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class PaintingActivity extends BaseActivity implements View.OnClickListener, ColorSelectorView.OnColorChangeListener, PaintingView.PaintingListener, PenView.PenRequestListener {

    private PaintingView paintingView;
    private ProgressDialog saveDialog;
    private String resId;
    private String resName;
    private String paintingName;

    /**
     * Created on the main thread, so UI work from the save thread and the delayed bounce runs
     * here. Codes: 3 starts coloring, 4 ends a plain save, 5 runs one bounce, 6 dismisses the
     * progress dialog and finishes, 7 ends a save made on exit.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3:
                    paintingView.startColoring();
                    break;

                // The rating dialog appears only when countAndCheckAd flagged this save, and the
                // flag is cleared once it is shown; the share dialog follows its dismissal, or
                // opens at once otherwise.
                case 4:
                    saveDialog.dismiss();
                    if (AppConfig.needEvaluateDialog) {
                        TextDialog rateDialog = AppUtils.showEvaluateDialog(PaintingActivity.this, (FrameLayout) findViewById(R.id.root));
                        rateDialog.setOnDismissListener(new CustomAdDialogView.OnDialogDismissListener() {
                            @Override
                            public void onDismiss() {
                                showShareDialog();
                            }
                        });
                        rateDialog.show();
                        AppConfig.needEvaluateDialog = false;
                    } else {
                        showShareDialog();
                    }
                    isSaved = true;
                    break;
                case 5:
                    startNextStepBounce();
                    break;
                case 6:
                    saveDialog.dismiss();
                    finish();
                    break;
                // onBackPressed now sees isSaved true and finishes with RESULT_OK instead of
                // prompting again.
                case 7:
                    saveDialog.dismiss();
                    isSaved = true;
                    onBackPressed();
                    break;
            }
        }
    };
    /**
     * Cleared by every committed stroke and set after each save; together with isFirstStep it lets
     * back leave without the save prompt.
     */
    private boolean isSaved = false;
    /**
     * True until the first next-step click in drawing mode; set false at once in color mode.
     */
    private boolean isFirstStep = true;
    /**
     * Launch mode, kept so the share dialog can reopen the same list; colorModeActive tracks the
     * mode currently shown.
     */
    private boolean colorMode;
    private boolean colorModeActive = false;
    private boolean bounceEnabled = true;
    /**
     * A negative value means the bounce is not counting toward the transition. onSvgFinished
     * restarts it at 0 and each bounce end adds one, so the third bounce after that runs
     * playToColorTransition. The large negative start keeps the initial start-button bounce far
     * from 3, and 1000 set on returning to drawing makes onSvgFinished skip the bounce.
     */
    private int bounceCount = -100000;
    private Set<PenView> penViews;
    private PenView currentPen;
    private ColorSelectorView colorSelector;
    private int position;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_painting);
        SDKAgent.onCreate(this);
        paintingView = (PaintingView) findViewById(R.id.painting_view);
        // Missing extras fall back to position 0 and color mode on; the three strings may be null.
        position = getIntent().getIntExtra("pos", 0);
        colorMode = getIntent().getBooleanExtra("colorMode", true);
        resId = getIntent().getStringExtra("resId");
        resName = getIntent().getStringExtra("resName");
        paintingName = getIntent().getStringExtra("painting");
        initViews();
        // Color mode has no tracing step. With no SVG id, a saved painting is loaded by name, and
        // the next-step button is hidden.
        if (colorMode) {
            isFirstStep = false;
            if (resId == null && paintingName == null) {
                finish();
            } else if (resId == null) {
                paintingView.setPainting(paintingName);
            }
            findViewById(R.id.nextstep).setVisibility(View.GONE);
        }
        setupTools(colorMode);
        paintingView.setColorMode(colorMode);
        paintingView.setSvgPath(resId);
        paintingView.setPaintingListener(this);
        if (colorMode) {
            changeColorMode(true);
        }
        // Without an SVG there is nothing to trace, so the button stays hidden. Otherwise the
        // bounce loop starts after one second and repeats through message 5 until bounceEnabled is
        // cleared.
        if (resId == null)
            findViewById(R.id.nextstep).setVisibility(View.GONE);
        else {
            handler.sendEmptyMessageDelayed(5, 1000);
        }
        // Entry interstitial unless ads are off or the entry ad is set to be skipped.
        if (!AppConfig.noAd && !AppConfig.skipEnterAd) {
            SDKAgent.showInterstitial(this, "main");
        }
    }

    /**
     * Gathers every pen in the shared row plus the two drawing pens into one set, so a color
     * change reaches all of them and each reports its selection to onPenSelected. Being a set, it
     * holds a pen only once even if added twice.
     */
    private void initViews() {
        penViews = new HashSet<>();
        LinearLayout penRow = (LinearLayout) findViewById(R.id.pen_linear);
        for (int i = 0; i < penRow.getChildCount(); i++)
            penViews.add((PenView) penRow.getChildAt(i));
        penViews.add((PenView) findViewById(R.id.draw_pen_1));
        penViews.add((PenView) findViewById(R.id.draw_pen_2));
        for (PenView penView : penViews)
            penView.setRequestListener(this);
        ViewSwitcher tools = (ViewSwitcher) findViewById(R.id.tools);
        tools.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.toolbar_in));
        tools.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.toolbar_out));
    }

    /**
     * Shows the toolbar child for the given mode and takes that toolbar's first pen and color
     * selector. It then pushes the pen's brush and color into the painting view with bucket fill
     * off.
     */
    private void setupTools(boolean colorMode) {
        ViewSwitcher tools = (ViewSwitcher) findViewById(R.id.tools);
        currentPen = ((PenView) findViewById(colorMode ? R.id.color_pen_1 : R.id.draw_pen_1));
        colorSelector = ((ColorSelectorView) findViewById(colorMode ? R.id.color_selector : R.id.color_selector_draw));
        colorSelector.setOnColorChangeListener(this);
        if (colorMode) {
            tools.showNext();
            paintingView.setBrushName(currentPen.getPenName());
        } else {
            paintingView.setBrushName(currentPen.getPenName());
            tools.showPrevious();
        }
        paintingView.setBucketMode(false);
        paintingView.setColor(currentPen.getColor());
        // currentPen is read when the runnable runs. After one second it clicks whichever pen is
        // current then, which may differ from the one picked here.
        tools.postDelayed(new Runnable() {
            @Override
            public void run() {
                currentPen.onClick(null);
            }
        }, 1000);
    }

    /**
     * Plays one bounce of the next-step button, and its end listener queues the next one through
     * message 5. The loop therefore stops only when bounceEnabled is false at the next run. On the
     * third bounce after onSvgFinished resets the count, the queued message is removed and the
     * button flies into the to-color icon.
     */
    private void startNextStepBounce() {
        if (bounceEnabled) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(findViewById(R.id.nextstep), "translationY", 0, 0, -40, 10, 0);
            animator.setInterpolator(new AccelerateInterpolator());
            animator.setDuration(1000);
            animator.addListener(new AnimatorEndListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    handler.sendEmptyMessageDelayed(5, 1000);
                    bounceCount++;
                    if (bounceCount == 3) {
                        handler.removeMessages(5);
                        playToColorTransition();
                    }
                }
            });
            animator.start();
        }
    }

    /**
     * Grows the button to 1.2x in 100 ms, then over 200 ms moves its center onto the to-color icon
     * while shrinking to that icon's size and fading to half alpha. It does nothing once coloring
     * is active.
     */
    private void playToColorTransition() {
        if (!colorModeActive) {
            View pivot = findViewById(R.id.tocolor);
            final View nextStep = findViewById(R.id.nextstep);
            AnimatorSet set = new AnimatorSet();
            ValueAnimator growBounce = ValueAnimator.ofFloat(1f, 1.2f);
            growBounce.setDuration(100);
            growBounce.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float growth = (float) animation.getAnimatedValue();
                    nextStep.setScaleX(growth);
                    nextStep.setScaleY(growth);
                }
            });
            // Layout-space center difference. Example: pivot left 100, width 60 gives center 130;
            // button left 20, width 200 gives center 120; transX = 10.
            final float transX = pivot.getLeft() + pivot.getWidth() / 2 - nextStep.getLeft() - nextStep.getWidth() / 2;
            final float transY = pivot.getTop() + pivot.getHeight() / 2 - nextStep.getTop() - nextStep.getHeight() / 2;
            // Amount to shrink from 1.2 so the end scale equals the size ratio. Example: 1.2 -
            // 60/200 = 0.9, giving 1.2 - 0.9 = 0.3 at progress 1, that is 60/200.
            final float scaleXDelta = 1.2f - (float) pivot.getWidth() / (float) nextStep.getWidth();
            final float scaleYDelta = 1.2f - (float) pivot.getHeight() / (float) nextStep.getHeight();
            ValueAnimator bounceToDest = ValueAnimator.ofFloat(0f, 1f);
            bounceToDest.setDuration(200);
            bounceToDest.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float progress = (float) animation.getAnimatedValue();
                    nextStep.setTranslationX(transX * progress);
                    nextStep.setTranslationY(transY * progress);
                    nextStep.setScaleX(1.2f - scaleXDelta * progress);
                    nextStep.setScaleY(1.2f - scaleYDelta * progress);
                    nextStep.setAlpha(1.f - progress * 0.5f);
                }
            });
            // Either way the button ends up gone and bounces stop. If coloring started meanwhile,
            // the to-color icon is hidden. Otherwise onSvgFinished runs with a non-negative count
            // and shows that icon with its click listener.
            set.addListener(new AnimatorEndListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    bounceEnabled = false;
                    nextStep.setVisibility(View.GONE);
                    if (colorModeActive) {
                        findViewById(R.id.tocolor).setVisibility(View.INVISIBLE);
                    } else
                        onSvgFinished();
                }
            });
            set.play(growBounce).before(bounceToDest);
            set.start();
        }
    }

    /**
     * A new color from the selector goes to every pen and to the canvas, so switching pens keeps
     * the chosen color.
     */
    @Override
    public void onColorChanged(int color) {
        for (PenView penView : penViews) {
            penView.setColor(color);
        }
        paintingView.setColor(color);
    }

    /**
     * Dispatches header and step buttons by view id. It logs an analytics event named after the
     * action whenever one was set.
     */
    public void onHeadIconClick(View view) {
        String eventId = null;
        switch (view.getId()) {
            case R.id.back_to_draw:
                eventId = "back_to_draw";
                // Leaving coloring: the track layer is committed and the drawing tools come back.
                // The count of 1000 makes onSvgFinished show the to-color icon instead of the
                // go-coloring bounce. Outside coloring the same button goes back to the list.
                if (colorModeActive) {
                    bounceCount = 1000;
                    changeColorMode(false);
                    paintingView.commitTrackLayer();
                    onSvgFinished();
                } else {
                    eventId = "back_to_list";
                    onBackPressed();
                }
                break;
            case R.id.camera:
                eventId = "camera";
                saveWork(false);
                break;
            case R.id.undo:
                // Icons follow undo's return code. 1 disables undo; 2 disables undo and enables
                // redo; 3 enables redo; any other value leaves both icons as they are.
                switch (paintingView.undo()) {
                    case 1:
                        ((ImageView) findViewById(R.id.undo)).setImageResource(R.drawable.ic_undo_disable);
                        break;
                    case 2:
                        ((ImageView) findViewById(R.id.undo)).setImageResource(R.drawable.ic_undo_disable);
                        ((ImageView) findViewById(R.id.redo)).setImageResource(R.drawable.ic_redo_selector);
                        break;
                    case 3:
                        ((ImageView) findViewById(R.id.redo)).setImageResource(R.drawable.ic_redo_selector);
                        break;
                }
                eventId = "undo";
                break;
            case R.id.redo:
                // Mirror of undo. 1 disables redo; 2 disables redo and enables undo; 3 enables
                // undo.
                switch (paintingView.redo()) {
                    case 1:
                        ((ImageView) findViewById(R.id.redo)).setImageResource(R.drawable.ic_redo_disable);
                        break;
                    case 2:
                        ((ImageView) findViewById(R.id.undo)).setImageResource(R.drawable.ic_undo_selector);
                        ((ImageView) findViewById(R.id.redo)).setImageResource(R.drawable.ic_redo_disable);
                        break;
                    case 3:
                        ((ImageView) findViewById(R.id.undo)).setImageResource(R.drawable.ic_undo_selector);
                        break;
                }
                eventId = "redo";
                break;
            // The first click turns the start button into the next-step button and ends its
            // bounce. Every click hides the button and shows skip-to-end while the next trace step
            // plays. onStrokeEnd shows the button again, and onTraceReady hides skip.
            case R.id.nextstep:
                if (isFirstStep) {
                    eventId = "start_draw";
                    isFirstStep = false;
                    TextView textView = (TextView) findViewById(R.id.nextstep);
                    textView.setText(R.string.next_step);
                    textView.setBackgroundResource(R.drawable.btn_nextstep_selector);
                    bounceEnabled = false;
                } else {
                    eventId = "next_step";
                }
                findViewById(R.id.skip_to_end).setVisibility(View.VISIBLE);
                view.setVisibility(View.INVISIBLE);
                paintingView.startSvgTrace();
                break;
            // Skipping hides both step buttons and stops the trace.
            case R.id.skip_to_end:
                view.setVisibility(View.INVISIBLE);
                findViewById(R.id.nextstep).setVisibility(View.INVISIBLE);
                paintingView.stopSvgTrace();
                break;
        }
        if (eventId != null) {
            MobclickAgent.onEvent(this, eventId);
        }
    }

    /**
     * The eraser sets the eraser brush and keeps the current color. The bucket only turns on fill
     * mode and leaves the brush. Other pens set their brush class and turn fill off. For every pen
     * but the eraser, the canvas and selector take the pen's color. Always returns false.
     */
    @Override
    public boolean onPenSelected(PenEnum penEnum, PenView penView) {
        boolean keepColor = false;
        if (penEnum == PenEnum.Eraser) {
            paintingView.setEraserMode(true);
            paintingView.setBrushName(Eraser.class.getName());
            keepColor = true;
        } else if (penEnum == PenEnum.Bucket) {
            paintingView.setBucketMode(true);
        } else {
            paintingView.setBrushName(penEnum.getClsName());
            paintingView.setBucketMode(false);
        }
        currentPen = penView;
        if (!keepColor) {
            paintingView.setColor(currentPen.getColor());
            colorSelector.setSelectedColor(currentPen.getColor());
        }
        currentPen.select();
        return false;
    }

    @Override
    public void onTraceReady() {
        findViewById(R.id.skip_to_end).setVisibility(View.INVISIBLE);
    }

    @Override
    public void onStrokeEnd() {
        findViewById(R.id.nextstep).setVisibility(View.VISIBLE);
    }

    /**
     * Serves both the to-color icon and the go-coloring button. It switches to coloring, removes
     * both listeners so a later tap does nothing, and hides the button.
     */
    @Override
    public void onClick(View view) {
        bounceEnabled = false;
        changeColorMode(true);
        MobclickAgent.onEvent(this, "to_color");
        findViewById(R.id.tocolor).setOnClickListener(null);
        findViewById(R.id.nextstep).setOnClickListener(null);
        findViewById(R.id.nextstep).setVisibility(View.GONE);
    }

    /**
     * Any new stroke marks the work unsaved, enables undo and the camera, and disables the redo
     * icon.
     */
    @Override
    public void onStepCommitted() {
        isSaved = false;
        ((ImageView) findViewById(R.id.undo)).setImageResource(R.drawable.ic_undo_selector);
        ((ImageView) findViewById(R.id.redo)).setImageResource(R.drawable.ic_redo_disable);
        ((ImageView) findViewById(R.id.camera)).setImageResource(R.drawable.ic_camera_selector);
    }

    /**
     * Runs when a trace ends, from back_to_draw and at the end of the transition. While the count
     * is negative and an SVG exists, the button becomes go-coloring and bounces from a count of 0.
     * Otherwise the to-color icon appears and is wired to onClick.
     */
    @Override
    public void onSvgFinished() {
        if (bounceCount < 0 && resId != null) {
            TextView nextStepTv = (TextView) findViewById(R.id.nextstep);
            findViewById(R.id.skip_to_end).setVisibility(View.INVISIBLE);
            nextStepTv.setText(R.string.go_coloring);
            nextStepTv.setBackgroundResource(R.drawable.btn_gocoloring_selector);
            nextStepTv.setOnClickListener(this);
            nextStepTv.setVisibility(View.VISIBLE);
            bounceEnabled = true;
            bounceCount = 0;
            startNextStepBounce();
        } else {
            ImageView toColor = (ImageView) findViewById(R.id.tocolor);
            toColor.setVisibility(View.VISIBLE);
            toColor.setOnClickListener(this);
        }
    }

    /**
     * Undo and redo start disabled in the new mode. Coloring is started through message 3, so
     * startColoring runs on a later pass of the main loop, after setupTools has reset the tools.
     */
    public void changeColorMode(boolean active) {
        Log.i("PaintingActivity", "changeColorMode: " + active);
        ((ImageView) findViewById(R.id.undo)).setImageResource(R.drawable.ic_undo_disable);
        ((ImageView) findViewById(R.id.redo)).setImageResource(R.drawable.ic_redo_disable);
        colorModeActive = active;
        findViewById(R.id.tocolor).setVisibility(active ? View.INVISIBLE : View.VISIBLE);
        setupTools(active);
        if (active) {
            handler.sendEmptyMessage(3);
            // 风格绘画中如果广告没有打开，就每隔30s尝试去打开广告
            if (!AppConfig.noAd) {
                long time = System.currentTimeMillis();
                // Example: an ad last shown 25 s ago gives 25000, not above 30000, so none is
                // shown. One shown 31 s ago passes the check, and the new time is stored.
                if (time - AppConfig.lastInterstitialTime > 30 * 1000) {
                    SDKAgent.showInterstitial(this, "main");
                    AppConfig.lastInterstitialTime = time;
                }
            }
        }
    }

    /**
     * Decides before saving whether the rating dialog will follow. It then shows a progress
     * dialog, which an outside touch does not cancel and message 4 or 7 later dismisses, and
     * starts the background save. The interstitial is skipped when the rating dialog is due.
     */
    public void saveWork(final boolean exitAfterSave) {
        AppConfig.needEvaluateDialog = countAndCheckAd();
        saveDialog = new ProgressDialog(this);
        saveDialog.setMessage(getResources().getString(R.string.saving));
        saveDialog.setCanceledOnTouchOutside(false);
        saveDialog.show();
        saveInBackground(exitAfterSave);
        if (!AppConfig.noAd && !AppConfig.needEvaluateDialog) {
            SDKAgent.showInterstitial(this, "main");
        }
    }

    /**
     * Runs on a worker thread and reports back only through the handler. A new work is named by
     * the current time and a reopened one by paintingName, so later saves overwrite the same
     * files.
     */
    public void saveInBackground(final boolean exitAfterSave) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String picName = System.currentTimeMillis() + "";
                if (paintingName != null) {
                    picName = paintingName;
                }
                File imageDir = new File(getFilesDir(), "images");
                if (!imageDir.exists())
                    imageDir.mkdir();
                File imgFile = new File(imageDir, picName + ".png");
                FileUtils.saveBitmap(paintingView.composeBitmap(colorModeActive), imgFile);
                // The works map is keyed by resName and lists image paths newest first; it is
                // skipped entirely when null.
                HashMap<String, ArrayList<String>> worksMap = MainActivity.getSvgMap();
                if (worksMap != null) {
                    // A new work is prepended to its resource's list, creating the list on first
                    // use.
                    if (paintingName == null) {
                        ArrayList<String> list = worksMap.get(resName);
                        if (list == null) {
                            list = new ArrayList<>();
                            worksMap.put(resName, list);
                        }
                        list.add(0, imgFile.getAbsolutePath());
                    } else {
                        // move the existing work to the front of its list
                        String imgPath = imgFile.getAbsolutePath();
                        for (String key : worksMap.keySet()) {
                            ArrayList<String> list = worksMap.get(key);
                            // Only the first match in each list is moved.
                            for (int i = 0; i < list.size(); i++) {
                                if (imgPath.equals(list.get(i))) {
                                    list.add(0, list.remove(i));
                                    break;
                                }
                            }
                        }
                    }
                    // The whole map is rewritten to svg_map after each save.
                    File mapFile = new File(getFilesDir(), "svg_map");
                    if (!mapFile.exists()) {
                        try {
                            mapFile.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    FileUtils.writeObject(worksMap, mapFile.getAbsolutePath());
                }
                // Each work also gets a folder named like its image, holding the raw color and
                // track layers.
                File workDir = new File(getFilesDir(), picName);
                workDir.mkdir();
                File trackFile = new File(workDir, "track");
                File colorFile = new File(workDir, "color");
                // In drawing mode the layers are stored swapped: the color bitmap goes to track,
                // and the track bitmap goes to color. When there is no track yet, a blank bitmap
                // of the color bitmap's size goes to color instead.
                FileUtils.saveBitmap(paintingView.getColorBitmap(), colorModeActive ? colorFile : trackFile);
                if (colorModeActive || paintingView.getTrackBitmap() != null) {
                    FileUtils.saveBitmap(paintingView.getTrackBitmap(), colorModeActive ? trackFile : colorFile);
                } else {
                    FileUtils.saveBitmap(Bitmap.createBitmap(paintingView.getColorBitmap().getWidth(), paintingView.getColorBitmap().getHeight(), Bitmap.Config.ARGB_8888), colorFile);
                }
                GalleryUpdater.getInstance().scanFile(PaintingActivity.this, imgFile.getAbsolutePath());
                // Setting the name lets the share dialog find the PNG and makes the next save
                // reuse it; exitAfterSave picks message 7 over 4.
                paintingName = picName;
                handler.sendEmptyMessage(exitAfterSave ? 7 : 4);
            }
        }).start();
    }

    /**
     * An open custom ad dialog is closed first. Saved work, or drawing not yet started, finishes
     * with RESULT_OK. Otherwise the user is asked whether to save.
     */
    @Override
    public void onBackPressed() {
        View adDialog = findViewById(R.id.custom_ad_dialog_view);
        if (adDialog != null) {
            ((CustomAdDialogView) adDialog).close();
        } else if (isSaved || isFirstStep)
        {
            setResult(RESULT_OK);
            finish();
        } else {
            TextDialog textDialog = new TextDialog(this, (FrameLayout) findViewById(R.id.root));
            textDialog.setTitleId(R.string.save);
            textDialog.setMessageId(R.string.is_save_draw);
            textDialog.setPositiveText(R.string.save);
            textDialog.setNegativeText(R.string.not_save);
            textDialog.setOnDialogClickListener(new CustomAdDialogView.OnDialogClickListener() {
                @Override
                public void onClick(int id) {
                    switch (id) {
                        // Saving with exit ends through message 7, which calls this method again
                        // with isSaved true.
                        case R.id.dialog_positive:
                            saveWork(true);
                            break;
                        case R.id.dialog_negative:
                            MobclickAgent.onEvent(PaintingActivity.this, "exit_without_save");
                            // Declining skips RESULT_OK and uses the base back handling.
                            PaintingActivity.super.onBackPressed();
                            break;
                    }
                }
            });
            textDialog.setHasAD(true);
            textDialog.setActivity(this);
            textDialog.show();
        }
    }

    /**
     * Offers starting a new work from the same list, opening the works screen, or sharing. Either
     * navigation choice clears the activities above the target and finishes this one.
     */
    private void showShareDialog() {
        ShareDialog dialog = new ShareDialog(this, (FrameLayout) findViewById(R.id.root));
        dialog.setOnDialogClickListener(new CustomAdDialogView.OnDialogClickListener() {
            @Override
            public void onClick(int id) {
                Intent intent = null;
                switch (id) {
                    case R.id.dialog_positive:
                        MobclickAgent.onEvent(PaintingActivity.this, "save_new_work");
                        intent = new Intent(PaintingActivity.this, PaintingListActivity.class);
                        intent.putExtra("colorMode", colorMode);
                        intent.putExtra("pos", position);
                        break;
                    case R.id.dialog_negative:
                        MobclickAgent.onEvent(PaintingActivity.this, "save_my_work");
                        intent = new Intent(PaintingActivity.this, WorksActivity.class);
                        break;
                    default:
                        // Any other id is a share target, given the PNG saved as
                        // images/<paintingName>.png. Nothing happens without a name or without the
                        // images folder.
                        if (!TextUtils.isEmpty(paintingName)) {
                            File file = new File(getFilesDir(), "images");
                            if (!file.exists()) {
                                return;
                            }
                            ShareUtils.share(id, PaintingActivity.this, file.getAbsolutePath() + File.separator + paintingName + ".png");
                        }
                        break;
                }
                if (intent != null) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
            }
        });
        dialog.setPositiveText(R.string.new_work);
        dialog.setNegativeText(R.string.my_work_Lower);
        dialog.setActivity(this);
        dialog.show();
    }

    /**
     * Counts saves across launches in preferences and returns true on saves 3, 6, 12, 24, 48 and
     * 96, that is 3 shifted left by 0 to 5. Example: the 12th save matches i = 2. No count above
     * 96 returns true.
     */
    private boolean countAndCheckAd() {
        boolean showAd = false;
        int count = PrefsHelper.getInt(this, "counter", 0);
        count++;
        PrefsHelper.putInt(this, "counter", count);
        for (int i = 0; i < 6; i++) {
            if (count == (3 << i)) {
                showAd = true;
                break;
            }
        }

        return showAd;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the start-button bounce, which would otherwise queue itself on forever.
        bounceEnabled = false;
        handler.removeMessages(5);
        // The painting view is released after the pending bounce messages are dropped.
        paintingView.release();
    }
}
