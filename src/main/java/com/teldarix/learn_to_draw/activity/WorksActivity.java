/*
 * Shows the saved paintings from the app's internal "images" folder as a horizontal carousel with
 * one painting centred at a time. It adds save, delete and share buttons, and a tap reopens the
 * painting in PaintingActivity. Files are listed on a worker thread and handed to the main thread
 * through a Handler. The adapter surrounds the path list with two spacer views, so path i sits at
 * adapter position i + 1. The scroll listener adds up scrollOffset, snaps to the nearest item when
 * scrolling stops and derives currentIndex from it; the buttons, the tap handler and
 * deletePainting all read the path at that index.
 */
package com.teldarix.learn_to_draw.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.teldarix.learn_to_draw.R;
import com.teldarix.learn_to_draw.AppConfig;
import com.teldarix.learn_to_draw.dialog.CustomAdDialogView;
import com.teldarix.learn_to_draw.dialog.ShareDialog;
import com.teldarix.learn_to_draw.dialog.TextDialog;
import com.teldarix.learn_to_draw.utils.FileUtils;
import com.teldarix.learn_to_draw.utils.GalleryUpdater;
import com.teldarix.learn_to_draw.utils.PermissionUtils;
import com.teldarix.learn_to_draw.utils.ShareUtils;
import com.ew.sdk.SDKAgent;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Each ImageViewHolder registers this activity as its click listener, so onClick receives taps on
 * every painting.
 */
public class WorksActivity extends BaseActivity implements View.OnClickListener {
    private String logTag = "WorksActivity";

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private PaintingAdapter adapter;
    /**
     * Absolute file paths in descending order. Entry i is drawn at adapter position i + 1, and the
     * list is changed only on the main thread.
     */
    private List<String> paths;
    private Drawable noInternetDrawable;
    private GalleryUpdater imageLoader;

    private Handler handler;
    private View buttonBar;

    /**
     * True while the list settles after a fling. loadImage reads it to decide whether to start
     * image loads.
     */
    private boolean settling;
    private boolean snapPending;
    private ValueAnimator snapAnimator;
    /**
     * The last cumulative value the snap animator applied, so each update scrolls only by the
     * difference.
     */
    private int lastAnimatedOffset;

    /**
     * Horizontal pixels scrolled from the list's start, summed from every onScrolled dx. With
     * itemSize 300, an offset of 650 means index 2 plus 50 px.
     */
    private int scrollOffset = 0;
    private int currentIndex;
    /**
     * Every index computation divides scrollOffset by this width, so it must match the space one
     * item takes in the list.
     */
    private int itemSize;
    private int sideMargin;

    private Point screenSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_works);

        // initViews must run first: loadPaintings uses the handler, paths and adapter it creates.
        initViews();
        loadPaintings();

        SDKAgent.onCreate(this);
        //显示广告
        if (!AppConfig.noAd) {
            long now = System.currentTimeMillis();
            // Interstitials are throttled through the shared AppConfig.lastInterstitialTime. If
            // the last one was at 10000 ms and now is 35000 ms, the 25000 ms gap is under 30000
            // and none is shown.
            if (now - AppConfig.lastInterstitialTime > 30000) {
                SDKAgent.showInterstitial(this, "main");
                AppConfig.lastInterstitialTime = now;
            }
        }
    }

    private void initViews() {
        screenSize = new Point();
        getWindowManager().getDefaultDisplay().getSize(screenSize);

        // Swapping makes x the shorter side, so sideMargin is based on the portrait width even if
        // the activity starts in landscape.
        if (screenSize.x > screenSize.y) {
            int temp = screenSize.x;
            screenSize.x = screenSize.y;
            screenSize.y = temp;
        }

        buttonBar = findViewById(R.id.linear_button);

        recyclerView = (RecyclerView) findViewById(R.id.recycle_view);
        recyclerView.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);

        layoutManager = new LinearLayoutManager(this);

        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new PaintingAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new ScrollListener());
        imageLoader = GalleryUpdater.getInstance();
        noInternetDrawable = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.ic_nointernet));
        paths = new ArrayList<>();
        handler = new Handler();
        if (AppConfig.noAd) {
            findViewById(R.id.adv).setVisibility(View.GONE);
        }

        // Example: on a screen 1080 px wide with itemSize 400, sideMargin is 340, and spacer plus
        // item plus spacer fill exactly 1080 px.
        itemSize = (int) getResources().getDimension(R.dimen.work_item_height) + getResources().getDimensionPixelSize(R.dimen.dimen_20dp);

        // width of the spacer views that keep the first and last item centered
        sideMargin = (screenSize.x - itemSize) / 2;
    }

    private void loadPaintings() {
        final File imagesDir = new File(getFilesDir(), "images");
        // A folder that did not exist can hold no paintings, so the empty view is shown at once
        // and no listing thread starts.
        if (!imagesDir.exists()) {
            imagesDir.mkdir();
            findViewById(R.id.main_content).setVisibility(View.INVISIBLE);
            findViewById(R.id.empty).setVisibility(View.VISIBLE);

        } else {
            // The interstitial is skipped when the "evaluate" extra is true or ads are off. The
            // "showAD" extra defaults to true.
            if (!getIntent().getBooleanExtra("evaluate", false) && !AppConfig.noAd && !AppConfig.interstitialDisabled) {
                if (getIntent().getBooleanExtra("showAD", true)) {
                    SDKAgent.showInterstitial(this, "main");
                }
            }

            // Files are listed off the main thread into a list of their own. paths and the adapter
            // are touched only from the posted runnable, which runs on the main thread.
            new Thread(new Runnable() {

                @Override
                public void run() {

                    final List<String> found = new ArrayList<>();
                    // listFiles is used only for its filter callback. Because accept always
                    // returns true, every entry in the folder is collected.
                    imagesDir.listFiles(new FileFilter() {

                        @Override
                        public boolean accept(File pathname) {

                            found.add(pathname.getAbsolutePath());
                            return true;
                        }
                    });

                    // newest first
                    Collections.sort(found, new Comparator<String>() {

                        @Override
                        public int compare(String lhs, String rhs) {

                            // Negating compareTo sorts the paths in descending lexicographic
                            // order, so ".../b.png" comes before ".../a.png".
                            return -lhs.compareTo(rhs);
                        }
                    });

                    // The handler was created on the main thread in initViews, so this runnable
                    // runs there.
                    handler.post(new Runnable() {

                        @Override
                        public void run() {

                            paths.addAll(found);
                            if (paths.isEmpty()) {
                                findViewById(R.id.linear).setVisibility(View.INVISIBLE);
                                findViewById(R.id.empty).setVisibility(View.VISIBLE);
                            } else {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * currentIndex is recomputed here by rounding down. The dialog callbacks read currentIndex
     * when they fire, so they use whatever value it holds at that moment.
     */
    public void onOpItem(View view) {

        currentIndex = scrollOffset / itemSize;
        switch (view.getId()) {
            case R.id.save:
            case R.id.delete:
                // One dialog serves both save and delete. saveAction picks the analytics event,
                // the title, the message and the positive action.
                final boolean saveAction = view.getId() == R.id.save;
                MobclickAgent.onEvent(this, saveAction ? "save" : "delete");
                TextDialog dialog = new TextDialog(this, (FrameLayout) findViewById(R.id.root));
                dialog.setPositiveText(R.string.sure);
                dialog.setNegativeText(R.string.cancel);
                dialog.setOnDialogClickListener(new CustomAdDialogView.OnDialogClickListener() {
                    @Override
                    public void onClick(int id) {
                        switch (id) {
                            // Only the positive button acts; any other id leaves the painting
                            // untouched.
                            case R.id.dialog_positive:
                                if (saveAction) {
                                    // Without storage permission, nothing is saved in this
                                    // callback. onRequestPermissionsResult handles request code 0
                                    // by doing the same save.
                                    if (PermissionUtils.hasStoragePermission(WorksActivity.this)) {
                                        FileUtils.saveImage(WorksActivity.this, paths.get(currentIndex), true);
                                        Toast.makeText(WorksActivity.this, getString(R.string.success_save), Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    deletePainting();
                                }
                                break;
                        }
                    }
                });
                dialog.setMessageId(saveAction ? R.string.save_confirm : R.string.remove_confirm);
                dialog.setTitleId(saveAction ? R.string.save : R.string.delete);
                dialog.setActivity(this);
                dialog.setHasAD(true);
                dialog.show();
                break;
            case R.id.share:
                MobclickAgent.onEvent(this, "share");
                ShareDialog shareDialog = new ShareDialog(this, (FrameLayout) findViewById(R.id.root));
                shareDialog.setActivity(this);
                shareDialog.setOnDialogClickListener(new CustomAdDialogView.OnDialogClickListener() {
                    @Override
                    public void onClick(int id) {
                        // The id of the clicked share option goes straight to ShareUtils together
                        // with the current painting's path.
                        ShareUtils.share(id, WorksActivity.this, paths.get(currentIndex));
                    }
                });
                shareDialog.show();
                break;
        }
    }

    public void onBackHome(View view) {
        MobclickAgent.onEvent(this, "home");
        goHome();
    }

    @Override
    public void onClick(View v) {
        String thumbPath = null;
        try {
            // currentIndex normally holds the value set by the last snap or button press. The
            // catch falls back to recomputing it from scrollOffset.
            thumbPath = paths.get(currentIndex);
        } catch (ArrayIndexOutOfBoundsException e) {
            currentIndex = scrollOffset / itemSize;
            thumbPath = paths.get(currentIndex);
        }
        String fileName = new File(thumbPath).getName();
        Intent intent = new Intent(this, PaintingActivity.class);
        // The painting name is the file name up to its first dot, so "cat.png" becomes "cat".
        intent.putExtra("painting", fileName.substring(0, fileName.indexOf('.')));
        intent.putExtra("colorMode", true);
        // Request code 130 is matched in onActivityResult, which rebinds every item so changed
        // thumbnails are loaded again.
        startActivityForResult(intent, 130);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 0 is handled here; any other code goes to the superclass.
        if (requestCode == 0) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                FileUtils.saveImage(this, paths.get(currentIndex), true);
                Toast.makeText(this, "success", Toast.LENGTH_SHORT).show();
            } else
                Toast.makeText(this, "fail", Toast.LENGTH_SHORT).show();

        } else
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onBackPressed() {
        View customAdView = findViewById(R.id.custom_ad_dialog_view);
        // A view with the custom ad dialog's id means a dialog is open, so Back closes it instead
        // of leaving.
        if (customAdView != null) {
            ((CustomAdDialogView) customAdView).dismiss();
        } else
            goHome();
    }

    private void goHome() {

        // Starts MainActivity with a custom transition without finishing this activity.
        startActivity(new Intent(this, MainActivity.class));
        overridePendingTransition(R.anim.main_activity_in_enter, R.anim.main_activity_in_exit);
    }

    private void deletePainting() {
        // Rounds down, as onOpItem does: with itemSize 300, offsets 0 to 299 give index 0.
        currentIndex = scrollOffset / itemSize;
        String path = null;
        try {
            path = paths.get(currentIndex);
        } catch (Exception e) {
            Toast.makeText(this, R.string.delete_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        // The entry is removed before the adapter is notified, so getItemCount already reflects
        // the removal.
        paths.remove(currentIndex);

        // The leading spacer puts paths[i] at adapter position i + 1.
        adapter.notifyItemRemoved(currentIndex + 1);
        adapter.notifyItemRangeChanged(currentIndex + 1, paths.size() - currentIndex + 1);
        // The next painting moves into the centre, so the offset stays; only when the last one of
        // several was removed does the list scroll back one item, without reporting it to
        // onScrolled. The index is then recomputed by rounding down.
        if (currentIndex != 0 && currentIndex == paths.size())
            scrollOffset -= itemSize;
        currentIndex = scrollOffset / itemSize;

        File thumbFile = new File(path);
        String name = thumbFile.getName();
        // Each painting has a folder named after its thumbnail's file name up to the first dot, so
        // "cat.png" maps to filesDir/cat. Its files are deleted first because File.delete does not
        // remove a folder that still has contents.
        File objDir = new File(getFilesDir(), name.substring(0, name.indexOf('.')));
        File[] objFiles = objDir.listFiles();

        if (objFiles != null) {

            for (File file : objFiles) {

                file.delete();
            }
        }

        thumbFile.delete();
        objDir.delete();

        // Deleting the last painting switches to the empty view.
        if (paths.size() == 0) {
            findViewById(R.id.empty).setVisibility(View.VISIBLE);
            findViewById(R.id.linear).setVisibility(View.INVISIBLE);
        }

        Log.i(logTag, "deleteItem: " + paths.size() + " " + currentIndex);

        // Each value in the map lists thumbnail paths. In each list, the first entry equal to the
        // deleted path is removed, and the whole map is then written back to filesDir/svg_map.
        HashMap<String, ArrayList<String>> svgMap = MainActivity.getSvgMap();
        if (svgMap != null) {
            Set<String> keySet = svgMap.keySet();
            Iterator<String> iterator = keySet.iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                ArrayList<String> thumbs = svgMap.get(key);
                for (int i = 0; i < thumbs.size(); i++) {
                    if (path.equals(thumbs.get(i))) {
                        thumbs.remove(i);
                        break;
                    }
                }
            }
            File svgMapFile = new File(getFilesDir(), "svg_map");
            if (!svgMapFile.exists()) {
                try {
                    // If the file cannot be created, the error is only printed and writeObject is
                    // still called.
                    svgMapFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            FileUtils.writeObject(svgMap, svgMapFile.getAbsolutePath());
        }
    }

    /**
     * Fades the button bar between alpha 0 and 1 over 200 ms. The bar is made visible at the start
     * so a fade-out can be seen, and it ends INVISIBLE after a fade-out so it no longer gets
     * clicks.
     */
    private void animateButtons(final boolean show) {
        ValueAnimator alphaAnimator = ValueAnimator.ofFloat(show ? 0 : 1, show ? 1 : 0);
        alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                buttonBar.setAlpha((Float) animation.getAnimatedValue());
            }
        });
        alphaAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                buttonBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                buttonBar.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        alphaAnimator.setDuration(200);
        alphaAnimator.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the view cache and the loader reference, then asks the runtime for a garbage
        // collection.
        recyclerView.destroyDrawingCache();
        imageLoader = null;
        Runtime.getRuntime().gc();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 130) {
            adapter.notifyDataSetChanged();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * View type 1 is an empty spacer and type 2 is a painting; getItemViewType puts the spacers at
     * the two ends.
     */
    private class PaintingAdapter extends
            RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            RecyclerView.ViewHolder viewHolder;
            if (viewType == 1) {
                View view = new View(WorksActivity.this);
                // Spacers are sideMargin wide and 1 px high, so the first and last painting can
                // scroll to the centre.
                RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(sideMargin, 1);
                view.setLayoutParams(params);
                viewHolder = new RecyclerView.ViewHolder(view) {
                };
            } else {
                viewHolder = new ImageViewHolder(getLayoutInflater().inflate(R.layout.img_item, parent, false));
            }

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            if (getItemViewType(position) == 2) {
                ImageViewHolder imageViewHolder = (ImageViewHolder) holder;
                // Subtracting 1 skips the leading spacer, so position 1 shows paths[0].
                imageViewHolder.loadImage(paths.get(position - 1));
            }
        }

        @Override
        public int getItemCount() {
            // One spacer before and one after the paintings.
            return paths.size() + 2;
        }

        @Override
        public int getItemViewType(int position) {

            // first and last positions are spacer views
            return position == 0 || position == paths.size() + 1 ? 1 : 2;
        }
    }

    private class ImageViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;

        public ImageViewHolder(View itemView) {

            super(itemView);
            // The root of img_item is cast straight to ImageView, so that layout's root must be an
            // ImageView.
            imageView = (ImageView) itemView;
            imageView.setOnClickListener(WorksActivity.this);
        }

        public void loadImage(String filePath) {

            // The placeholder is set first so a recycled view never keeps showing the previous
            // painting while a load is pending or skipped.
            imageView.setImageDrawable(noInternetDrawable);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            // During a fling's settling no loads start. The notifyDataSetChanged calls on dragging
            // and idle rebind the items, and the real images are loaded then.
            if (settling && !snapPending) {
                return;
            }
            if (filePath == null) {
                return;
            }
            imageView.setTag(filePath);
            imageLoader.displayImage(filePath, imageView, 0, 0);
        }
    }

    private class ScrollListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

            super.onScrollStateChanged(recyclerView, newState);

            // With fewer than two paintings, state changes are ignored: no snapping, no flag
            // changes and no button fades.
            if (paths.size() < 2) {
                return;
            }
            switch (newState) {
                case RecyclerView.SCROLL_STATE_SETTLING:
                    settling = true;
                    break;
                case RecyclerView.SCROLL_STATE_DRAGGING:
                    // Rebinding on drag start loads any images skipped during an earlier fling.
                    // The buttons fade out while the user drags.
                    adapter.notifyDataSetChanged();
                    settling = false;
                    snapPending = false;
                    animateButtons(false);
                    break;
                case RecyclerView.SCROLL_STATE_IDLE:

                    // Snap style depends on how the scroll ended. "settling" is true only if the
                    // list settled after a fling. A plain release from a touch drag scrolls
                    // smoothly; after a fling, a timed animator drives the snap instead.
                    boolean smooth = !settling;

                    adapter.notifyDataSetChanged();
                    settling = false;

                    // Worked snap with itemSize 300: offset 650 gives remainder 50 and index 2,
                    // and 50 < 150 gives dx -50, back to 600. Offset 800 gives remainder 200, so
                    // dx 100 moves to 900 and the index becomes 3.
                    int offsetX = scrollOffset % itemSize;

                    currentIndex = scrollOffset / itemSize;

                    int dx = 0;
                    // Already aligned: only the buttons are faded back in, and snapPending keeps
                    // its previous value.
                    if (offsetX == 0) {
                        animateButtons(true);
                        break;
                    }

                    // snap to the nearest item
                    if (offsetX < itemSize / 2) {

                        dx = -offsetX;
                    } else {

                        dx = itemSize - offsetX;
                        currentIndex++;
                    }

                    if (smooth) {
                        WorksActivity.this.recyclerView.smoothScrollBy(dx, 0);
                    } else {

                        // A snap still running from an earlier stop is cancelled so two animators
                        // never scroll the list at once.
                        if (snapAnimator != null && snapAnimator.isRunning()) {
                            snapAnimator.cancel();
                        }
                        lastAnimatedOffset = 0;
                        // The animator yields cumulative values from 0 to dx. Subtracting
                        // lastAnimatedOffset turns them into per-frame steps for scrollBy, and the
                        // steps add up to exactly dx.
                        snapAnimator = ValueAnimator.ofInt(0, dx);
                        snapAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                WorksActivity.this.recyclerView.scrollBy((Integer) animation.getAnimatedValue() - lastAnimatedOffset, 0);
                                lastAnimatedOffset = (Integer) animation.getAnimatedValue();
                            }
                        });

                        snapAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                        // Duration grows with distance: dx 100 with itemSize 300 gives 66 ms after
                        // integer division. The longest snap, half an item, takes about 100 ms.
                        snapAnimator.setDuration(Math.abs(dx) * 200 / itemSize);
                        snapAnimator.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                buttonBar.setVisibility(View.INVISIBLE);
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // The buttons fade in only when the snap finishes. A cancelled
                                // snap leaves them hidden until the next idle state.
                                animateButtons(true);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                                buttonBar.setVisibility(View.INVISIBLE);
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        });
                        snapAnimator.start();
                    }
                    // Stays true through the snap's own settling state. That way loadImage keeps
                    // loading images even after "settling" is set again. A new touch drag clears
                    // it.
                    snapPending = true;
                    break;
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            // onScrolled reports drags, flings, smoothScrollBy and scrollBy alike, so the sum
            // follows all of them. Scrolling back gives a negative dx.
            scrollOffset = scrollOffset + dx;
        }
    }
}
