/*
 * Builds a camera capture intent that writes to a new JPEG in the app's external pictures
 * directory. It remembers that file's absolute path so the caller can read the photo after the
 * camera returns.
 */
package com.lordatix.communityclient.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Starts the camera into a new picture file and remembers the file's path. */
public class ImageCaptureManager {
    private Context mContext;
    private String mCurrentPhotoPath;

    public ImageCaptureManager(Context context) {
        this.mContext = context;
    }

    private File createImageFile() throws IOException {
        // The prefix carries the time to the second. createTempFile still adds its own unique
        // suffix, so two calls in the same second get different files.
        String name = "JPEG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File dir = mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(name, ".jpg", dir);
        // This is overwritten on every dispatch, so only the most recent capture's path is kept.
        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    public Intent dispatchTakePictureIntent() throws IOException {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(createImageFile()));
        return intent;
    }

    public String getCurrentPhotoPath() {
        return mCurrentPhotoPath;
    }
}
