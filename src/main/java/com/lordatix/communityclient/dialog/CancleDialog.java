/*
 * Adapts CancelOrderDialog to the OnCancleDialogListener callback and retitles it for kind paidui.
 */
package com.lordatix.communityclient.dialog;

import android.content.Context;

/**
 * 取消排号等：选择取消原因，kind 为 "paidui" 时标题为取消排号
 */
public class CancleDialog extends CancelOrderDialog {

    public CancleDialog(Context context, String kind, final OnCancleDialogListener listener) {
        super(context);
        if ("paidui".equals(kind)) {
            mTitleTv.setText("取消排号");
        }
        // Forwards the chosen reason text unchanged to the listener given to the constructor.
        setPositiveListener(new PositiveClickListener() {
            @Override
            public void onClick(String reason) {
                listener.cancle(reason);
            }
        });
    }

    public interface OnCancleDialogListener {
        void cancle(String reason);
    }
}
