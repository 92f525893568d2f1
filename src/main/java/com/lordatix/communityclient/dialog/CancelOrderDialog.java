/*
 * Lets the user pick a cancel reason from a radio group and confirm it. Both buttons close the
 * dialog. Only the positive one, with a listener set, reads the checked button's label and hands
 * it on.
 */
package com.lordatix.communityclient.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lordatix.communityclient.R;

/**
 * 取消订单：选择取消原因
 */
public class CancelOrderDialog extends Dialog implements View.OnClickListener {

    /**
     * Protected so subclasses can change the title text after the layout is set.
     */
    protected TextView mTitleTv;
    private RadioGroup mReasonRg;
    private PositiveClickListener positiveListener;

    public CancelOrderDialog(Context context) {
        super(context, R.style.DialogTheme);
        setContentView(R.layout.dialog_cancel_order);
        mTitleTv = (TextView) findViewById(R.id.cancel_title);
        mReasonRg = (RadioGroup) findViewById(R.id.cancel_reason_rg);
        findViewById(R.id.cancel_negative_btn).setOnClickListener(this);
        findViewById(R.id.cancel_positive_btn).setOnClickListener(this);
    }

    public void setPositiveListener(PositiveClickListener listener) {
        this.positiveListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Dismissed before the listener runs, whichever button was pressed.
        dismiss();
        if (v.getId() == R.id.cancel_positive_btn && positiveListener != null) {
            // The group's checked id is resolved to its RadioButton, and that button's label text
            // is what the listener receives.
            RadioButton checked = (RadioButton) findViewById(mReasonRg.getCheckedRadioButtonId());
            positiveListener.onClick(checked.getText().toString());
        }
    }

    public interface PositiveClickListener {
        void onClick(String reason);
    }
}
