/*
 * Builds a center-cropped ImageView and starts loading url into it through Utils.displayImage; it
 * returns before the image arrives.
 */
package com.lordatix.communityclient.utils;

import android.content.Context;
import android.widget.ImageView;

public class ViewFactory {
    public static ImageView getImageView(Context context, String url) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Utils.displayImage(url, imageView);
        return imageView;
    }
}
