/*
 * Opens the order status lists from the mine tab and checks which seeded orders each list shows.
 * open taps an entry on the main screen, builds an OrderStatusActivity from the recorded intent,
 * and waits until its list has rows. Rows are compared as one joined string from
 * OrderFragmentTest's rows helper. The to-rate list's last row then opens that market order's
 * details.
 */
package com.lordatix.communityclient.activity;

import android.content.Intent;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordatix.communityclient.AppTest;
import com.lordatix.communityclient.MainActivity;
import com.lordatix.communityclient.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static com.lordatix.communityclient.fragment.OrderFragmentTest.rows;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class OrderStatusActivityTest extends AppTest {

    private static OrderStatusActivity open(MainActivity main, int entry) {
        main.findViewById(entry).performClick();
        OrderStatusActivity a = Robolectric.buildActivity(OrderStatusActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        final PullToRefreshListView list = (PullToRefreshListView) a.findViewById(R.id.list_view);
        // The list loads asynchronously; reading before any rows arrive would compare an empty
        // string.
        await(() -> rows(list).length() > 0);
        return a;
    }

    @Test
    public void mineOpensTheOrdersToPayToRateAndCancelled() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.mine_page).performClick();
        // When signed out, the wait-pay entry leads to login instead of the list.
        main.findViewById(R.id.tv_mine_wait_pay).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        login();
        OrderStatusActivity wait = open(main, R.id.tv_mine_wait_pay);
        assertEquals("待付款", ((TextView) wait.findViewById(R.id.title_name)).getText().toString());
        assertEquals("1 帮我买：感冒药 待付款|10 悦享茶餐厅：下午茶 待付款|", rows((PullToRefreshListView) wait.findViewById(R.id.list_view)));
        OrderStatusActivity cancelled = open(main, R.id.tv_cancle);
        assertEquals("8 帮我买：雨伞 已取消|13 邻家便利超市 已取消|", rows((PullToRefreshListView) cancelled.findViewById(R.id.list_view)));

        OrderStatusActivity rate = open(main, R.id.tv_wait_evaluate);
        PullToRefreshListView list = (PullToRefreshListView) rate.findViewById(R.id.list_view);
        assertEquals("6 帮我排队：医院挂号 已完成|11 老杭帮菜馆：单人餐 已完成|12 老杭帮菜馆 已完成|", rows(list));
        // Position 3 is the third row, order 12, so list positions here start at 1.
        list.getRefreshableView().performItemClick(null, 3, 3);
        Intent detail = shadowOf(rate).getNextStartedActivity();
        assertEquals(MarketOrderDetails.class.getName() + " 12", detail.getComponent().getClassName() + " " + detail.getStringExtra("order_id"));
        final MarketOrderDetails order = Robolectric.buildActivity(MarketOrderDetails.class, detail).setup().get();
        // Order 12's details load asynchronously; its line of 2 dishes at ¥28.0 gives the ¥56.00
        // total.
        await(() -> texts(order.getWindow().getDecorView()).contains("东坡肉  x2  ¥28.0|合计：¥56.00|"));
    }
}
