/*
 * Shows the paintings of one group as a scrolling list or a two-column grid, mixes randomly placed
 * icon ads into it, and opens the painting screen or a purchase dialog when a cell is tapped. The
 * adSlots array is the shared map of cells. The adapter, the spacing decoration, the span lookup
 * and toSvgIndex all read it to turn a list position into a painting index or an ad ordinal. Taps
 * are found in two steps: each item's touch listener stores its cell in pressedPosition, and the
 * list's own touch listener treats a short up-stroke as a click and calls handleItemClick.
 * Purchase results, a return from the painting screen and the layout toggle all end in
 * notifyDataSetChanged, so badges, thumbnails and spans are redrawn.
 */
package com.teldarix.learn_to_draw.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldarix.baselibrary.BaseItemImageView;
import com.teldarix.learn_to_draw.AppConfig;
import com.teldarix.learn_to_draw.AppData;
import com.teldarix.learn_to_draw.R;
import com.teldarix.learn_to_draw.bean.Group;
import com.teldarix.learn_to_draw.dialog.TextDialog;
import com.teldarix.learn_to_draw.dialog.purchase.PurchaseDialogBuilder;
import com.teldarix.learn_to_draw.dialog.purchase.PurchaseDialogListener;
import com.teldarix.learn_to_draw.dialog.resume.ResumeDialog;
import com.teldarix.learn_to_draw.helpers.BillingHelper;
import com.teldarix.learn_to_draw.helpers.IconAdHelper;
import com.teldarix.learn_to_draw.utils.AppUtils;
import com.teldarix.learn_to_draw.utils.GalleryUpdater;
import com.teldarix.learn_to_draw.utils.PrefsHelper;
import com.teldarix.learn_to_draw.utils.billing.Inventory;
import com.teldarix.learn_to_draw.utils.billing.SkuDetails;
import com.teldarix.learn_to_draw.view.AdvView;
import com.teldarix.learn_to_draw.view.RVScrollLayout;
import com.ew.sdk.SDKAgent;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class PaintingListActivity extends BaseActivity implements BillingHelper.PurchaseCallback, RVScrollLayout.ScrollActionListener {
    /**
     * True when paintings open in coloring mode; read from the launching intent and passed on to
     * the painting screen.
     */
    private boolean colorMode;
    private PaintingAdapter adapter;
    /**
     * Saved work keyed by painting name; only the first path of each list is used, for the resume
     * dialog and the saved thumbnail. May be null, and every reader checks for that.
     */
    private HashMap<String, ArrayList<String>> savedFilesByName;
    private GalleryUpdater imageLoader;
    private RecyclerView recyclerView;
    private Group group;
    private boolean singleColumn = true;
    private int itemWidth;
    private GridLayoutManager gridLayoutManager;
    private IconAdHelper adManager;
    /**
     * Maps a cell index that holds an ad to that ad's ordinal, from 0 to getDisplayCount minus 1,
     * in ascending cell order; stays null when no ads are placed.
     */
    private Map<Integer, Integer> adPositions;
    /**
     * Index of this activity's group in AppData.groups, taken from the "pos" extra and passed back
     * to the painting screen.
     */
    private int groupPos;
    /**
     * Scroll distance per group index, static so it outlives this activity; grown by onScrolled
     * and zeroed after the first layout.
     */
    private static int[] scrollOffsets;
    /**
     * One entry per content cell (adapter position minus 1): true for an ad cell, false for a
     * painting. Its length sets the adapter's item count.
     */
    private boolean[] adSlots;
    private int screenWidth, thumbSize;
    /**
     * Holds the cell index (adapter position minus 1) of the last touched item, or -1 before the
     * first touch and once a tap has been handled.
     */
    private int pressedPosition = -1;
    /**
     * Where the last finger-down landed on the list, used to tell a tap from a drag.
     */
    private float touchDownX, touchDownY;
    private RVScrollLayout scrollLayout;
    private ValueAnimator headerAnimator;
    private Drawable noInternetDrawable;
    /**
     * Whether this group's SKU was bought, as stored under the SKU key in preferences; together
     * with VIP, free items and noLegacyUnlock it decides what is locked.
     */
    private boolean purchased;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_painting_list);
        // Order matters: setupAdSlots reads the group chosen here, and setupViews builds the
        // adapter that sizes itself from adSlots.
        readIntentExtras();
        setupAdSlots();
        setupViews();
        SDKAgent.onCreate(this);
    }

    private void setupViews() {
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        purchased = PrefsHelper.getBoolean(this, group.getSku(), false);
        colorMode = getIntent().getBooleanExtra("colorMode", false);
        // The layout choice persists under "linear_grid" and defaults to the single-column list.
        singleColumn = PrefsHelper.getBoolean(this, "linear_grid", true);

        ((TextView) findViewById(R.id.title_text)).setText(AppData.english ? group.getName() : (AppData.traditionalChinese ? group.getName_HK() : group.getName_CN()));

        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        // Half the screen width less 12dp, and thumbnails 4dp smaller again; e.g. a 1080 px screen
        // at 3x density gives 540 − 36 = 504 px and a 492 px thumbnail.
        itemWidth = size.x / 2 - (int) getResources().getDimension(R.dimen.dimen_12dp);
        thumbSize = itemWidth - (int) getResources().getDimension(R.dimen.dimen_4dp);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        ((ImageView) findViewById(R.id.layout_mode)).setImageResource(singleColumn ? R.drawable.ic_grid_selector : R.drawable.ic_linear_selector);

        // onClick keeps the span count in step with singleColumn.
        gridLayoutManager = new GridLayoutManager(this, singleColumn ? 1 : 2);
        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        // Header, footer and the bottom ad view take a full row in grid mode; see
        // GridSpanSizeLookup.
        gridLayoutManager.setSpanSizeLookup(new GridSpanSizeLookup());
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        adapter = new PaintingAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        // Adds the margins that centre single-column items and space the two grid columns.
        recyclerView.addItemDecoration(new ItemSpacingDecoration());

        imageLoader = GalleryUpdater.getInstance();
        // Placeholder set on each ad cell before its icon URL is loaded.
        noInternetDrawable = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.ic_nointernet));

        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchDownX = event.getX();
                        touchDownY = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        // A tap is an up-stroke within 10 px of the down point on both axes;
                        // anything longer counts as a scroll. Returning true only when
                        // handleItemClick acted consumes the event.
                        if (Math.abs(touchDownX - event.getX()) < 10 && Math.abs(touchDownY - event.getY()) < 10) {
                            if (handleItemClick()) {
                                return true;
                            }
                        }
                        // An up-stroke that was not consumed clears the pressed cell, so a later
                        // scroll cannot trigger it.
                        pressedPosition = -1;
                        break;
                }
                return false;
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Accumulates vertical scroll for this group; dy is positive when scrolling down.
                scrollOffsets[groupPos] += dy;
            }
        });
        // Resets the stored scroll offset once the first layout is done
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener here keeps later layouts, such as those after
                // notifyDataSetChanged, from wiping the running total.
                scrollOffsets[groupPos] = 0;
                recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        scrollLayout = (RVScrollLayout) findViewById(R.id.scroll_layout);
        scrollLayout.setListener(this);
    }

    /**
     * Acts on pressedPosition and returns true when it did something, false when no cell was
     * pressed. Ad cells open the linked app. Unlocked paintings open the painting screen, through
     * the resume dialog if saved work exists. Locked paintings show the purchase dialog.
     */
    private boolean handleItemClick() {
        if (pressedPosition != -1) {
            if (adSlots[pressedPosition]) {
                MobclickAgent.onEvent(this, "list_ad");
                // adPositions turns the cell index into the ad ordinal the helper expects; e.g.
                // ads at cells 2 and 5 map to 0 and 1.
                adManager.openApp(adPositions.get(pressedPosition));
            } else {
                // Ads before this cell are skipped; with adSlots [false, true, false], cell 2 is
                // painting 1.
                int realPos = toSvgIndex(pressedPosition);
                // A painting opens if the group was bought, the user is VIP, the painting is free,
                // or noLegacyUnlock is set.
                if (purchased || AppConfig.isVip || group.getSvgs().get(realPos).isFree() || AppConfig.noLegacyUnlock) {
                    ArrayList<String> savedPaths = savedFilesByName != null ? savedFilesByName.get(group.getSvgs().get(realPos).getName()) : null;
                    if (savedPaths != null && savedPaths.size() > 0) {
                        // Only the first saved path is offered for continuing.
                        final String fileName = new File(savedPaths.get(0)).getName();
                        ResumeDialog resumeDialog = new ResumeDialog(this);
                        resumeDialog.setOnButtonClickListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent painting;
                                switch (which) {
                                    case R.id.continue_:
                                        MobclickAgent.onEvent(PaintingListActivity.this, (colorMode ? "color_" : "learn_") + "continue");

                                        painting = new Intent(PaintingListActivity.this, PaintingActivity.class);
                                        // Drops everything from the first dot, so a saved file
                                        // named cat.png resumes as painting "cat". Continuing
                                        // always opens in coloring mode, unlike the renew and
                                        // fresh paths, which pass colorMode.
                                        painting.putExtra("painting", fileName.substring(0, fileName.indexOf('.')));
                                        painting.putExtra("colorMode", true);
                                        painting.putExtra("pos", groupPos);
                                        // Request code 292 is checked in onActivityResult to
                                        // refresh the list when the painting screen returns.
                                        startActivityForResult(painting, 292);
                                        dialog.dismiss();
                                        break;
                                    case R.id.renew:
                                        // Renew starts the painting again from its resource, the
                                        // same as a fresh open; event names number paintings from
                                        // 1.
                                        MobclickAgent.onEvent(PaintingListActivity.this, (colorMode ? "color_" : "learn_") + (realPos + 1));

                                        painting = new Intent(PaintingListActivity.this, PaintingActivity.class);
                                        painting.putExtra("resId", group.getSvgs().get(realPos).getRes());
                                        painting.putExtra("resName", group.getSvgs().get(realPos).getName());
                                        painting.putExtra("colorMode", colorMode);
                                        painting.putExtra("pos", groupPos);
                                        startActivityForResult(painting, 292);
                                        dialog.dismiss();
                                        break;
                                }
                            }
                        });
                        resumeDialog.show();
                    } else {
                        MobclickAgent.onEvent(this, (colorMode ? "color_" : "learn_") + (realPos + 1));

                        Intent painting = new Intent(this, PaintingActivity.class);
                        painting.putExtra("resId", group.getSvgs().get(realPos).getRes());
                        painting.putExtra("resName", group.getSvgs().get(realPos).getName());
                        painting.putExtra("colorMode", colorMode);
                        painting.putExtra("pos", groupPos);
                        startActivityForResult(painting, 292);
                    }
                } else {
                    // Starts an inventory query; the dialog below uses whatever inventory is
                    // already cached and falls back to no prices when there is none.
                    BillingHelper.queryInventory(this, null);

                    final PurchaseDialogBuilder builder = new PurchaseDialogBuilder(this);
                    builder.setProductInfo(group.getLogo(), group.getColor(), AppData.english ? group.getName() : (AppData.traditionalChinese ? group.getName_HK() : group.getName_CN()));
                    Inventory inventory = BillingHelper.getInventory();
                    if (inventory != null) {
                        SkuDetails details = inventory.getSkuDetails(group.getSku());
                        SkuDetails vip = inventory.getSkuDetails("vip");
                        // Shows the group's price and the VIP price side by side, both read from
                        // the cached SKU details.
                        builder.setPrices(details.getPrice(), details.getDescription(), vip.getPrice(), vip.getDescription(), AppConfig.vipOffer);
                    } else {
                        builder.setPrices(null, null, null, null, AppConfig.vipOffer);
                    }
                    builder.setListener(new PurchaseDialogListener() {
                        @Override
                        public void onPurchaseClicked() {
                            // This activity is the purchase callback, so results arrive in
                            // onPurchaseResult and openPaintingList.
                            BillingHelper.getInstance().purchase(PaintingListActivity.this, group.getSku(), PaintingListActivity.this);
                        }

                        @Override
                        public void onVipClicked() {
                            BillingHelper.getInstance().purchase(PaintingListActivity.this, "vip", PaintingListActivity.this);
                        }
                    });
                    builder.show();
                    // pressedPosition is kept here so openPaintingList can reopen the same cell
                    // after a purchase.
                    return true;
                }
            }
            // Reached after an ad or an unlocked painting was handled; the cell is cleared so
            // openPaintingList or a later up-stroke cannot repeat the action.
            pressedPosition = -1;
            return true;
        }
        return false;
    }

    /**
     * Builds adSlots. When ads are on and an icon ad helper exists, it holds n paintings plus
     * getDisplayCount ad cells. Otherwise it holds n cells, all false, so toSvgIndex returns its
     * input.
     */
    private void setupAdSlots() {
        if (!AppConfig.noAd) {
            long currentTime = System.currentTimeMillis();
            // At most one interstitial every 30 seconds, tracked in a shared timestamp so the
            // limit spans activities.
            if ((currentTime - AppConfig.lastInterstitialTime) > 30 * 1000) {
                SDKAgent.showInterstitial(PaintingListActivity.this, "main");
                AppConfig.lastInterstitialTime = currentTime;
            }

            if (MainActivity.iconAdHelper != null) {
                adManager = MainActivity.iconAdHelper;
                adSlots = new boolean[group.getSvgs().size() + adManager.getDisplayCount()];

                // One random number supplies every ad's slot choice: each round takes a remainder
                // for its position, then divides s down for the next round.
                long s = Math.abs(new Random().nextLong());

                // Spreads the ad slots randomly over the list, never at the first position
                long adIndex;
                long count;
                for (int k = adManager.getDisplayCount(); k > 0; k--) {
                    adIndex = 0;
                    // In round k there are n + k − 1 free cells after index 0, so count picks one
                    // of them; e.g. with 3 paintings and one ad, count = s % 3 puts the ad at cell
                    // 1, 2 or 3.
                    count = s % (group.getSvgs().size() + k - 1);
                    // Walks only the free cells, counting them until the count-th one is reached.
                    for (int i = 1; i < adSlots.length; i++) {
                        if (!adSlots[i]) {
                            if (count == adIndex) {
                                adSlots[i] = true;
                                break;
                            }
                            adIndex++;
                        }
                    }
                    s /= (group.getSvgs().size() + k);
                }

                adPositions = new HashMap<>(adManager.getDisplayCount());
                adIndex = 0;
                // Numbers the ad cells from top to bottom, so the topmost ad cell is ad 0 whatever
                // order the rounds placed them in.
                for (int i = 0; i < adSlots.length; i++) {
                    if (adSlots[i] && adIndex < adManager.getDisplayCount()) {
                        adPositions.put(i, (int) adIndex);
                        adIndex++;
                    }
                }
            }
        }

        // Covers ads turned off or no icon helper: every cell is a painting.
        if (adSlots == null)
            adSlots = new boolean[group.getSvgs().size()];
    }

    private void readIntentExtras() {
        groupPos = getIntent().getIntExtra("pos", 0);
        group = AppData.groups.get(groupPos);
        // Saved files come from MainActivity and may be null.
        savedFilesByName = MainActivity.getSvgMap();
        // Created once for all groups and kept across activities because the array is static.
        if (scrollOffsets == null)
            scrollOffsets = new int[AppData.groups.size()];
    }

    @Override
    public void showMessage(int titleId) {
        // Shows a one-button text dialog inside the root frame, with an ad enabled.
        TextDialog dialog = new TextDialog(this, (FrameLayout) findViewById(R.id.root));
        dialog.setTitleId(titleId);
        dialog.setPositiveText(R.string.sure);
        dialog.setHasAD(true);
        dialog.setActivity(this);
        dialog.show();
    }

    @Override
    public void onPurchaseResult(String sku, boolean success) {
        // Failures are ignored. A VIP purchase unlocks everything, a purchase of this group
        // unlocks it here, and any other SKU is only stored; the first two redraw the cells so the
        // VIP badges update.
        if (success) {
            if ("vip".equals(sku)) {
                AppConfig.isVip = true;
                PrefsHelper.putBoolean(PaintingListActivity.this, "vip", success);
                adapter.notifyDataSetChanged();
            } else if (group.getSku().equals(sku)) {
                purchased = true;
                PrefsHelper.putBoolean(PaintingListActivity.this, sku, success);
                adapter.notifyDataSetChanged();
            } else {
                PrefsHelper.putBoolean(PaintingListActivity.this, sku, success);
            }
        }
    }

    @Override
    public void openPaintingList() {
        // Re-runs the tap handler with the cell kept by the locked branch, so the painting opens
        // once it is unlocked; does nothing if pressedPosition was cleared.
        handleItemClick();
    }

    /**
     * Adapter positions: 0 is a header spacer, 1 to adSlots.length are cells (position minus 1 is
     * the cell index), adSlots.length + 1 is an AdvView, and the last is a footer spacer. View
     * types are 5 for spacers, 2 for the AdvView, 4 for ad cells and 1 for paintings.
     */
    private class PaintingAdapter extends RecyclerView.Adapter {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            if (viewType == 5) {
                View spacer = new View(PaintingListActivity.this);
                // Spacers are 1 px tall.
                spacer.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

                holder = new SpacerViewHolder(spacer);
            } else if (viewType == 2) {
                holder = new RecyclerView.ViewHolder(new AdvView(PaintingListActivity.this)) {
                };
            } else {
                // Ad cells and paintings share the list_item layout and PaintingViewHolder; only
                // the bind differs.
                View view = getLayoutInflater().inflate(R.layout.list_item, parent, false);
                view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                holder = new PaintingViewHolder(view);
            }

            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int viewType = getItemViewType(position);
            if (viewType == 1) {
                ((PaintingViewHolder) holder).bind(position - 1);
            } else if (viewType == 4) {
                ((PaintingViewHolder) holder).bindAd(position - 1);
            } else if (viewType == 5 && recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_SETTLING && position == 0) {
                // The header is bound while a fling is settling when the list is flung back to the
                // top, and then the padding bounce plays; the footer never triggers it because it
                // is not position 0.
                startHeaderAnimation();
            }
        }

        @Override
        public int getItemCount() {
            // Cells plus the header, the bottom ad view and the footer; e.g. 10 cells give 13
            // items.
            return adSlots.length + 3;
        }

        @Override
        public int getItemViewType(int position) {
            // The spacer checks come first, so adSlots is never indexed with −1.
            if (position == 0 || position == adSlots.length + 2) {
                return 5; // header and footer
            } else if (position == adSlots.length + 1) {
                return 2; //advertising
            } else if (adSlots[position - 1]) {
                return 4; //advertising
            } else {
                return 1;
            }
        }
    }

    /**
     * Shows one cell, painting or ad, and records its cell index for tap handling.
     */
    private class PaintingViewHolder extends RecyclerView.ViewHolder implements View.OnTouchListener {
        private ImageView image;
        private View vipBadge;
        /**
         * Cell index (adapter position minus 1), not a painting index.
         */
        private int position;

        public PaintingViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.img);
            vipBadge = itemView.findViewById(R.id.vip);
            itemView.setOnTouchListener(this);
        }

        public void bind(int position) {
            this.position = position;
            int realPos = toSvgIndex(position);

            ArrayList<String> savedPaths = savedFilesByName != null ? savedFilesByName.get(group.getSvgs().get(realPos).getName()) : null;
            if (savedPaths != null && savedPaths.size() > 0) {
                // With saved work, a thumbnail at a third of the size is requested first, then the
                // saved file; the badge is hidden whenever saved work exists, whatever the lock
                // state.
                imageLoader.loadThumbnail(group.getSvgs().get(realPos).getRes(), image, thumbSize / 3, thumbSize / 3, 0, 0);

                imageLoader.loadFromFile(savedPaths.get(0), image, thumbSize, thumbSize);
                vipBadge.setVisibility(View.INVISIBLE);
            } else {
                imageLoader.loadThumbnail(group.getSvgs().get(realPos).getRes(), image, thumbSize, thumbSize, 1, 0);
                ((BaseItemImageView) image).setSvgImageBitmap(null);
                // The VIP badge shows only on locked paintings, using the same conditions as
                // handleItemClick.
                vipBadge.setVisibility(purchased || AppConfig.isVip || AppConfig.noLegacyUnlock || group.getSvgs().get(realPos).isFree() ? View.INVISIBLE : View.VISIBLE);
            }
        }

        public void bindAd(int position) {
            this.position = position;

            // The ad cell's icon URL, looked up through its ad ordinal.
            String coverUrl = adManager.getIconUrl(adPositions.get(position));

            vipBadge.setVisibility(View.INVISIBLE);
            // Ad icons use CENTER_INSIDE, so they are scaled down but never up, and the
            // no-internet image is set first.
            image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            image.setImageDrawable(noInternetDrawable);
            image.setTag(coverUrl);
            imageLoader.loadFromUrl(coverUrl, image, thumbSize, thumbSize);
            ((BaseItemImageView) image).setSvgImageBitmap(null);
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Runs on every touch event of the item and returns false so the list still gets the
            // stroke; the list's own listener then decides whether it was a tap.
            pressedPosition = position;
            return false;
        }
    }

    public class ItemSpacingDecoration extends RecyclerView.ItemDecoration {
        /**
         * Spacing between cells; offsets apply only to ad and painting cells.
         */
        private int spacing;
        private int sideMargin;

        public ItemSpacingDecoration() {
            spacing = (int) getResources().getDimension(R.dimen.dimen_6dp);
            // Single-column items are narrowed to the dialog width by equal side margins; e.g. a
            // 1080 px screen and a 900 px dialog give 90 px on each side.
            sideMargin = (screenWidth - getResources().getDimensionPixelSize(R.dimen.dialog_width)) / 2;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildLayoutPosition(view);
            if (adapter.getItemViewType(position) == 4 || adapter.getItemViewType(position) == 1) {
                // Now the cell index, counting from 0.
                position = position - 1;
                if (singleColumn) {
                    // Every cell but the first gets a gap above it; cell indices stay below the
                    // item count, so the upper bound always holds.
                    if (position > 0 && position < adapter.getItemCount() - 1) {
                        outRect.top = spacing * 4;
                    }
                    outRect.right = sideMargin;
                    outRect.left = sideMargin;
                } else {
                    // The first row, cells 0 and 1, has no top gap.
                    if (position > 1 && position < adapter.getItemCount() - 1) {
                        outRect.top = spacing * 2;
                    }
                    // Even cells sit in the left column because the header above spans the full
                    // row. Each cell gets 2×spacing on its outer side and 1×spacing toward the
                    // middle, so the middle gap is also 2×spacing.
                    if (position % 2 == 0) {
                        outRect.right = spacing;
                        outRect.left = spacing * 2;
                    } else {
                        outRect.right = spacing * 2;
                        outRect.left = spacing;
                    }
                }
            }
        }
    }

    private class SpacerViewHolder extends RecyclerView.ViewHolder {
        private View spacerView;

        public SpacerViewHolder(View itemView) {
            super(itemView);
            spacerView = itemView;
        }
    }

    public class GridSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
        @Override
        public int getSpanSize(int position) {
            boolean singleSpan;
            // In list mode the span count is 1, so every item takes 1. In grid mode only cells
            // take one of the two spans, while the header, the footer and the bottom ad view take
            // both.
            if (singleColumn) {
                singleSpan = true;
            } else {
                int itemViewType = adapter.getItemViewType(position);
                singleSpan = itemViewType == 1 || itemViewType == 4;
            }
            return singleSpan ? 1 : 2;
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home:
                onBackPressed();
                break;
            case R.id.layout_mode:
                singleColumn = !singleColumn;
                PrefsHelper.putBoolean(this, "linear_grid", singleColumn);
                MobclickAgent.onEvent(this, "list_span_count_" + (singleColumn ? 1 : 2));

                // The span count and the spacing decoration both depend on singleColumn, so all
                // items are rebound and laid out again.
                gridLayoutManager.setSpanCount(singleColumn ? 1 : 2);
                ((ImageView) v).setImageResource(singleColumn ? R.drawable.ic_grid_selector : R.drawable.ic_linear_selector);
                adapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the return transition after the activity finishes.
        overridePendingTransition(R.anim.main_activity_in_enter, R.anim.main_activity_in_exit);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (AppConfig.needEvaluateDialog) {
            AppUtils.showEvaluateDialog(this, (FrameLayout) findViewById(R.id.root)).show();
            // The flag is cleared after showing, so the rating dialog appears once per request.
            AppConfig.needEvaluateDialog = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        recyclerView.destroyDrawingCache();
        imageLoader = null;
        Runtime.getRuntime().gc();
    }

    // Maps a list position to the painting index by skipping the ad slots before it
    private int toSvgIndex(int pos) {
        // Starts from pos and takes one off for each ad cell before it.
        int index = pos;
        int position = 0;
        while (position < pos) {
            if (adSlots[position]) {
                index--;
            }
            position++;
        }

        // Keeps the result within the group's painting list.
        if (index >= group.getSvgs().size()) {
            index = group.getSvgs().size() - 1;
        }
        return index;
    }

    /**
     * Bounces the list: the scroll layout's top padding rises from 0 to 100 px in 200 ms, then
     * endHeaderAnimation brings it back.
     */
    private void startHeaderAnimation() {
        headerAnimator = ValueAnimator.ofInt(0, 100);
        headerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int headerHeight = (int) animation.getAnimatedValue();
                scrollLayout.setPadding(0, headerHeight, 0, 0);
            }
        });
        headerAnimator.setDuration(200);
        headerAnimator.setInterpolator(new DecelerateInterpolator());
        headerAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                endHeaderAnimation();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        headerAnimator.start();
    }

    private void endHeaderAnimation() {
        // Reverses the bounce, from 100 px back to 0 in 200 ms.
        ValueAnimator animator = ValueAnimator.ofInt(100, 0);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int headerHeight = (int) animation.getAnimatedValue();
                scrollLayout.setPadding(0, headerHeight, 0, 0);
            }
        });
        animator.setDuration(200);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // BillingHelper gets each result first; only results it does not handle reach the
        // painting-screen check and the superclass.
        if (!BillingHelper.getInstance().handleActivityResult(requestCode, resultCode, data)) {
            if (requestCode == 292) {
                // A return from the painting screen rebinds every cell, so saved thumbnails and
                // badges are redrawn.
                adapter.notifyDataSetChanged();
            }

            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
