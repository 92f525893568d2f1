/*
 * A dialog anchored to the bottom with three text buttons, whose labels and click handlers the
 * caller sets. Each button closes the dialog before running its handler.
 */
package com.lordatix.communityclient.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.lordatix.communityclient.R;

/**
 * 底部三按钮选择框（拍照 / 从相册选取 / 取消），按钮文字由调用方设置
 */
public class CommonPhotoDialog extends Dialog {

    public CommonPhotoDialog(Context context) {
        super(context, R.style.DialogTheme);
        setContentView(R.layout.dialog_common_photo);
        getWindow().setGravity(Gravity.BOTTOM);
    }

    public void setCameraButton(String text, View.OnClickListener listener) {
        setButton(R.id.photo_camera_tv, text, listener);
    }

    public void setAlbumButton(String text, View.OnClickListener listener) {
        setButton(R.id.photo_album_tv, text, listener);
    }

    public void setCancleButton(View.OnClickListener listener) {
        // Passes no text, so the cancel label stays as the layout defines it.
        setButton(R.id.photo_cancle_tv, null, listener);
    }

    /**
     * A null text leaves the current label in place. The listener is called on every click, so it
     * must not be null.
     */
    private void setButton(int id, String text, final View.OnClickListener listener) {
        TextView tv = (TextView) findViewById(id);
        if (text != null) {
            tv.setText(text);
        }
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onClick(v);
            }
        });
    }
}
