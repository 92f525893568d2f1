/*
 * Tests paying a community bill, going from the home grid to the bill list, then to a bill's
 * details and on to the payment screen. open skips straight to a bill's details by id, and pay
 * waits for the pay button and follows the screen it starts. confirmBalance picks the balance
 * option and confirms in its dialog. The tests cover a successful balance payment, a balance too
 * low, the other two payment options left unpaid, a paid bill with no pay button, and an unknown
 * id.
 */
package com.lordatix.communityclient.activity;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordatix.communityclient.R;
import com.lordatix.communityclient.XiaoquTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class BillDatailsActivityTest extends XiaoquTest {

    private BillDatailsActivity open(int billid) {
        login();
        return Robolectric.buildActivity(BillDatailsActivity.class, new Intent().putExtra("billid", billid)).setup().get();
    }

    /** The pay button of a loaded unpaid bill, and the payment screen it opens. */
    private BillPaymentActivity pay(BillDatailsActivity bill) {
        // The pay button only becomes visible once an unpaid bill has loaded, so the click waits
        // for it.
        await(() -> bill.findViewById(R.id.commit_bill).getVisibility() == View.VISIBLE);
        bill.findViewById(R.id.commit_bill).performClick();
        return XiaoquTest.<BillPaymentActivity>next().get();
    }

    private static void confirmBalance(BillPaymentActivity payment) {
        payment.findViewById(R.id.radio3).performClick();
        payment.findViewById(R.id.commit).performClick();
        // The confirmation dialog follows a server reply, so the wait checks both that a dialog
        // exists and that it holds the confirm button, not just any earlier dialog.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.pay_balance_confirm) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.pay_balance_confirm).performClick();
    }

    @Test
    public void anUnpaidBillOfTheHomeIsPaidFromTheBalanceAndThenListedPaid() {
        ((GridView) home(0).getView().findViewById(R.id.gview)).performItemClick(null, 1, 1);
        PullToRefreshListView bills = (PullToRefreshListView) XiaoquTest.<XiaoQuPaymentActivity>next().get().findViewById(R.id.list_view);
        await(() -> rows(bills.getRefreshableView()).length() > 0);
        // Three bills: the first two unpaid, the third paid.
        assertEquals("2026年12月账单|¥86.50  未缴|\n2026年11月账单|¥434.00  未缴|\n2026年10月账单|¥413.60  已缴|\n", rows(bills.getRefreshableView()));

        // Position 1 is the first bill, since the pull-to-refresh list adds a header; its amount,
        // 86.50, is checked on the payment screen.
        bills.getRefreshableView().performItemClick(null, 1, 1);
        BillPaymentActivity payment = pay(XiaoquTest.<BillDatailsActivity>next().get());
        assertEquals("¥ 86.50", ((TextView) payment.findViewById(R.id.bill_rate)).getText().toString());
        confirmBalance(payment);
        await(() -> payment.isFinishing());
        assertEquals("余额支付成功", ShadowToast.getTextOfLatestToast());
        // Paying starts a fresh bill list, and its first row turns to paid once loaded.
        PullToRefreshListView after = (PullToRefreshListView) XiaoquTest.<XiaoQuPaymentActivity>next().get().findViewById(R.id.list_view);
        await(() -> rows(after.getRefreshableView()).startsWith("2026年12月账单|¥86.50  已缴|"));
    }

    @Test
    public void aBillAboveTheBalanceIsRefusedAlipayAndWechatStayUnpaidAndAPaidBillOffersNoPayment() {
        // Bill 1 totals 434.00, as the next test shows, which is more than the balance can cover,
        // so the balance payment is refused.
        BillDatailsActivity bill = open(1);
        BillPaymentActivity payment = pay(bill);
        confirmBalance(payment);
        await(() -> "余额不足".equals(ShadowToast.getTextOfLatestToast()));
        for (int radio : new int[]{R.id.radio1, R.id.radio2}) {
            // Reset so each assertion sees this option's toast, not the last one.
            ShadowToast.reset();
            payment.findViewById(radio).performClick();
            payment.findViewById(R.id.commit).performClick();
            assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
        }
        assertFalse(payment.isFinishing());

        // Bill 2 is already paid.
        BillDatailsActivity paid = open(2);
        TextView date = (TextView) paid.findViewById(R.id.bill_date);
        await(() -> date.getText().length() > 0);
        assertEquals("2026年10月账单", date.getText().toString());
        // A paid bill hides the pay button.
        assertEquals(View.GONE, paid.findViewById(R.id.commit_bill).getVisibility());
    }

    @Test
    public void anUnpaidBillShowsTheTotalTheServerComputed() {
        BillDatailsActivity activity = open(1);
        final TextView rate = (TextView) activity.findViewById(R.id.rate);
        await(() -> rate.getText().length() > 0);
        // The total is the server's figure; the property part shows separately with its unit,
        // 120.50元.
        assertEquals("434.00", rate.getText().toString());
        assertEquals("120.50元", ((TextView) activity.findViewById(R.id.wuye_rate)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.commit_bill).getVisibility());
    }

    @Test
    public void anUnknownBillIsRefusedWithTheServersMessage() {
        // No stored bill has id 99.
        open(99);
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("记录不存在", ShadowToast.getTextOfLatestToast());
    }
}
