package com.teldarix.learn_to_draw.dialog;

import android.content.Context;
import android.widget.FrameLayout;

import com.teldarix.learn_to_draw.R;

/**
 * A title, a message and up to two buttons; each part shows once it is set.
 */
public class TextDialog extends CustomAdDialogView {

    public TextDialog(Context context, FrameLayout rootView) {
        super(context, rootView, R.layout.dialog_text);
    }

    public void setTitleId(int textId) {
        showText(R.id.dialog_title, textId);
    }

    public void setMessageId(int textId) {
        showText(R.id.dialog_message, textId);
    }
}
