/*
 * Tests the order-confirmation screen reached from shop 1's cart. order() fills the cart section
 * by section and presses settle. Each test then checks the total, address, time, note, payment way
 * and the order the backend records. The price comments trace the cart subtotal through discount
 * tiers, a red packet, freight and packing. The helpers shop1, section, add, confirm, pickAddress,
 * next, settle and lastOrder come from OrderingTest.
 */
package com.lordatix.communityclient.activity;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordatix.communityclient.R;
import com.lordatix.communityclient.utils.Global;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.TimeZone;

import server.Backend;
import server.Shops;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ConfirmOrderActivityTest extends OrderingTest {

    /** The order screen for shop 1's cart of n1 of menu row r1 in section s1, and so on. */
    static ActivityController<ConfirmOrderActivity> order(int... sectionRowCount) {
        login();
        WaimaiDetailsActivity shop = shop1().get();
        for (int i = 0; i < sectionRowCount.length; i += 3) {
            section(shop, sectionRowCount[i]);
            add(shop, sectionRowCount[i + 1], sectionRowCount[i + 2]);
        }
        // The cart is settled only after every triple has been added, so the confirm screen prices
        // the whole cart at once.
        return confirm(shop, R.id.waimai_settlement);
    }

    static String price(ConfirmOrderActivity confirm) {
        return text(confirm, R.id.order_pay_price);
    }

    @Test
    public void anOrderFromTheCartIsPricedAddressedTimedNotedAndCreated() {
        ActivityController<ConfirmOrderActivity> controller = order(0, 0, 2, 1, 1, 1);
        ConfirmOrderActivity confirm = controller.get();
        ListView lines = (ListView) confirm.findViewById(R.id.order_orderlist);
        // Rows are read from the list's laid-out children, which holds only while both lines are
        // on screen.
        assertEquals("东坡肉|x2|¥50", text(row(lines, 0), R.id.common_name) + "|" + text(row(lines, 0), R.id.common_number)
                + "|" + text(row(lines, 0), R.id.common_value));
        assertEquals("米饭", text(row(lines, 1), R.id.common_name));
        // 52 (no first-order cut: the member ordered here before): tier 50 cuts 8, a packet of 5 (from 30) → 39;
        // freight 4, packing 2
        assertEquals("¥45.0", price(confirm));
        assertEquals("请选择收货地址", text(confirm, R.id.title));
        confirm.findViewById(R.id.btn_firm_order).performClick();
        // Confirming without an address is refused by a toast before any order is created.
        assertEquals("请先选择地址!", ShadowToast.getTextOfLatestToast());
        pickAddress(confirm, 2);
        assertEquals("李四  13900139000", text(confirm, R.id.title));

        ListView tips = (ListView) confirm.findViewById(R.id.order_tip);
        // Tip row 0 opens a time dialog, and its first entry gives the as-soon-as-possible value
        // checked next.
        tips.performItemClick(null, 0, 0);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.time_lv)).performItemClick(null, 0, 0);
        assertEquals("尽快送达", text(row(tips, 0), R.id.common_value));
        tips.performItemClick(null, 1, 1);
        // Tip row 1 starts the note screen. Pausing and resuming the confirm screen makes it read
        // the saved note, as it would when the user comes back.
        NoteActivity note = next(confirm, NoteActivity.class).get();
        ((EditText) note.findViewById(R.id.note_et)).setText("少放辣");
        note.findViewById(R.id.note_commit).performClick();
        controller.pause().resume();
        assertEquals("少放辣", text(row(tips, 1), R.id.common_value));

        confirm.findViewById(R.id.btn_firm_order).performClick();
        // settle lets the create request finish before the pay screen is read.
        settle();
        OrderPayActivity pay = next(confirm, OrderPayActivity.class).get();
        assertEquals("应付金额：¥45.00", text(pay, R.id.order_pay_amount));
        // The 13 saved is the tier's 8 plus the packet's 5 from the trace above; 58 less 13 gives
        // the 45 paid.
        assertEquals("已优惠：¥13.0", text(pay, R.id.order_pay_youhui));
        JsonObject order = lastOrder();
        // The as-soon-as-possible choice is sent as an empty pei_time, and the two cart lines
        // become two products.
        assertEquals("李四|少放辣||2", order.get("contact").getAsString() + "|" + order.get("note").getAsString() + "|"
                + order.get("pei_time").getAsString() + "|" + order.getAsJsonArray("products").size());
        // Global.number is back to 0 once the order has been created.
        assertEquals(0, Global.number);
        MarketOrderDetails details = Robolectric.buildActivity(MarketOrderDetails.class,
                new Intent().putExtra("order_id", order.get("order_id").getAsString())).setup().get();
        settle();
        assertEquals("李四  13900139000\n学院路28号3单元502", text(details, R.id.order_addr_tv));

        // the next order, after a product screen was left, starts without this note
        GoodsActivityTest.goods(1, 1).onBackPressed();
        ConfirmOrderActivity next = order(0, 0, 1).get();
        // Row 1 showing the placeholder again proves the earlier note did not carry over.
        assertEquals("添加备注", text(row((ListView) next.findViewById(R.id.order_tip), 1), R.id.common_value));
        pickAddress(next, 2);
        next.findViewById(R.id.btn_firm_order).performClick();
        settle();
        // The note also reaches the backend empty, not only on screen.
        assertEquals("", lastOrder().get("note").getAsString());
    }

    @Test
    public void aPacketAtExactlyItsMinimumIsTaken() {
        // 33: tier 30 cuts 3 → 30, just the packet's minimum: 25; freight 4, packing 1
        assertEquals("¥30.0", price(order(0, 0, 1, 1, 1, 4).get()));
    }

    @Test
    public void tiersTheShopChangedMeanwhileReplaceTheOldOnes() {
        ConfirmOrderActivity confirm = order(0, 0, 1, 1, 1, 4).get();
        assertEquals("¥30.0", price(confirm));
        // Editing the stored shop leaves only the 50:8 tier, and picking an address again makes
        // the screen fetch and price anew.
        Shops.where("waimai_shops", "shop_id", "1").get(0).addProperty("youhui", "50:8");
        pickAddress(confirm, 1);
        // 33: below the one tier left, the packet 5 (from 30) → 28; freight 4, packing 1
        assertEquals("¥33.0", price(confirm));
    }

    @Test
    public void aPickedPacketIsTakenFromItsMinimumOnAndOnlyWhatIsTakenCountsAsDiscount() {
        ActivityController<ConfirmOrderActivity> controller = order(0, 0, 2, 1, 1, 1);
        ConfirmOrderActivity confirm = controller.get();
        pickAddress(confirm, 1);
        assertEquals("¥45.0", price(confirm));
        confirm.findViewById(R.id.order_hongbao).performClick();
        RedpaperActivity packets = next(confirm, RedpaperActivity.class).get();
        settle();
        ((PullToRefreshListView) packets.findViewById(R.id.list_view)).getRefreshableView().performItemClick(null, 2, 2);
        assertTrue(packets.isFinishing());
        // Pausing and resuming has the confirm screen read the picked packet.
        controller.pause().resume();
        // 52 less tier 8 is 44, below the picked packet's 60: shown, not taken; freight 4, packing 2
        assertEquals("-¥10", confirm.mHongBaoNum.getText().toString());
        assertEquals("¥50.0", price(confirm));

        confirm.findViewById(R.id.btn_firm_order).performClick();
        settle();
        OrderPayActivity pay = next(confirm, OrderPayActivity.class).get();
        assertEquals("应付金额：¥50.00", text(pay, R.id.order_pay_amount));
        // Only the tier's 8 counts as discount, since the packet was shown but not taken.
        assertEquals("已优惠：¥8.0", text(pay, R.id.order_pay_youhui));
    }

    @Test
    public void aPickupOrderNeedsNoAddressAndSendsThePickupTimeNotTheDeliveryTime() {
        // The default zone is JVM-wide, so it is saved here and restored in finally to keep other
        // tests unaffected.
        TimeZone zone = TimeZone.getDefault();
        // a zone where it is about 10:00, so the shop (09:00-22:00) offers delivery times
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours((10 - LocalTime.now(ZoneOffset.UTC).getHour() + 36) % 24 - 12)));
        try {
            ConfirmOrderActivity confirm = order(0, 0, 1).get();
            ListView tips = (ListView) confirm.findViewById(R.id.order_tip);
            tips.performItemClick(null, 0, 0);
            ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.time_lv)).performItemClick(null, 1, 1);
            assertTrue(text(row(tips, 0), R.id.common_value).matches("\\d\\d:\\d\\d"));
            ((ToggleButton) confirm.findViewById(R.id.confirm_pickup)).setChecked(true);
            // Pay-way row 1 is the cash-on-delivery way traced below.
            row((ListView) confirm.findViewById(R.id.order_pay_way), 1).performClick();
            // 25: cash on delivery takes no tier or packet, pickup no freight; packing 1
            assertEquals("¥26.0", price(confirm));
            confirm.findViewById(R.id.btn_firm_order).performClick();
            settle();
            MarketOrderDetails details = next(confirm, MarketOrderDetails.class).get();
            settle();
            assertEquals("合计：¥26.00", text(details, R.id.order_amount_tv));
            JsonObject order = lastOrder();
            // Even with a clock time chosen, the pickup order is sent with pei_type 3, an empty
            // pei_time, online_pay 0 and the 26.00 total.
            assertEquals("3||0|26.00", order.get("pei_type").getAsString() + "|" + order.get("pei_time").getAsString() + "|"
                    + order.get("online_pay").getAsString() + "|" + order.get("amount").getAsString());
        } finally {
            // Restored even when an assertion fails, so later tests run in the usual zone.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void aFailedCreateLetsTheUserTryAgain() {
        ConfirmOrderActivity confirm = order(0, 0, 1).get();
        ((ToggleButton) confirm.findViewById(R.id.confirm_pickup)).setChecked(true);
        // With the backend stopped the create request fails. The test passes only once the button
        // is enabled again, which is what lets the user retry.
        Backend.stop();
        confirm.findViewById(R.id.btn_firm_order).performClick();
        await(() -> confirm.findViewById(R.id.btn_firm_order).isEnabled());
    }
}
