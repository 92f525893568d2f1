package com.lordatix.communityclient.utils;

import android.content.Context;
import android.content.Intent;

/** Opens PhotoPickerActivity, which returns the chosen paths as "SELECTED_PHOTOS". */
public class PhotoPickerIntent extends Intent {
    public PhotoPickerIntent(Context packageContext) {
        super(packageContext, PhotoPickerActivity.class);
    }

    /**
     * Caps how many photos can be chosen. Without it the picker allows 9.
     */
    public void setPhotoCount(int photoCount) {
        this.putExtra(PhotoPickerActivity.EXTRA_MAX_COUNT, photoCount);
    }
}
