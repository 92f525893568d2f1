/*
 * Walks the mall order list through every order state and action. row() skips the list's header,
 * states() joins each laid-out row's status text, and tap() presses a row button and waits until
 * the list shows the expected states. Rows run from the cancelled order at 0 to the unpaid order
 * 500 at 4. Each tap changes the backend order, so later taps depend on the states the earlier
 * ones left.
 */
package com.lordatix.communityclient.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordatix.communityclient.R;
import com.lordatix.communityclient.utils.Global;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class FoundOrderActivityTest extends MallScreens {

    /** Row i of the shown list (after its header row). */
    private static View row(FoundOrderActivity orders, int i) {
        ListView list = ((PullToRefreshListView) orders.findViewById(R.id.list_view)).getRefreshableView();
        // getChildAt returns null for rows not laid out, and states() stops there.
        return list.getChildAt(i + 1);
    }

    private static String states(FoundOrderActivity orders) {
        StringBuilder states = new StringBuilder();
        // The loop ends at whichever comes first, the item count or the last laid-out row.
        for (int i = 0; i < orders.items.size() && row(orders, i) != null; i++) {
            states.append(texts(row(orders, i).findViewById(R.id.order_status_tv)));
        }
        return states.toString();
    }

    /** Taps a row's button (picking the third reason when it cancels) until the list shows those states. */
    private static void tap(FoundOrderActivity orders, int i, int button, String toast, String states) {
        row(orders, i).findViewById(button).performClick();
        // Only cancelling opens the reason dialog, and the expected toast is what tells the two
        // cases apart.
        if (toast.equals("订单已取消")) {
            cancelWith(R.id.cancel_reason3);
        }
        // The list is checked before the toast, since the toast shows up only once the reply has
        // changed the list.
        await(() -> states.equals(states(orders)));
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eachStateOffersItsActionsAndEachChangesTheOrder() throws Exception {
        login();
        MallActivity mall = mall();
        mall.findViewById(R.id.found_order_ll).performClick();
        FoundOrderActivity orders = next(mall, FoundOrderActivity.class);
        // Waiting for row 4 means all five orders are on screen.
        await(() -> row(orders, 4) != null);
        assertEquals("订单已取消|订单已完成|订单已发货|订单待发货|订单待支付|", states(orders));
        assertEquals("订单待支付|" + DAY_500 + "|竹纤维毛巾|¥9.5|50|积分|x2|取消订单|支付订单|", texts(row(orders, 4)));

        // Paying hands on the order id and total and sets Global.Tag to order, which the pay
        // screen uses for its back button.
        row(orders, 4).findViewById(R.id.order_right_btn).performClick();
        Intent pay = shadowOf(orders).getNextStartedActivity();
        assertEquals("500", pay.getStringExtra("order_id"));
        assertEquals("19.00", pay.getStringExtra("totalprice"));
        assertEquals("order", Global.Tag);

        tap(orders, 3, R.id.order_right_btn, "订单已取消", "订单已取消|订单已完成|订单已发货|订单已取消|订单待支付|");
        // Cancelling order 501 stores the third reason's text, and the member's money then reads
        // 239.00.
        assertEquals("其他原因", mallOrder("501").get("reason").getAsString());
        assertEquals("239.00", store().getAsJsonObject("member").get("money").getAsString());

        tap(orders, 2, R.id.order_right_btn, "已确认收货", "订单已取消|订单已完成|订单已完成|订单已取消|订单待支付|");
        tap(orders, 4, R.id.order_left_btn, "订单已取消", "订单已取消|订单已完成|订单已完成|订单已取消|订单已取消|");
        // Deleting row 0 removes it, so the list shrinks to four states.
        tap(orders, 0, R.id.order_delete_iv, "订单已删除", "订单已完成|订单已完成|订单已取消|订单已取消|");
    }
}
