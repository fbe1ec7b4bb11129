package com.teldarix.learn_to_draw.dialog;

import android.content.Context;
import android.widget.FrameLayout;

import com.teldarix.learn_to_draw.R;

/**
 * One button per share target (its id goes to ShareUtils.share), and the two buttons of
 * setPositiveText and setNegativeText once set.
 */
public class ShareDialog extends CustomAdDialogView {

    public ShareDialog(Context context, FrameLayout rootView) {
        super(context, rootView, R.layout.dialog_share);
    }
}
