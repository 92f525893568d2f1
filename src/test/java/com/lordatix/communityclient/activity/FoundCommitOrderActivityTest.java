/*
 * Covers placing a mall order and paying it. The first test submits the chosen products and checks
 * the order screen, address choice and the created order 505. It then checks the pay screen's
 * countdown, the cleared cart count and what the backend stored. The second test opens the pay
 * screen for an expired order, which refuses payment, and its back button returns to the mall.
 */
package com.lordatix.communityclient.activity;

import android.content.Intent;

import com.lordatix.communityclient.R;
import com.lordatix.communityclient.model.FoundNumberCache;
import com.lordatix.communityclient.utils.Global;

import cn.iwgang.countdownview.CountdownView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class FoundCommitOrderActivityTest extends MallScreens {

    @Test
    public void theChosenProductsGoToAnAddressAndTheirOrderOpensForPayment() throws Exception {
        FoundCommitOrderActivity commit = cart(0, 0, 2);
        // The whole screen's text is joined with bars, so any label, count, total or points change
        // fails this one check.
        assertEquals("提交订单|请选择收货地址|共3件商品|合计：¥58|300积分|提交订单|", texts(commit.getWindow().getDecorView()));
        commit.findViewById(R.id.commit_order_btn).performClick();
        assertEquals("请先选择地址!", ShadowToast.getTextOfLatestToast());

        chooseAddress(commit);
        assertEquals("李四  13900139000", text(commit, R.id.commit_contact_tv));
        commit.findViewById(R.id.commit_order_btn).performClick();
        // The commit screen finishes only after the order is created, and the pay screen is read
        // after that.
        await(commit::isFinishing);
        FoundOrderPayActivity pay = next(commit, FoundOrderPayActivity.class);
        assertEquals("505", text(pay, R.id.order_id));
        assertEquals("¥58", text(pay, R.id.total_money));
        long left = ((CountdownView) pay.findViewById(R.id.countdown)).getRemainTime();
        // The countdown must start just under thirty minutes, with one minute's slack for the time
        // the test takes.
        assertTrue(left > 29 * 60 * 1000 && left <= 30 * 60 * 1000);
        assertEquals(0, Global.found_number);
        // Both the global count and the cached found_number entry are cleared once the order
        // exists.
        assertFalse(FoundNumberCache.getInstance().isExist("found_number"));
        assertEquals("学院路28号", mallOrder("505").get("addr").getAsString());
        assertEquals("300", mallOrder("505").get("jifen").getAsString());
    }

    @Test
    public void anExpiredOrderSaysSoAndCannotBePaid() {
        login();
        // With Global.Tag null, the pay screen's back button opens the mall, as checked at the end
        // of this test.
        Global.Tag = null;
        FoundOrderPayActivity pay = Robolectric.buildActivity(FoundOrderPayActivity.class, new Intent()
                .putExtra("order_id", "500").putExtra("dateline", "1767225600").putExtra("totalprice", "19.00")).setup().get();
        assertEquals("该订单已取消", ShadowToast.getTextOfLatestToast());
        pay.findViewById(R.id.money_pay_layout).performClick();
        pay.findViewById(R.id.confirm_pay_btn).performClick();
        // The expiry reply comes from the backend after the confirm press, so the test waits for
        // the tip to appear.
        await(() -> tip() != null);
        assertEquals("订单已超时，请重新下单", tip());

        pay.findViewById(R.id.title_back).performClick();
        next(pay, MallActivity.class);
    }
}
