/*
 * Tests the balance screen and the recharge screen. The balance log loads ten entries per page,
 * newest first, and the shared pull helper drives paging and reloads, which other test classes
 * reuse. Recharge first checks that an amount is required. It then checks the billing service's
 * answer, which PayService.setPaid switches so that both the unpaid and the paid outcomes can be
 * seen.
 */
package com.lordatix.communityclient.activity;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.lordatix.communityclient.AppTest;
import com.lordatix.communityclient.R;
import com.lordatix.communityclient.model.Data;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import billing.PayService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BalanceActivityTest extends AppTest {

    /** Pulls the list as the finger does: down refreshes, up loads the next page. */
    public static void pull(PullToRefreshBase view, boolean up) throws Exception {
        // The registered OnRefreshListener2 sits in a private field, so reflection reads it;
        // calling it directly triggers the same load a gesture would, with no scrolling.
        Field field = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        field.setAccessible(true);
        PullToRefreshBase.OnRefreshListener2 listener = (PullToRefreshBase.OnRefreshListener2) field.get(view);
        // Up asks for the next page; down reloads from the first.
        if (up) {
            listener.onPullUpToRefresh(view);
        } else {
            listener.onPullDownToRefresh(view);
        }
    }

    @Test
    public void showsTheBalanceAndItsLogNewestFirstAndPagesByTen() throws Exception {
        login();
        BalanceActivity activity = Robolectric.buildActivity(BalanceActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.listview);
        // Waits for the first page before the balance and rows are read.
        await(() -> list.getCount() > 0);
        assertEquals("200.00", ((TextView) activity.findViewById(R.id.balance)).getText().toString());
        assertEquals(10, list.getCount());
        // The newest entry comes first in the joined row text.
        assertTrue(texts(list).startsWith("外卖订单支付|2026-01-12 "));
        assertTrue(texts(list).contains("-20.00|充值|"));

        // The pull target is the scrollView, not the list itself; pulling up appends the two older
        // entries, 10 + 2 = 12.
        pull((PullToRefreshBase) activity.findViewById(R.id.scrollView), true);
        await(() -> list.getCount() == 12);
        assertEquals("+100.00", ((Data) list.getItemAtPosition(11)).amount);
        pull((PullToRefreshBase) activity.findViewById(R.id.scrollView), false);
        // Pulling down reloads the first page and replaces the list, so the count drops back to
        // ten.
        await(() -> list.getCount() == 10);

        activity.findViewById(R.id.recharge_button).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(RechargeActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void signedOutTheLogIsRefusedWithTheServersMessage() {
        // No login here, so the server refuses and its message appears as a toast.
        Robolectric.buildActivity(BalanceActivity.class).setup();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rechargeNeedsAnAmountAndGoesToTheBillingServiceWhichAnswersUnpaid() {
        RechargeActivity activity = Robolectric.buildActivity(RechargeActivity.class).setup().get();
        activity.findViewById(R.id.recharge_pay).performClick();
        assertEquals("请输入充值金额", ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.recharge_amount)).setText("50");
        // A payment method is chosen before paying; with the billing service answering unpaid, the
        // screen stays open.
        activity.findViewById(R.id.recharge_wechat).performClick();
        activity.findViewById(R.id.recharge_pay).performClick();
        assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // setPaid is static and outlives this test, so finally resets it even if the click throws.
        PayService.setPaid(true);
        try {
            activity.findViewById(R.id.recharge_pay).performClick();
        } finally {
            PayService.setPaid(false);
        }
        assertEquals("充值成功", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
