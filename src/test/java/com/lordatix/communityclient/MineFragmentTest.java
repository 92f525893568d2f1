/*
 * Checks the Mine tab signed out and signed in: the figures and order badges it shows, and which
 * screen each entry opens. mineTab and text are shared with other tests. open taps an entry and
 * returns the intent that tap started, using the main field each test sets.
 */
package com.lordatix.communityclient;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.lordatix.communityclient.activity.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.Mine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class MineFragmentTest extends AppTest {
    private MainActivity main;

    /** The app from its launcher intent, on the Mine tab. */
    static ActivityController<MainActivity> mineTab() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class, launch).setup();
        // Selects pager item 4, as the first test asserts.
        app.get().findViewById(R.id.mine_page).performClick();
        return app;
    }

    static String text(MainActivity main, int id) {
        View view = main.findViewById(id);
        // Hidden views read as "-", so a badge with no count compares equal to that mark.
        return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : "-";
    }

    private Intent open(int id) {
        main.findViewById(id).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void signedOutShowsZeroFiguresAndGatedEntriesOpenLogin() {
        main = mineTab().get();
        assertEquals(4, main.viewPager.getCurrentItem());
        // All figures are zero and the to-pay badge is hidden.
        assertEquals("请登录 0.0元 0个 0分 -", text(main, R.id.mine_login_status) + " " + text(main, R.id.mine_mymoney) + " "
                + text(main, R.id.mine_myredpaper) + " " + text(main, R.id.mine_myintegral) + " " + text(main, R.id.tv_pay_num));
        // Each of these entries needs a session, so each tap opens login; settings, checked next,
        // does not.
        for (int id : new int[]{R.id.mine_balance, R.id.mine_integral, R.id.mine_title, R.id.mine_redpaper, R.id.tv_mine_wait_pay,
                R.id.tv_wait_use, R.id.tv_wait_evaluate, R.id.tv_cancle, R.id.ll_address_manger, R.id.ll_collection,
                R.id.ll_message, R.id.ll_book, R.id.ll_invite}) {
            assertEquals(LoginActivity.class.getName(), open(id).getComponent().getClassName());
        }
        assertEquals(SettingActivity.class.getName(), open(R.id.ll_setting).getComponent().getClassName());
    }

    @Test
    public void signedInShowsTheMembersFiguresAndBadgesAndEveryEntryOpensItsScreen() {
        // Signs in before the tab is built, so its first load fetches the member's data.
        login();
        // with the seeded paid group order 80, two tickets
        for (String order : new String[]{"waimai 0 0 0", "market 0 0 0", "tuan 2 1 0", "tuan 8 1 1", "waimai 8 1 0", "waimai -1 0 0"}) {
            // Each entry splits into from, order_status, pay_status and comment_status; "tuan 2 1
            // 0" becomes {from:tuan,order_status:'2',pay_status:'1',comment_status:'0'}, which
            // Gson's lenient parser accepts without quoted keys.
            Mine.table("orders").add(JsonParser.parseString(String.format("{from:%s,order_status:'%s',pay_status:'%s',comment_status:'%s'}",
                    (Object[]) order.split(" "))));
        }
        main = mineTab().get();
        // with the seeded orders: 2 to pay, 2 group orders in use, 3 to rate
        await(() -> text(main, R.id.tv_pay_num).equals("4"));
        // The wait on the to-pay badge ensures the reply was applied before any figure is read.
        assertEquals("小区住户 200.00元 2个 500分", text(main, R.id.mine_login_status) + " " + text(main, R.id.mine_mymoney) + " "
                + text(main, R.id.mine_myredpaper) + " " + text(main, R.id.mine_myintegral));
        assertEquals("4 3 4 2", text(main, R.id.tv_pay_num) + " " + text(main, R.id.tv_use_num) + " "
                + text(main, R.id.tv_evaluate_num) + " " + text(main, R.id.tv_msg_num));

        // Each row holds the entry id, the expected screen, and an extra name with its expected
        // value, or null when no extra is checked.
        Object[][] entries = {{R.id.mine_balance, BalanceActivity.class, null, null}, {R.id.mine_integral, IntegralActivity.class, "type", "mine"},
                {R.id.mine_title, UserActivity.class, null, null}, {R.id.mine_redpaper, RedpaperActivity.class, "type", "mine"},
                {R.id.tv_mine_wait_pay, OrderStatusActivity.class, "status", "wait"}, {R.id.tv_wait_use, WaitUseActivity.class, null, null},
                {R.id.tv_wait_evaluate, OrderStatusActivity.class, "status", "evaluate"}, {R.id.tv_cancle, OrderStatusActivity.class, "status", "cancle"},
                {R.id.ll_address_manger, AddressActivity.class, "type", "mine"}, {R.id.ll_collection, CollectionActivity.class, null, null},
                {R.id.ll_message, MessageActivity.class, null, null}, {R.id.ll_book, BookActivity.class, "share", "setting"},
                {R.id.ll_mall, MallActivity.class, null, null}, {R.id.ll_setting, SettingActivity.class, null, null},
                {R.id.ll_cooperation, ApplyCooperationActivity.class, null, null}, {R.id.ll_invite, ShareActivity.class, "share", "setting"}};
        for (Object[] entry : entries) {
            Intent intent = open((Integer) entry[0]);
            assertEquals(((Class<?>) entry[1]).getName(), intent.getComponent().getClassName());
            // With no extra named, the expected value is null as well, so those rows check only
            // the screen.
            assertEquals(entry[3], entry[2] == null ? null : intent.getStringExtra((String) entry[2]));
        }
        // All orders switches the pager to the orders tab, item 3, instead of starting a screen.
        main.findViewById(R.id.tv_all_order).performClick();
        assertEquals(3, main.viewPager.getCurrentItem());
    }
}
