/*
 * Tests the mall order detail screen. open() starts it for one order id and waits for the status
 * text. pullDown() checks that a pull starts a refresh and waits for it to end. The tests cancel
 * with a reason, confirm receipt, delete, start payment, and reload after the stored order is
 * changed. Each test edits the backend store and then reads the screen to see the change.
 */
package com.lordatix.communityclient.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lordatix.communityclient.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import server.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FoundOrderDetailActivityTest extends MallScreens {

    private static FoundOrderDetailActivity open(String orderId) {
        login();
        FoundOrderDetailActivity detail = Robolectric.buildActivity(FoundOrderDetailActivity.class,
                new Intent().putExtra("order_id", orderId)).setup().get();
        await(() -> text(detail, R.id.order_status_tv).length() > 0);
        return detail;
    }

    private static void pullDown(FoundOrderDetailActivity detail) {
        PullToRefreshScrollView scroll = (PullToRefreshScrollView) detail.findViewById(R.id.scrollview);
        // Calls the inherited overload that takes the scroll view.
        pullDown(scroll);
        assertTrue(scroll.isRefreshing());
        // The refresh must end after a reply, an error or a failed connection alike, which the
        // last test relies on.
        await(() -> !scroll.isRefreshing());
    }

    @Test
    public void aListedOrderShowsItsDetailAndCancelsWithTheChosenReason() throws Exception {
        login();
        FoundOrderActivity orders = Robolectric.buildActivity(FoundOrderActivity.class).setup().get();
        ListView list = ((PullToRefreshListView) orders.findViewById(R.id.list_view)).getRefreshableView();
        // Order 500 sits at position 5 because the count of seven includes views the list adds
        // around its five orders.
        await(() -> list.getAdapter().getCount() == 7);
        list.performItemClick(null, 5, 5);
        FoundOrderDetailActivity detail = next(orders, FoundOrderDetailActivity.class);
        await(() -> text(detail, R.id.order_status_tv).length() > 0);
        // The whole screen's text is joined in order, so labels, item line, totals, contact and
        // pay way are checked together.
        assertEquals("订单详情|取消订单|订单待支付|" + DAY_500 + "|竹纤维毛巾|¥9.5|50积分|x2|合计：|¥19.00|订单编号|500|联系人|张三|"
                + "收货地址|文三路100号1幢101室|支付方式|未支付|支付订单|", texts(detail.getWindow().getDecorView()));

        detail.findViewById(R.id.title_right_name).performClick();
        // Reason 2 is stored as the text checked below.
        cancelWith(R.id.cancel_reason2);
        await(() -> "订单已取消".equals(text(detail, R.id.order_status_tv)));
        assertEquals("订单已取消！", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, detail.findViewById(R.id.title_right_name).getVisibility());
        assertEquals("信息填写错误", mallOrder("500").get("reason").getAsString());
        detail.findViewById(R.id.order_commit_tv).performClick();
        // After cancelling, the title button is hidden and the bottom button starts nothing.
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void confirmReceiptDeleteAndPayAct() {
        FoundOrderDetailActivity detail = open("502");
        // Shipped order 502 offers confirm receipt on the bottom button, and confirming it makes
        // the order complete.
        assertEquals("确认收货", text(detail, R.id.order_commit_tv));
        detail.findViewById(R.id.order_commit_tv).performClick();
        await(() -> "订单已完成".equals(text(detail, R.id.order_status_tv)));
        detail.findViewById(R.id.order_delete_iv).performClick();
        // Deleting finishes the detail screen, and the toast confirms the delete.
        await(detail::isFinishing);
        assertEquals("订单已删除", ShadowToast.getTextOfLatestToast());

        FoundOrderDetailActivity unpaid = open("500");
        unpaid.findViewById(R.id.order_commit_tv).performClick();
        Intent pay = shadowOf(unpaid).getNextStartedActivity();
        assertEquals(FoundOrderPayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("19.00", pay.getStringExtra("totalprice"));
        // Unpaid order 500's bottom button opens payment with its total and dateline.
        assertEquals("1767225600", pay.getStringExtra("dateline"));
    }

    @Test
    public void pullDownReloadsAndStopsOnAnErrorOrNoConnection() throws Exception {
        FoundOrderDetailActivity detail = open("501");
        // Order 501 starts with no bottom bar. Setting its stored order_status to 3 and pulling
        // shows it shipped, with the bar shown and the cancel button hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.order_bottom_ll).getVisibility());
        mallOrder("501").addProperty("order_status", "3");
        pullDown(detail);
        assertEquals("订单已发货", text(detail, R.id.order_status_tv));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.order_bottom_ll).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.title_right_name).getVisibility());

        // An empty uid makes the backend answer that the record is missing, which shows up as a
        // tip.
        mallOrder("501").addProperty("uid", "");
        pullDown(detail);
        assertEquals("记录不存在", tip());
        Backend.stop();
        // With the backend stopped, this pull must still stop refreshing, or its wait would never
        // end.
        pullDown(detail);
    }
}
