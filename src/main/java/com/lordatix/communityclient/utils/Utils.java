/*
 * A collection of independent static helpers: blank-string checks, a double-tap guard, view
 * sizing, a coordinate conversion, dialogs, async image loading, date and number formatting,
 * bitmap file handling and WebView cookies. Only two pieces of state are shared: one click
 * timestamp for every caller, and one lazily created OkHttp client for images.
 */
package com.lordatix.communityclient.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.amap.api.maps.model.LatLng;
import com.lordatix.communityclient.activity.LoginActivity;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class Utils {
    /**
     * A single timestamp shared by every caller of isFastDoubleClick across the app.
     */
    private static long lastClickTime;
    /**
     * Created on the first displayImage call and reused afterwards.
     */
    private static OkHttpClient imageClient;

    public static boolean isEmpty(String str) {
        // Text that is only whitespace counts as empty; for example, "  " gives true.
        return str == null || str.trim().length() == 0;
    }

    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        // Returns true within 500 ms of the previous call. Every call updates the timestamp, so
        // steady taps 400 ms apart all count as fast.
        boolean fast = time - lastClickTime < 500;
        lastClickTime = time;
        return fast;
    }

    /** Sizes the view to fractions of the screen width. */
    public static void setImage(Context context, View view, double wRatio, double hRatio) {
        int width = ScreenUtils.getScreenW(context);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Both sides scale from the screen width. For example, width 1080 with ratios 1 and 0.5
        // gives 1080 by 540, and fractions are truncated.
        params.width = (int) (width * wRatio);
        params.height = (int) (width * hRatio);
        view.setLayoutParams(params);
    }

    /** GCJ-02 to BD-09. */
    public static LatLng google_bd_encrypt(double lat, double lng) {
        // Converts to polar radius and angle, nudges both by small sine and cosine terms, then
        // converts back and adds fixed latitude and longitude offsets.
        double x_pi = Math.PI * 3000.0 / 180.0;
        double z = Math.sqrt(lng * lng + lat * lat) + 0.00002 * Math.sin(lat * x_pi);
        double theta = Math.atan2(lat, lng) + 0.000003 * Math.cos(lng * x_pi);
        return new LatLng(z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065);
    }

    public static void tipDialog(Context context, String msg) {
        new AlertDialog.Builder(context).setTitle("提示").setMessage(msg)
                .setPositiveButton("确定", null).show();
    }

    public static void dialPhone(final Context context, String prompt, final String phone) {
        new AlertDialog.Builder(context).setMessage(prompt)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // ACTION_DIAL only opens the dialer with the number filled in; it does not
                        // place the call.
                        context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
                    }
                })
                .setNegativeButton("取消", null).show();
    }

    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            // The item is measured with no limits, so each row takes its content's natural height.
            item.measure(0, 0);
            totalHeight += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows, so there are one fewer than the rows. For example, 3
        // rows of 100 with a 2 px divider gives 304.
        params.height = totalHeight + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
        listView.setLayoutParams(params);
    }

    /** Loads the image at url into the view; an empty url clears it. */
    public static void displayImage(final String url, final ImageView imageView) {
        // The tag records the latest url asked for this view. It is checked on delivery so a
        // reused view never shows an older image.
        imageView.setTag(url);
        if (isEmpty(url)) {
            imageView.setImageDrawable(null);
            return;
        }
        if (imageClient == null) {
            imageClient = new OkHttpClient();
        }
        // Failed requests are ignored, and the view keeps whatever it showed before.
        imageClient.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                InputStream in = response.body().byteStream();
                // Decoding happens on the OkHttp thread. A non-2xx reply or undecodable data shows
                // nothing.
                final Bitmap bitmap = response.isSuccessful() ? BitmapFactory.decodeStream(in) : null;
                response.close();
                if (bitmap == null) {
                    return;
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Skips the image if the view has since been given another url.
                        if (url.equals(imageView.getTag())) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    public static void getLogin(Context context) {
        context.startActivity(new Intent(context, LoginActivity.class));
    }

    /** Formats a unix time in seconds. */
    public static String convertDate(String dateline, String pattern) {
        if (isEmpty(dateline)) {
            return "";
        }
        // Surrounding spaces are trimmed. A non-numeric string throws NumberFormatException.
        return convertDate(Long.parseLong(dateline.trim()), pattern);
    }

    public static String convertDate(long dateline, String pattern) {
        // Seconds are multiplied by 1000 to get the milliseconds Date expects, and the text uses
        // the device's default time zone.
        return new SimpleDateFormat(pattern).format(new Date(dateline * 1000));
    }

    /** Parses a date text with the pattern and gives its unix time in seconds. */
    public static String convertTime(String time, String pattern) {
        try {
            // Milliseconds are divided by 1000, dropping any fraction. Text that cannot be parsed
            // gives "".
            return String.valueOf(new SimpleDateFormat(pattern).parse(time).getTime() / 1000);
        } catch (ParseException e) {
            return "";
        }
    }

    public static float setFloatFormat(float value, int digits) {
        // Going through Float.toString rounds the printed value rather than its binary form. For
        // example, 2.345f with 2 digits becomes "2.345", which rounds HALF_UP to 2.35.
        return new BigDecimal(Float.toString(value)).setScale(digits, RoundingMode.HALF_UP).floatValue();
    }

    public static String setFormat(String pattern, String number) {
        // The text is parsed as a double first. For example, pattern "0.00" with "3.1" gives
        // "3.10".
        return new DecimalFormat(pattern).format(Double.parseDouble(number));
    }

    public static float toFloat(String str) {
        return Float.parseFloat(str);
    }

    public static String HidePhone(String phone) {
        // Values shorter than 11 characters come back unchanged. Otherwise characters 3 to 6 are
        // masked, so "12345678901" becomes "123****8901".
        if (phone == null || phone.length() < 11) {
            return phone;
        }
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }

    public static void saveBitmap2file(Bitmap bitmap, String path) {
        try {
            FileOutputStream out = new FileOutputStream(path);
            // Saves JPEG at quality 100. An IOException is only printed, and the caller is not
            // told.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Decodes the file, downsampled to about w x h. */
    public static Bitmap convertToBitmap(String path, int w, int h) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        // The first decode reads only the bounds. w and h must be positive for the integer
        // division. For example, 4000x3000 into 800x600 gives max(5, 5) = 5, and the decoder
        // applies about that factor.
        int scale = Math.max(opts.outWidth / w, opts.outHeight / h);
        opts.inJustDecodeBounds = false;
        // Images already smaller than the target decode at full size.
        opts.inSampleSize = Math.max(scale, 1);
        return BitmapFactory.decodeFile(path, opts);
    }

    public static void synCookies(Context context, String path, String url, String cookie) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // The cookie text is split on ";" and each non-blank part is set for url separately.
        for (String part : cookie.split(";")) {
            if (!isEmpty(part)) {
                cookieManager.setCookie(url, part.trim());
            }
        }
        // flush writes the cookie store to disk right away.
        cookieManager.flush();
    }

    public static void removeCookies(Context context) {
        CookieManager cookieManager = CookieManager.getInstance();
        // The null callback means the caller is not told when the asynchronous removal finishes.
        cookieManager.removeAllCookies(null);
        cookieManager.flush();
    }
}
