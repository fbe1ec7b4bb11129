/*
 * A centred text placeholder with fixed colours, at least the ad height tall; each time it is
 * attached it is shown or taken out of layout by AppConfig.noAd.
 */
package com.teldarix.learn_to_draw.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.teldarix.learn_to_draw.AppConfig;
import com.teldarix.learn_to_draw.R;

/**
 * The slot an ad of the ad SDK shows in; hidden once ads are removed.
 */
public class AdvView extends TextView {

    public AdvView(Context context) {
        this(context, null);
    }

    public AdvView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText(R.string.ad);
        setGravity(Gravity.CENTER);
        setTextColor(0xFFFFFFFF);
        setBackgroundColor(0xFF555555);
        setMinHeight(getResources().getDimensionPixelSize(R.dimen.ad_height));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Read on attach rather than in the constructor, so a view attached after the flag changes
        // follows it; GONE takes no space.
        setVisibility(AppConfig.noAd ? GONE : VISIBLE);
    }
}
