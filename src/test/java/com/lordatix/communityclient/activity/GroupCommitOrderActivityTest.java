/*
 * Tests the group-buy order form that a deal page's buy button opens. They cover stepping the
 * quantity between 1, the stock and a per-member cap, the totals, submitting, and paying from the
 * balance. form() signs in and stores a mobile number before opening the deal, so the form starts
 * filled with that number. commit() submits and waits for either the next screen or a refusal
 * toast. codes() counts the ticket codes an order's detail lists, which is how the tests tell a
 * paid order from an unpaid one.
 */
package com.lordatix.communityclient.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import com.lordatix.communityclient.AppTest;
import com.lordatix.communityclient.R;
import com.lordatix.communityclient.dialog.PayBalanceDialog;
import com.lordatix.communityclient.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.lordatix.communityclient.activity.GroupDetailsActivityTest.open;
import static com.lordatix.communityclient.activity.GroupDetailsActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class GroupCommitOrderActivityTest extends AppTest {

    /** The order form the deal page's buy opens, signed in. */
    static GroupCommitOrderActivity form(String tuanId) {
        // The mobile is saved under "mobile" in shared preferences; it is the value the form's
        // phone field is checked against.
        login();
        SharedPreferencesUtil.saveData(RuntimeEnvironment.getApplication(), "mobile", "13800138000");
        GroupDetailsActivity page = open(tuanId, "group");
        page.findViewById(R.id.detail_buy).performClick();
        return Robolectric.buildActivity(GroupCommitOrderActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
    }

    static void tap(GroupCommitOrderActivity form, int id, int times) {
        for (int i = 0; i < times; i++) {
            form.findViewById(id).performClick();
        }
    }

    static Intent commit(GroupCommitOrderActivity form) {
        // The toast is reset first, so the wait below cannot be satisfied by a toast from an
        // earlier step. The result is null when the order is refused, because no screen was
        // started.
        ShadowToast.reset();
        form.findViewById(R.id.order_commit_btn).performClick();
        await(() -> shadowOf(form).peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null);
        return shadowOf(form).getNextStartedActivity();
    }

    @Test
    public void threeOfADealAreOrderedAndPaidFromTheBalance() {
        GroupCommitOrderActivity form = form("3");
        assertEquals("招牌小笼包一笼|¥9.9|1|", texts(form.findViewById(R.id.order_title)) + texts(form.findViewById(R.id.order_price)) + texts(form.findViewById(R.id.order_number)));
        assertEquals("13800138000", text(form, R.id.order_phone));
        tap(form, R.id.order_sub, 1);
        assertEquals("不能再减啦", ShadowToast.getTextOfLatestToast());
        tap(form, R.id.order_add, 2); // stock 20, no per-user cap
        assertEquals("3", text(form, R.id.order_number));
        // 3 × ¥9.9 = ¥29.7, shown both as the line total and as the amount to pay.
        assertEquals("¥29.7", text(form, R.id.order_total));
        assertEquals("¥29.7", text(form, R.id.order_totalprice));

        // Before payment the order has no codes; after paying from the balance it has 3, one per
        // unit bought.
        Intent unpaid = commit(form);
        assertEquals(0, codes(unpaid.getStringExtra("order_id")));
        OrderPayActivity pay = Robolectric.buildActivity(OrderPayActivity.class, unpaid).setup().get();
        assertEquals("应付金额：¥29.7", text(pay, R.id.order_pay_amount));
        ((ListView) pay.findViewById(R.id.pay_listview)).performItemClick(null, 2, 2);
        // The item at position 2 of the payment list is chosen before pressing pay. The balance
        // dialog that follows shows the amount with two decimals, ¥29.70.
        pay.findViewById(R.id.order_pay_btn).performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof PayBalanceDialog);
        Dialog balance = ShadowDialog.getLatestDialog();
        assertEquals("¥29.70", ((android.widget.TextView) balance.findViewById(R.id.pay_balance_amount)).getText().toString());
        balance.findViewById(R.id.pay_balance_confirm).performClick();
        await(pay::isFinishing);
        assertEquals("余额支付成功", ShadowToast.getTextOfLatestToast());
        assertEquals(3, codes(unpaid.getStringExtra("order_id")));
    }

    /** How many ticket codes the order's detail lists. */
    static int codes(String orderId) {
        GroupOrderDetailsActivity order = Robolectric.buildActivity(GroupOrderDetailsActivity.class,
                new Intent().putExtra("order_id", orderId)).setup().get();
        // The detail loads asynchronously, so the code list is counted only after the title has
        // text.
        await(() -> text(order, R.id.group_title_tv).length() > 0);
        return ((ListView) order.findViewById(R.id.group_code_lv)).getAdapter().getCount();
    }

    @Test
    public void theQuantityStopsAtTheStockAndTheMembersCap() {
        GroupCommitOrderActivity form = form("3");
        tap(form, R.id.order_add, 25);
        assertEquals("20", text(form, R.id.order_number)); // 20 in stock, max_buy "0" is no cap
        assertEquals("不能再加啦", ShadowToast.getTextOfLatestToast());

        form = form("9");
        // Deal 9 stops at its cap of 3, and ¥96 for 3 puts it at ¥32 each.
        tap(form, R.id.order_add, 5);
        assertEquals("3", text(form, R.id.order_number)); // unlimited stock, 3 a member
        assertEquals("¥96", text(form, R.id.order_totalprice));

        // Deal 2 allows 2 per member. The first order of 2 goes through, but a second form for the
        // same deal is refused with a toast naming the 2 already bought, so commit() returns null.
        form = form("2");
        tap(form, R.id.order_add, 3);
        assertEquals("2", text(form, R.id.order_number)); // 5 in stock, 2 a member
        commit(form);
        form = form("2");
        assertEquals(null, commit(form));
        assertEquals("每人限购2份，您已购买2份", ShadowToast.getTextOfLatestToast());
    }
}
