/*
 * Asks whether to leave a closed shop and reports the answer to OnDyListener as a boolean.
 */
package com.lordatix.communityclient.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.lordatix.communityclient.R;

/**
 * 商家已打烊提示：返回（onBack(true)）或继续浏览（onBack(false)）
 */
public class DaYangDialog extends Dialog implements View.OnClickListener {

    private OnDyListener listener;

    public DaYangDialog(Context context, OnDyListener listener) {
        super(context, R.style.DialogTheme);
        this.listener = listener;
        setContentView(R.layout.dialog_dayang);
        findViewById(R.id.dayang_back_btn).setOnClickListener(this);
        findViewById(R.id.dayang_look_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        // True only for the back button; the look button, the other registered one, gives false.
        listener.onBack(v.getId() == R.id.dayang_back_btn);
    }

    public interface OnDyListener {
        void onBack(boolean back);
    }
}
