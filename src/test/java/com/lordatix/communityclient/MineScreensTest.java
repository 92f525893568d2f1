/*
 * Signs in, opens the Mine tab and follows its entries into red packets, points, profile,
 * messages, settings and invite, checking what each screen shows or does. open reuses one tab per
 * test through the app field and builds each screen from the intent the tap started. list waits
 * until a pulled list has been filled.
 */
package com.lordatix.communityclient;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordatix.communityclient.activity.*;
import com.lordatix.communityclient.model.Api;
import com.lordatix.communityclient.utils.Global;
import com.lordatix.communityclient.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static com.lordatix.communityclient.MineFragmentTest.mineTab;
import static com.lordatix.communityclient.MineFragmentTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The screens the Mine tab opens: red packets, points, profile, messages, settings, invite. */
public class MineScreensTest extends AppTest {
    /**
     * Null until the first open, which then signs in and builds the tab; a test that sets it
     * itself signs in first.
     */
    private ActivityController<MainActivity> app;

    private <T extends Activity> T open(int entry, Class<T> screen) {
        if (app == null) {
            login();
            app = mineTab();
        }
        app.get().findViewById(entry).performClick();
        // The tap only records an intent, so the screen is built and set up here from it.
        return Robolectric.buildActivity(screen, shadowOf(app.get()).getNextStartedActivity()).setup().get();
    }

    private static ListView list(Activity activity) {
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.list_view)).getRefreshableView();
        // The wait ends once the list holds more than two items, after the server's rows have
        // arrived.
        await(() -> list.getCount() > 2);
        return list;
    }

    @Test
    public void redPacketsPointsAndProfileShowTheMembersRecords() {
        RedpaperActivity redpaper = open(R.id.mine_redpaper, RedpaperActivity.class);
        ListView packets = list(redpaper);
        assertEquals("¥5  新人红包|满30元可用|¥10  满减红包|满60元可用|", texts(packets));
        packets.performItemClick(packets.getChildAt(1), 1, 1);
        // Tapping a packet from the Mine list leaves the screen open.
        assertFalse(redpaper.isFinishing());

        IntegralActivity points = open(R.id.mine_integral, IntegralActivity.class);
        assertTrue(texts(list(points)).startsWith("积分商城兑换  -100|2026-01-04 00:00|订单奖励  +300|"));
        assertTrue(texts(points.getWindow().getDecorView()).startsWith("我的积分|当前积分：500|"));

        UserActivity user = open(R.id.mine_title, UserActivity.class);
        // The profile fills in from a reply, so the test waits for the points label before
        // reading.
        await(() -> texts(user.getWindow().getDecorView()).contains("积分："));
        assertTrue(texts(user.getWindow().getDecorView()).endsWith("昵称：小区住户|手机号：13800138000|余额：200.00元|积分：500分|"));
    }

    @Test
    public void messagesListNewestFirstAndReadingThemClearsTheBadge() {
        login();
        app = mineTab();
        // Two unread messages show on the badge before the list is opened.
        await(() -> text(app.get(), R.id.tv_msg_num).equals("2"));
        MessageActivity messages = open(R.id.ll_message, MessageActivity.class);
        assertTrue(texts(list(messages)).startsWith("物业通知|2026-01-10 00:00  本周六上午停水检修|订单已送达|"));
        // Pausing and resuming makes the tab reload; once the messages are read, the badge hides
        // and reads "-".
        app.pause().resume();
        await(() -> text(app.get(), R.id.tv_msg_num).equals("-"));
    }

    @Test
    public void logoutSignsOutAndTheTabAsksToLogInAgain() {
        SettingActivity settings = open(R.id.ll_setting, SettingActivity.class);
        settings.findViewById(R.id.setting_logout).performClick();
        assertEquals("已退出登录", ShadowToast.getTextOfLatestToast());
        assertTrue(settings.isFinishing());
        // Logout clears the stored token, the global token and the cookie store.
        assertEquals("", SharedPreferencesUtil.getData(settings, "token", ""));
        assertTrue(Global.token == null && MyApplication.cookieStore.isEmpty());
        // Resuming reloads the tab in its signed-out state.
        app.pause().resume();
        assertEquals("请登录 0.0元", text(app.get(), R.id.mine_login_status) + " " + text(app.get(), R.id.mine_mymoney));

        // A fresh settings screen opened while signed out hides the logout row.
        SettingActivity signedOut = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertFalse(signedOut.findViewById(R.id.setting_logout).isShown());
    }

    @Test
    public void inviteHandsALinkToTheShareChooser() {
        ShareActivity share = open(R.id.ll_invite, ShareActivity.class);
        // The started intent is a chooser that wraps the send intent in EXTRA_INTENT.
        Intent send = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("邀请好友 邀请你一起使用社区生活服务 " + Api.URL,
                send.getStringExtra(Intent.EXTRA_SUBJECT) + " " + send.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(share.isFinishing());
    }
}
