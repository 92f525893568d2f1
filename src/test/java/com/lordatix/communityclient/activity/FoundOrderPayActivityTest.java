/*
 * Tests paying a mall order. From the balance, payment deducts money and points and opens the paid
 * order's detail. Too few points or too little money is refused. Alipay and WeChat go through the
 * PayService stub, whose paid flag decides the outcome. With Global.Tag set to order, back
 * finishes the screen without starting another.
 */
package com.lordatix.communityclient.activity;

import android.content.Intent;

import com.google.gson.JsonArray;

import com.lordatix.communityclient.R;
import com.lordatix.communityclient.utils.Global;

import billing.PayService;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FoundOrderPayActivityTest extends MallScreens {

    @After
    public void unpaid() {
        PayService.setPaid(false);
    }

    @Test
    public void theBalancePaysTheOrderAndItsDetailShowsItPaid() throws Exception {
        FoundOrderPayActivity pay = newOrder(4, 0);
        payFromBalance(pay);
        await(pay::isFinishing);
        assertEquals("余额支付成功", ShadowToast.getTextOfLatestToast());
        FoundOrderDetailActivity detail = next(pay, FoundOrderDetailActivity.class);
        await(() -> text(detail, R.id.order_status_tv).length() > 0);
        assertEquals("订单待发货", text(detail, R.id.order_status_tv));
        assertEquals("余额支付", text(detail, R.id.order_payway_tv));
        // The member's money and points after paying, and the newest points log entry recording
        // the points taken.
        assertEquals("91.50", store().getAsJsonObject("member").get("money").getAsString());
        assertEquals("50", store().getAsJsonObject("member").get("jifen").getAsString());
        JsonArray points = store().getAsJsonArray("jifen_logs");
        assertEquals("-450", points.get(points.size() - 1).getAsJsonObject().get("amount").getAsString());
    }

    @Test
    public void tooFewPointsOrTooLittleMoneyAreRefused() throws Exception {
        // This order needs more points than the member holds, so the balance payment is refused.
        payFromBalance(newOrder(4, 2));
        await(() -> "积分不足".equals(ShadowToast.getTextOfLatestToast()));
        // Cutting the stored money to 5.00 makes the next order fail the balance check.
        store().getAsJsonObject("member").addProperty("money", "5.00");
        payFromBalance(newOrder(0));
        await(() -> "余额不足".equals(ShadowToast.getTextOfLatestToast()));
        // The refused order 506 is still marked unpaid.
        assertEquals("0", mallOrder("506").get("pay_status").getAsString());
    }

    @Test
    public void alipayAndWechatReachTheBillingServiceAndBackReturnsToTheList() {
        login();
        Global.Tag = "order";
        FoundOrderPayActivity pay = Robolectric.buildActivity(FoundOrderPayActivity.class, new Intent()
                .putExtra("order_id", "505").putExtra("dateline", "" + System.currentTimeMillis() / 1000)
                .putExtra("totalprice", "19.5")).setup().get();
        // The default pay way with the stub unpaid ends in the not-completed toast. Toasts are
        // reset so the WeChat check reads a new one.
        pay.findViewById(R.id.confirm_pay_btn).performClick();
        assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        pay.findViewById(R.id.wechat_pay_layout).performClick();
        pay.findViewById(R.id.confirm_pay_btn).performClick();
        assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
        // No screen starts while billing reports unpaid.
        assertNull(shadowOf(pay).getNextStartedActivity());

        PayService.setPaid(true);
        // Once the stub reports paid, confirming opens the order's detail screen.
        pay.findViewById(R.id.confirm_pay_btn).performClick();
        assertEquals(FoundOrderDetailActivity.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent().getClassName());
        pay.findViewById(R.id.title_back).performClick();
        // With Global.Tag set to order, back starts nothing and only finishes the pay screen.
        assertNull(shadowOf(pay).getNextStartedActivity());
        assertTrue(pay.isFinishing());
    }
}
