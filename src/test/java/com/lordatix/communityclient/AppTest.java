package com.lordatix.communityclient;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lordatix.communityclient.model.Api;
import com.lordatix.communityclient.utils.Global;
import com.lordatix.communityclient.utils.SharedPreferencesUtil;
import com.lordatix.communityclient.widget.ProgressHUD;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import server.Backend;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Runs the app against the backend stand-in on a free port of this machine. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    public static final String TOKEN = "token-13800138000";

    @Before
    public void startBackend() throws Exception {
        // Port 0 lets the backend pick a free port, which it returns.
        String url = "http://127.0.0.1:" + Backend.start(0) + "/";
        // These addresses are static, so each test points them at its own server before any screen
        // starts.
        Api.URL = url;
        Api.IMAGE_ADDRESS = url + "attachs/";
        // Every test starts signed out unless it calls login().
        Global.token = "";
    }

    @After
    public void stopBackend() {
        // A loading dialog left open would outlive the test; it is closed before the server stops.
        ProgressHUD.dismiss();
        Backend.stop();
    }

    /** Signs the seeded member in, as LoginActivity leaves it. */
    protected static void login() {
        // All three places are set, so a screen reading any one of them sees the member.
        SharedPreferencesUtil.saveData(RuntimeEnvironment.getApplication(), "token", TOKEN);
        Global.token = TOKEN;
        MyApplication.cookieStore = TOKEN;
    }

    /** The launch mode the manifest gives the screen the intent starts. */
    public static int launchMode(Intent intent) throws Exception {
        return RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode;
    }

    /** Runs the main looper until the condition holds (server replies arrive on it). */
    public static void await(BooleanSupplier condition) {
        // Capped at ten seconds, so a reply that never comes fails the test instead of hanging it.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Runs everything queued on the main looper, including replies posted from network
            // threads.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                // Gives background threads time to post their replies.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The texts of the shown views below the given one, in order. */
    public static String texts(View view) {
        // Views scrolled off or clipped, such as pager pages not on screen, are left out.
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
            return "";
        }
        if (view instanceof TextView) {
            // Each text ends in "|" so neighbours stay apart, e.g. "A|B|".
            return ((TextView) view).getText() + "|";
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                all.append(texts(group.getChildAt(i)));
            }
        }
        return all.toString();
    }
}
