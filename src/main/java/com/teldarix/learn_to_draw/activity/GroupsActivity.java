/*
 * Lists the drawing groups in a vertical RecyclerView whose rows are half the screen width tall,
 * with one ad row after the last group. onCreate shows a throttled interstitial and then builds
 * the views; each row holder loads its group's name and logo in bind. A touch on a row records its
 * index in selectedPos, which the RVScrollLayout callback openPaintingList uses. A click uses the
 * holder's own position instead. Both paths start PaintingListActivity with the colorMode read
 * from this screen's intent.
 */
package com.teldarix.learn_to_draw.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldarix.learn_to_draw.AppConfig;
import com.teldarix.learn_to_draw.AppData;
import com.teldarix.learn_to_draw.R;
import com.teldarix.learn_to_draw.bean.Group;
import com.teldarix.learn_to_draw.utils.GalleryUpdater;
import com.teldarix.learn_to_draw.utils.TouchUtils;
import com.teldarix.learn_to_draw.view.AdvView;
import com.teldarix.learn_to_draw.view.RVScrollLayout;
import com.ew.sdk.SDKAgent;

/**
 * Lists the groups from AppData.groups plus one ad row at the end. A tap opens
 * PaintingListActivity with colorMode and the group index.
 */
public class GroupsActivity extends BaseActivity implements RVScrollLayout.ScrollActionListener {

    private GroupAdapter adapter;
    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    /**
     * Process-wide loader from getInstance, shared by every row holder.
     */
    private GalleryUpdater imageLoader;
    /**
     * Sets each group row's height (half of it) and the size requested for each logo.
     */
    private int screenWidth;

    /**
     * Adds 5 pixels above every row, the ad row included.
     */
    private class SpaceDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            outRect.top = 5;
        }
    }

    /**
     * Written on ACTION_DOWN by whichever row was last touched. It is read only by
     * openPaintingList.
     */
    private int selectedPos;
    /**
     * Read from the "colorMode" extra (default false) and passed on unchanged to
     * PaintingListActivity.
     */
    private boolean colorMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_groups);
        SDKAgent.onCreate(this);
        showInterstitialIfDue();
        initViews();
    }

    /**
     * At most one interstitial every 30 seconds, using a timestamp in AppConfig that MainActivity
     * also updates. With a last show at 10,000 ms, a call at 35,000 is skipped (25,000 is not over
     * 30,000), while a call at 40,001 shows the ad and stores 40,001.
     */
    private void showInterstitialIfDue() {
        if (!AppConfig.noAd && !AppConfig.skipAds) {
            long now = System.currentTimeMillis();
            if (now - AppConfig.lastInterstitialTime > 30000) {
                SDKAgent.showInterstitial(this, "main");
                AppConfig.lastInterstitialTime = now;
            }
        }
    }

    private void initViews() {
        colorMode = getIntent().getBooleanExtra("colorMode", false);
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        TextView title = (TextView) findViewById(R.id.title_text);
        title.setText(colorMode ? R.string.color_upper : R.string.learn_upper);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        adapter = new GroupAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new SpaceDecoration());

        imageLoader = GalleryUpdater.getInstance();

        findViewById(R.id.home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // This activity is the scroll layout's ScrollActionListener, so its callbacks land in
        // openPaintingList.
        RVScrollLayout scrollLayout = (RVScrollLayout) findViewById(R.id.scroll_layout);
        scrollLayout.setListener(this);
    }

    /**
     * Opens the group last touched, from selectedPos, rather than one passed in by the caller.
     */
    @Override
    public void openPaintingList() {
        Intent intent = new Intent(this, PaintingListActivity.class);
        intent.putExtra("colorMode", colorMode);
        intent.putExtra("pos", selectedPos);
        startActivity(intent);

        overridePendingTransition(R.anim.main_activity_out_enter, R.anim.main_activity_out_exit);
    }

    /**
     * Plays the reverse of the slide used when this list was opened.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.main_activity_in_enter, R.anim.main_activity_in_exit);
    }

    private class GroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Type 2 is the ad row: an AdvView on black in a plain holder, because
            // onBindViewHolder never binds it.
            if (viewType == 2) {
                AdvView adv = new AdvView(GroupsActivity.this);
                adv.setBackgroundColor(0xFF000000);
                return new RecyclerView.ViewHolder(adv) {};
            } else {
                View root = getLayoutInflater().inflate(R.layout.group_item, parent, false);
                // Group rows are half the screen width tall; a 1080-pixel-wide screen gives
                // 540-pixel rows.
                root.setLayoutParams(new AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, screenWidth / 2));
                return new GroupHolder(root);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Only group rows are bound; the ad row keeps whatever AdvView shows on its own.
            if (getItemViewType(position) == 1) {
                ((GroupHolder) holder).bind(position);
            }
        }

        /**
         * With 4 groups, positions 0 to 3 are groups and position 4 is the ad.
         */
        @Override
        public int getItemCount() {
            // one extra row for the ad at the end
            return AppData.groups.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            return position == AppData.groups.size() ? 2 : 1;
        }
    }

    private class GroupHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView bgImage;
        private TextView nameText;
        private View maskView;
        /**
         * Set in bind and read by both the touch listener and onClick, so a recycled holder always
         * reports its current group.
         */
        private int position;

        public GroupHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            bgImage = (ImageView) itemView.findViewById(R.id.bg_img);
            nameText = (TextView) itemView.findViewById(R.id.name);
            maskView = itemView.findViewById(R.id.mask);

            // The mask works as the press highlight. Returning false lets the click listener still
            // receive the events.
            itemView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            maskView.setVisibility(View.VISIBLE);
                            selectedPos = position;
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // Dragging out of the row drops the highlight; the click listener
                            // decides on its own whether a tap happened.
                            if (!TouchUtils.isInView(view, event))
                                maskView.setVisibility(View.INVISIBLE);
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            maskView.setVisibility(View.INVISIBLE);
                            break;
                    }
                    return false;
                }
            });
        }

        public void bind(int pos) {
            position = pos;
            Group group = AppData.groups.get(position);
            // English uses the upper-case name; otherwise traditional Chinese uses the HK name,
            // and anything else uses the CN name.
            String name = AppData.english ? group.getName_upper() :
                    (AppData.traditionalChinese ? group.getName_HK() : group.getName_CN());
            nameText.setText(name);

            String logo = group.getLogo();
            // The tag holds the logo last requested for this ImageView, so rebinding a holder to
            // the same group skips the reload, while a recycled holder with a different logo loads
            // again.
            if (!logo.equals(bgImage.getTag())) {
                bgImage.setTag(logo);
                // Requested as a square of screenWidth on each side, with the group's colour
                // passed to the loader.
                imageLoader.loadImage(logo, bgImage, screenWidth, screenWidth,
                        3, AppData.groups.get(pos).getColor());
            }
        }

        /**
         * Uses the holder's bound position, not selectedPos.
         */
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(GroupsActivity.this, PaintingListActivity.class);
            intent.putExtra("colorMode", colorMode);
            intent.putExtra("pos", position);
            startActivity(intent);

            overridePendingTransition(R.anim.main_activity_out_enter, R.anim.main_activity_out_exit);
        }
    }
}
