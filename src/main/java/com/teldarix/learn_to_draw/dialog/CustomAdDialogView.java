/*
 * Builds an overlay dialog from a layout. The constructor inflates the panel, centred at a fixed
 * width over a dim clickable backdrop, and hooks up whichever of four known buttons the layout
 * has. show() may add an AdvView to the panel, then attaches the whole overlay to the root layout
 * it was given. Button presses and close() both go through finish. finish detaches the overlay,
 * reports the closing id to the click listener and then tells the dismiss listener.
 */
package com.teldarix.learn_to_draw.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldarix.learn_to_draw.R;
import com.teldarix.learn_to_draw.view.AdvView;

/**
 * A dialog drawn inside the activity: added on top of its root FrameLayout with the id
 * custom_ad_dialog_view, so back presses find it. A button reports its id and closes the dialog; a
 * close without a button reports custom_ad_dialog_view. With an ad, an ad slot shows under the
 * buttons.
 */
public class CustomAdDialogView extends FrameLayout implements View.OnClickListener {

    private FrameLayout rootView;
    private Activity activity;
    private boolean hasAD;
    private OnDialogClickListener clickListener;
    private OnDialogDismissListener dismissListener;

    public interface OnDialogClickListener {
        void onClick(int id);
    }

    public interface OnDialogDismissListener {
        void onDismiss();
    }

    public CustomAdDialogView(Context context, FrameLayout rootView, int layoutId) {
        super(context);
        this.rootView = rootView;
        setId(R.id.custom_ad_dialog_view);
        // 0x99000000 is black at about 60% opacity. Because the backdrop is clickable, it takes
        // the touches, so views beneath can't be pressed while it shows.
        setBackgroundColor(0x99000000);
        setClickable(true);
        // Inflating with this as parent gives the panel layout params but doesn't attach it, so it
        // can be added next with the dialog width and centred.
        View panel = LayoutInflater.from(context).inflate(layoutId, this, false);
        addView(panel, new LayoutParams(getResources().getDimensionPixelSize(R.dimen.dialog_width),
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // A layout holds only some of these buttons; findViewById returns null for the rest, and
        // they are skipped.
        for (int id : new int[]{R.id.dialog_positive, R.id.dialog_negative, R.id.share_facebook, R.id.share_more}) {
            View button = findViewById(id);
            if (button != null) {
                button.setOnClickListener(this);
            }
        }
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setHasAD(boolean hasAD) {
        this.hasAD = hasAD;
    }

    public void setOnDialogClickListener(OnDialogClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setOnDismissListener(OnDialogDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public void setPositiveText(int textId) {
        showText(R.id.dialog_positive, textId);
    }

    public void setNegativeText(int textId) {
        showText(R.id.dialog_negative, textId);
    }

    protected void showText(int viewId, int textId) {
        // The view must exist in the layout and be a TextView. It is made visible here because
        // each part shows only once its text is set.
        TextView view = (TextView) findViewById(viewId);
        view.setText(textId);
        view.setVisibility(VISIBLE);
    }

    public void show() {
        // The ad is added only when hasAD was set and an activity is known. It goes in before the
        // overlay is attached, so it appears under the buttons.
        if (hasAD && activity != null) {
            ((LinearLayout) findViewById(R.id.dialog_panel)).addView(new AdvView(activity));
        }
        // Attached at full size so the backdrop covers the whole root.
        rootView.addView(this, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void close() {
        // Reporting the overlay's own id lets listeners tell a close apart from a button press.
        finish(R.id.custom_ad_dialog_view);
    }

    public void dismiss() {
        close();
    }

    @Override
    public void onClick(View view) {
        finish(view.getId());
    }

    private void finish(int id) {
        // The overlay is removed before the listeners run, so a listener that shows another dialog
        // on the same root isn't covered by this one.
        rootView.removeView(this);
        if (clickListener != null) {
            clickListener.onClick(id);
        }
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }
}
