package com.lordatix.communityclient;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;

import com.amap.api.location.AMapLocation;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.lordatix.communityclient.fragment.HomeFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Collections;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Plays the phone's part: the launcher start, a location fix, AMap's reverse-geocode answer. */
public class Device {

    /** Launches the app as the launcher does, on a phone that has granted location. */
    public static ActivityController<MainActivity> launch() {
        // Granted before launch, so the home page's location request is not refused.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return Robolectric.buildActivity(MainActivity.class, launch).setup();
    }

    public static HomeFragment home(MainActivity activity) {
        // Throws if the home page's fragment is not attached.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HomeFragment) {
                return (HomeFragment) fragment;
            }
        }
        throw new AssertionError("no home page");
    }

    /** A location fix (GCJ-02) handed to the home page's listener, as AMap does. */
    public static void fix(HomeFragment home, double lat, double lng, String cityCode) {
        AMapLocation location = new AMapLocation("gps");
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setCityCode(cityCode);
        // The listener is called directly; the location SDK takes no part.
        home.onLocationChanged(location);
    }

    /**
     * A finger pulling the view down and letting go, from below the home page's banner carousel and shortcut pager
     * (a carousel that is turning keeps the touch to itself).
     */
    public static void pullDown(View view) {
        // Every event shares this time; x stays at 100 and the finger travels 890 px, from y 320
        // to 1210.
        long t = SystemClock.uptimeMillis();
        for (int[] step : new int[][]{{MotionEvent.ACTION_DOWN, 320}, {MotionEvent.ACTION_MOVE, 370}, {MotionEvent.ACTION_MOVE, 390}, {MotionEvent.ACTION_MOVE, 1210}, {MotionEvent.ACTION_UP, 1210}}) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, step[0], 100, step[1], 0));
        }
    }

    /** Turns the search SDK's pending reverse-geocode reply (1804 here: no AMap server) into AMap's success naming the POI. */
    public static void geocodes(String poi) throws Exception {
        MessageQueue queue = Looper.getMainLooper().getQueue();
        // The queue's pending messages are read through the framework's private list head and
        // links.
        Field head = MessageQueue.class.getDeclaredField("mMessages");
        Field next = Message.class.getDeclaredField("next");
        head.setAccessible(true);
        next.setAccessible(true);
        long end = System.currentTimeMillis() + 10000;
        // Polled for up to ten seconds, because the reply is posted from another thread; the main
        // looper is not run here, so the reply stays queued until the caller's await.
        while (System.currentTimeMillis() < end) {
            // Held on the queue's own lock, so no message is added while the list is walked.
            synchronized (queue) {
                for (Message m = (Message) head.get(queue); m != null; m = (Message) next.get(m)) {
                    // Only a pending message with this what and a com.amap object is changed;
                    // every other message is left alone.
                    if (m.what == 201 && m.obj != null && m.obj.getClass().getName().startsWith("com.amap")) {
                        RegeocodeAddress address = new RegeocodeAddress();
                        address.setPois(Collections.singletonList(new PoiItem("1", new LatLonPoint(0, 0), poi, "")));
                        // Both the result and arg2 are replaced before the looper delivers the
                        // message.
                        m.obj.getClass().getField("a").set(m.obj, new RegeocodeResult(null, address));
                        m.arg2 = 1000;
                        return;
                    }
                }
            }
            // Sleeps outside the lock so the SDK's thread can post its reply.
            Thread.sleep(10);
        }
        fail("no reverse-geocode reply");
    }
}
