/*
 * Drives the coin top-up screen under Robolectric. open() logs in and starts the screen with a
 * coin count and a return page. choose() taps a grid cell and then a payment-way row.
 * payFromBalance() presses pay, confirms in the balance dialog and waits for it to close. open()
 * must run first in each test, because the other helpers read the activity and grid fields it
 * sets.
 */
package com.lordatix.communityclient.activity;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lordatix.communityclient.AppTest;
import com.lordatix.communityclient.R;
import com.lordatix.communityclient.dialog.PayBalanceDialog;
import com.lordatix.communityclient.model.Api;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CoinActivityTest extends AppTest {
    /**
     * Set by open() and null before it, so choose() and payFromBalance() only work after open().
     */
    private CoinActivity activity;
    private GridView grid;

    /** As the web page's app bridge opens it: the member's coins and the page to return to. */
    private void open() {
        login();
        activity = Robolectric.buildActivity(CoinActivity.class, new Intent().putExtra("coin", "120")
                .putExtra("backurl", Api.URL + "h5/coin")).setup().get();
        grid = (GridView) activity.findViewById(R.id.gridview);
        // The grid fills after setup returns, so the test waits for its four cells: three packages
        // and the custom-amount cell that the second test types into at index 3.
        await(() -> grid.getCount() == 4);
    }

    private void choose(int cell, int payWay) {
        // The cell number serves as child index, position and id alike, which only lines up while
        // every cell is laid out on screen.
        grid.performItemClick(grid.getChildAt(cell), cell, cell);
        ListView ways = (ListView) activity.findViewById(R.id.pay_listview);
        ways.performItemClick(ways.getChildAt(payWay), payWay, payWay);
    }

    private Dialog payFromBalance() {
        activity.findViewById(R.id.order_pay_btn).performClick();
        // Waiting for the newest dialog to be a PayBalanceDialog keeps an older dialog from being
        // returned before the pay click has opened the new one.
        await(() -> ShadowDialog.getLatestDialog() instanceof PayBalanceDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.pay_balance_confirm).performClick();
        // The dialog is returned after it has closed, so callers can still read its views, as the
        // first test does with the amount.
        await(() -> !dialog.isShowing());
        return dialog;
    }

    @Test
    public void aPackagePaidFromTheBalanceReturnsToTheWebPage() {
        open();
        assertEquals("120", ((TextView) activity.findViewById(R.id.coin_tv)).getText().toString());
        assertEquals("10元|50元|100元|其他金额|", texts(grid));
        // Cell 1 is the 50 package and pay-way row 2 the balance, as the amount and toast below
        // confirm.
        choose(1, 2);
        Dialog dialog = payFromBalance();
        assertEquals("¥50", ((TextView) dialog.findViewById(R.id.pay_balance_amount)).getText().toString());
        assertEquals("余额支付成功", ShadowToast.getTextOfLatestToast());
        Intent web = shadowOf(activity).getNextStartedActivity();
        // Joining class name and url into one string makes a failure show both at once.
        assertEquals(WebFirstActivity.class.getName() + " " + Api.URL + "h5/coin", web.getComponent().getClassName() + " " + web.getStringExtra("url"));
        assertTrue(activity.isFinishing());

        // A fresh balance screen reads the backend, so its total and its newest log row show that
        // the payment was recorded.
        BalanceActivity balance = Robolectric.buildActivity(BalanceActivity.class).setup().get();
        final TextView money = (TextView) balance.findViewById(R.id.balance);
        await(() -> money.getText().toString().equals("150.00"));
        assertTrue(texts(balance.findViewById(R.id.listview)).startsWith("余额支付|"));
    }

    @Test
    public void noAmountIsRefusedACustomAmountGoesToBillingOrIsRefusedBeyondTheBalance() {
        open();
        // Pay with no amount chosen is refused by a toast before any dialog opens.
        activity.findViewById(R.id.order_pay_btn).performClick();
        assertEquals("请选择充值金额", ShadowToast.getTextOfLatestToast());
        choose(1, 0);
        choose(3, 0); // the custom cell, nothing typed: not the package before
        activity.findViewById(R.id.order_pay_btn).performClick();
        assertEquals("请选择充值金额", ShadowToast.getTextOfLatestToast());

        ((EditText) grid.getChildAt(3).findViewById(R.id.coin_et)).setText("500");
        activity.findViewById(R.id.order_pay_btn).performClick();
        assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());

        // The same 500 with the balance way is refused by the balance check, and the activity
        // stays open.
        choose(3, 2);
        payFromBalance();
        assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}
