package com.teldarix.learn_to_draw.dialog.resume;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.teldarix.learn_to_draw.R;

/**
 * Offers to continue the saved work of a painting or to start it again. The button's view id is
 * reported as which.
 */
public class ResumeDialog extends Dialog implements View.OnClickListener {

    private DialogInterface.OnClickListener listener;

    public ResumeDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_resume);
        findViewById(R.id.continue_).setOnClickListener(this);
        findViewById(R.id.renew).setOnClickListener(this);
    }

    public void setOnButtonClickListener(DialogInterface.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        listener.onClick(this, view.getId());
    }
}
