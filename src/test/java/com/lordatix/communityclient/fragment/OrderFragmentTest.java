/*
 * Robolectric tests of the orders tab: it needs a signed-in member, and its three pull-to-refresh
 * fragments list all orders, open group orders and open errands. They page these lists and reload
 * them when an order is paid or cancelled on another screen. find walks the fragment tree depth
 * first to reach the nested list fragments. rows flattens a list into one string that can be
 * compared, and pullUp calls the list's refresh listener directly instead of simulating a gesture.
 */
package com.lordatix.communityclient.fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordatix.communityclient.AppTest;
import com.lordatix.communityclient.MainActivity;
import com.lordatix.communityclient.R;
import com.lordatix.communityclient.activity.GroupOrderDetailsActivity;
import com.lordatix.communityclient.activity.LoginActivity;
import com.lordatix.communityclient.activity.MallScreens;
import com.lordatix.communityclient.activity.OrderPayActivity;
import com.lordatix.communityclient.activity.RunOrderDetailsActivity;
import com.lordatix.communityclient.dialog.PayBalanceDialog;
import com.lordatix.communityclient.model.Data;
import com.lordatix.communityclient.utils.Global;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OrderFragmentTest extends AppTest {

    /** The fragment of that class somewhere under the manager. */
    static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
        // A null fragment list is treated as empty.
        for (Fragment f : fm.getFragments() == null ? new ArrayList<Fragment>() : fm.getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
            // Null entries and fragments without a host are not searched, since a child fragment
            // manager is only usable once its fragment is attached.
            T child = f == null || f.getHost() == null ? null : find(f.getChildFragmentManager(), type);
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    static PullToRefreshListView list(Fragment f) {
        return (PullToRefreshListView) f.getView().findViewById(R.id.list_view);
    }

    /** The rows' "order_id title label" (position 0 is the pull header). */
    public static String rows(PullToRefreshListView list) {
        ListView lv = list.getRefreshableView();
        StringBuilder all = new StringBuilder();
        // Starting at 1 skips the header, and the bound skips the footers. With ten orders and no
        // footer, the count is 11 and i runs from 1 to 10.
        for (int i = 1; i < lv.getCount() - lv.getFooterViewsCount(); i++) {
            Data row = (Data) lv.getItemAtPosition(i);
            all.append(row.order_id).append(' ').append(row.title).append(' ').append(row.order_status_label).append('|');
        }
        return all.toString();
    }

    /** What the list does on a pull-up gesture. */
    public static void pullUp(PullToRefreshListView list) {
        // The listener is private, so it is read by reflection and its pull-up callback is called
        // directly.
        PullToRefreshBase.OnRefreshListener2<ListView> l = ReflectionHelpers.getField(list, "mOnRefreshListener2");
        l.onPullUpToRefresh(list);
    }

    static Intent tap(MainActivity main, PullToRefreshListView list, int position) {
        // Positions count the header, so position 3 is the third order.
        list.getRefreshableView().performItemClick(null, position, position);
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void theOrdersTabShowsTheMembersOrdersOnceSignedIn() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.order_page).performClick();
        // Before sign-in, tapping the tab opens the login screen instead.
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        login();
        main.findViewById(R.id.order_page).performClick();
        final PullToRefreshListView all = list(find(main.getSupportFragmentManager(), AllOrderFragment.class));
        await(() -> all.getRefreshableView().getCount() > 2);
        assertTrue(rows(all).startsWith("1 帮我买：感冒药 待付款|2 帮我送：文件到学院路 已接单|9 老杭帮菜馆：双人套餐 待使用|3 "));
        // split drops trailing empty strings, so "a|b|" splits into two parts and the length
        // equals the number of rows.
        assertEquals(10, rows(all).split("\\|").length);
        pullUp(all);
        // The second page adds four orders, giving fourteen rows.
        await(() -> rows(all).split("\\|").length == 14);
        assertTrue(rows(all).endsWith("12 老杭帮菜馆 已完成|13 邻家便利超市 已取消|80 双人套餐 待使用|"));
        Intent detail = tap(main, all, 3);
        assertEquals(GroupOrderDetailsActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("9", detail.getStringExtra("order_id"));
        final GroupOrderDetailsActivity group9 = Robolectric.buildActivity(GroupOrderDetailsActivity.class, detail).setup().get();
        await(() -> texts(group9.getWindow().getDecorView()).contains("双人套餐|"));
        assertEquals(2, ((ListView) group9.findViewById(R.id.group_code_lv)).getCount());

        main.findViewById(R.id.tv_category).performClick();
        final PullToRefreshListView group = list(find(main.getSupportFragmentManager(), ToCompleteGroupFragment.class));
        await(() -> rows(group).length() > 0);
        assertEquals("9 老杭帮菜馆：双人套餐 待使用|10 悦享茶餐厅：下午茶 待付款|80 双人套餐 待使用|", rows(group));
        // Position 2 is the second group order, order 10.
        assertEquals("10", tap(main, group, 2).getStringExtra("order_id"));

        main.findViewById(R.id.tv_run).performClick();
        final PullToRefreshListView run = list(find(main.getSupportFragmentManager(), ToCompleteRunFragment.class));
        await(() -> rows(run).length() > 0);
        assertEquals("1 帮我买：感冒药 待付款|2 帮我送：文件到学院路 已接单|3 帮我买：水果 待确认|4 帮我买：早餐 待确认|5 帮我取：快递 待确认|", rows(run));
        // Position 5 is the fifth errand, order 5.
        detail = tap(main, run, 5);
        assertEquals(RunOrderDetailsActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("5", detail.getStringExtra("order_id"));
    }

    /** Pays the order OrderPayActivity is opened for from the balance, as the member does. */
    public static void payFromBalance(Intent intent) {
        OrderPayActivity pay = Robolectric.buildActivity(OrderPayActivity.class, intent).setup().get();
        ((ListView) pay.findViewById(R.id.pay_listview)).performItemClick(null, 2, 2);
        pay.findViewById(R.id.order_pay_btn).performClick();
        // The confirm button exists only once the balance dialog is shown, so the test waits for
        // the dialog first.
        await(() -> ShadowDialog.getLatestDialog() instanceof PayBalanceDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.pay_balance_confirm).performClick();
        // The pay screen finishes once payment succeeds.
        await(pay::isFinishing);
    }

    @Test
    public void payingOrCancellingElsewhereReloadsTheFirstPages() {
        login();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.order_page).performClick();
        final PullToRefreshListView all = list(find(main.getSupportFragmentManager(), AllOrderFragment.class));
        main.findViewById(R.id.tv_category).performClick();
        final PullToRefreshListView group = list(find(main.getSupportFragmentManager(), ToCompleteGroupFragment.class));
        main.findViewById(R.id.tv_run).performClick();
        final PullToRefreshListView run = list(find(main.getSupportFragmentManager(), ToCompleteRunFragment.class));
        await(() -> rows(run).length() > 0 && rows(group).length() > 0 && rows(all).length() > 0);
        assertEquals(PullToRefreshBase.Mode.BOTH, run.getMode());
        // Both lists are moved past their first page, so that the later reloads are what bring
        // them back.
        pullUp(group);
        pullUp(run);
        // No view change marks these replies, so the test waits a fixed half second of real time.
        long replied = System.currentTimeMillis() + 500;
        await(() -> System.currentTimeMillis() > replied);

        payFromBalance(new Intent().putExtra("order_id", "10").putExtra("amount", "29.90"));
        await(() -> rows(group).contains("10 悦享茶餐厅：下午茶 已付款"));
        await(() -> rows(all).contains("10 悦享茶餐厅：下午茶 已付款"));
        // The group list was reloaded from page one and holds three orders again.
        assertEquals(3, rows(group).split("\\|").length);
        // an errand cancelled on its own screen leaves the unfinished errands
        RunOrderDetailsActivity details = Robolectric.buildActivity(RunOrderDetailsActivity.class,
                new Intent().putExtra("order_id", "1")).setup().get();
        await(() -> details.findViewById(R.id.run_details_exit_order).isShown());
        details.findViewById(R.id.run_details_exit_order).performClick();
        await(() -> rows(run).startsWith("2 "));
        // Errand 1 is gone and four of the five remain.
        assertEquals(4, rows(run).split("\\|").length);
    }

    @Test
    public void aRefusedPullUpAsksForThatPageAgain() throws Exception {
        JsonArray orders = MallScreens.store().getAsJsonArray("orders");
        for (int i = 0; i < 16; i++) { // eight more open errands (order 1) and group orders (order 10)
            // Even i copies the order at index 0 and odd i copies the one at index 9. For example,
            // i = 3 copies index 9 under the id "93".
            JsonObject copy = orders.get(i % 2 * 9).getAsJsonObject().deepCopy();
            copy.addProperty("order_id", "9" + i);
            orders.add(copy);
        }
        login();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.order_page).performClick();
        main.findViewById(R.id.tv_category).performClick();
        final PullToRefreshListView group = list(find(main.getSupportFragmentManager(), ToCompleteGroupFragment.class));
        main.findViewById(R.id.tv_run).performClick();
        final PullToRefreshListView run = list(find(main.getSupportFragmentManager(), ToCompleteRunFragment.class));
        // Both lists start with a full first page of ten.
        await(() -> rows(group).split("\\|").length == 10 && rows(run).split("\\|").length == 10);
        // An empty token makes both pull-ups be refused.
        Global.token = "";
        pullUp(group);
        pullUp(run);
        // Waits for the refused replies to be handled before signing in again.
        MerchantFragmentTest.settle();
        login();
        pullUp(group);
        pullUp(run);
        // With the copies added there are 3 + 8 = 11 group orders and 5 + 8 = 13 errands. Both
        // totals show the refused second page was requested again.
        await(() -> rows(group).split("\\|").length == 11 && rows(run).split("\\|").length == 13);
    }
}
