/*
 * Pays for pickup orders of the seeded dish on the pay screen and checks balance payment, a
 * repeated payment, a short balance and the other two pay ways. pay builds the order through
 * ConfirmOrderActivityTest.order and submits it; payWith taps a pay way by its list position, then
 * presses pay. Events is registered on the default EventBus and records each RefreshEvent message
 * posted while paying. PayActivity's pay is also called directly, to check that each callback goes
 * to its own listener.
 */
package com.lordatix.communityclient.activity;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lordatix.communityclient.R;
import com.lordatix.communityclient.model.RefreshEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class OrderPayActivityTest extends OrderingTest {

    /**
     * Collects the message of each RefreshEvent in the order it is posted; it hears nothing unless
     * it is registered on the bus.
     */
    public static class Events {
        public final List<String> seen = new ArrayList<>();

        @Subscribe
        public void on(RefreshEvent event) {
            seen.add(event.getmMsg());
        }
    }

    /** The pay screen of a new pickup order of n 东坡肉, paid online. */
    static OrderPayActivity pay(int n) {
        ConfirmOrderActivity confirm = ConfirmOrderActivityTest.order(0, 0, n).get();
        ((ToggleButton) confirm.findViewById(R.id.confirm_pickup)).setChecked(true);
        confirm.findViewById(R.id.btn_firm_order).performClick();
        settle();
        return next(confirm, OrderPayActivity.class).get();
    }

    static void payWith(OrderPayActivity pay, int way) {
        ((ListView) pay.findViewById(R.id.pay_listview)).performItemClick(null, way, way);
        pay.findViewById(R.id.order_pay_btn).performClick();
        settle();
    }

    @Test
    public void theBalancePaysTheOrderOnceAndTheOrderListsAreToldToRefresh() {
        Events events = new Events();
        // Registered before paying and unregistered afterwards, so events holds only what this
        // payment posted.
        EventBus.getDefault().register(events);
        // 50: tier 50 cuts 8 → 42, the packet 5 (from 30) → 37; packing 2
        OrderPayActivity pay = pay(2);
        payWith(pay, 2);
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The dialog asks for 37 plus packing of 2, which makes ¥39.00.
        assertEquals("¥39.00", ((TextView) confirm.findViewById(R.id.pay_balance_amount)).getText().toString());
        confirm.findViewById(R.id.pay_balance_confirm).performClick();
        await(pay::isFinishing);
        EventBus.getDefault().unregister(events);
        assertEquals("余额支付成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.singletonList("order_pay_refresh"), events.seen);

        // A second pay screen built from the same intent pays the same order, and the backend now
        // refuses it as already paid.
        OrderPayActivity again = Robolectric.buildActivity(OrderPayActivity.class, pay.getIntent()).setup().get();
        payWith(again, 2);
        assertEquals("已支付，请勿重复支付", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void eachPaymentIsReportedToTheListenerItWasMadeWith() {
        PayActivity pay = Robolectric.buildActivity(PayActivity.class).setup().get();
        List<String> seen = new ArrayList<>();
        // Two payments made in turn each reach only the listener passed with them.
        pay.pay("1", 12, 1, paid -> seen.add("first"));
        pay.pay("2", 15, 1, paid -> seen.add("second"));
        assertEquals(Arrays.asList("first", "second"), seen);
    }

    @Test
    public void aBalanceShortOfTheAmountIsRefusedAndCardPaymentsStayUnpaid() {
        // 225: tier 50 cuts 8 → 217, the packet 10 (from 60) → 207; packing 9: 216 against a balance of 200
        OrderPayActivity pay = pay(9);
        assertEquals("应付金额：¥216.00", text(pay, R.id.order_pay_amount));
        // Confirming a balance payment ends in the short-balance toast, and the screen stays open
        // for another way.
        payWith(pay, 2);
        ShadowDialog.getLatestDialog().findViewById(R.id.pay_balance_confirm).performClick();
        await(() -> "余额不足".equals(ShadowToast.getTextOfLatestToast()));
        // Way 0 reports an unfinished payment and way 1 leaves the screen open; the stored order's
        // pay_status stays "0" throughout.
        payWith(pay, 0);
        assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
        payWith(pay, 1);
        assertFalse(pay.isFinishing());
        assertEquals("0", lastOrder().get("pay_status").getAsString());
    }
}
