/*
 * A confirm dialog set up by chained setters. Each setter returns the dialog, so the caption,
 * message and both buttons can be set in one expression before show.
 */
package com.lordatix.communityclient.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lordatix.communityclient.R;

/**
 * 确认框：标题、内容、确定/取消按钮
 */
public class ConfirmDialog extends Dialog {

    public ConfirmDialog(Context context) {
        super(context, R.style.DialogTheme);
        setContentView(R.layout.dialog_confirm);
    }

    /**
     * Looks the view up on each call, which works because the constructor has already set the
     * content view.
     */
    public ConfirmDialog setCaption(String caption) {
        ((TextView) findViewById(R.id.confirm_caption)).setText(caption);
        return this;
    }

    public ConfirmDialog setMessage(String message) {
        ((TextView) findViewById(R.id.confirm_message)).setText(message);
        return this;
    }

    public ConfirmDialog setPositiveButton(String text, View.OnClickListener listener) {
        return setButton(R.id.confirm_positive_btn, text, listener);
    }

    public ConfirmDialog setNegativeButton(String text, View.OnClickListener listener) {
        return setButton(R.id.confirm_negative_btn, text, listener);
    }

    /**
     * Replaces the button's label and click handler. The wrapper dismisses the dialog first, then
     * calls the caller's listener with the clicked view.
     */
    private ConfirmDialog setButton(int id, String text, final View.OnClickListener listener) {
        TextView tv = (TextView) findViewById(id);
        tv.setText(text);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onClick(v);
            }
        });
        return this;
    }
}
