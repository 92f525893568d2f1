/*
 * Reads the display width and height, in pixels, from the context's resource display metrics.
 */
package com.lordatix.communityclient.utils;

import android.content.Context;

public class ScreenUtils {
    public static int getScreenW(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenH(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
