/*
 * Reuses ShowPictureActivity's viewer for photos already chosen on this device, overriding only
 * where the list comes from and how each file path becomes a bitmap.
 */
package com.lordatix.communityclient.activity;

import android.widget.ImageView;

import com.lordatix.communityclient.utils.Global;
import com.lordatix.communityclient.utils.ScreenUtils;
import com.lordatix.communityclient.utils.Utils;

/**
 * 预览已选照片（Global.selectedPhotos，本地文件路径）
 */
public class PreviewActivity extends ShowPictureActivity {

    @Override
    protected void readPhotos() {
        photos = Global.selectedPhotos;
        // The viewer always opens on the first photo.
        position = 0;
    }

    @Override
    protected void showPhoto(String photo, ImageView imageView) {
        // The screen width and height are passed to Utils.convertToBitmap as the size to decode
        // to.
        imageView.setImageBitmap(Utils.convertToBitmap(photo, ScreenUtils.getScreenW(this), ScreenUtils.getScreenH(this)));
    }
}
