/*
 * Robolectric tests for the product screen that a shop's menu opens. They cover choosing a spec,
 * stepping the quantity against a floor of zero, the stock and 99, the cart popup that edits and
 * clears the same counts, and checkout. goods() opens the shop through shop1(), switches the menu
 * to a section, clicks a row, and builds the product screen from the intent that click started.
 * tap() clicks one view a given number of times. Every assertion reads the screen's text views
 * after the step before it, so each one depends on the order of the taps.
 */
package com.lordatix.communityclient.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.gson.JsonArray;
import com.lordatix.communityclient.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import server.Shops;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class GoodsActivityTest extends OrderingTest {

    /** The product screen of the menu row at position in section, as the menu opens it. */
    static GoodsActivity goods(int section, int position) {
        // The menu row is clicked with a null view and the position reused as the id, so no row
        // view is needed. next() then builds the product screen that click started, and settle()
        // runs before any of its views are read.
        WaimaiDetailsActivity shop = shop1().get();
        section(shop, section);
        ((ListView) shop.findViewById(R.id.waimai_goods_lv)).performItemClick(null, position, position);
        GoodsActivity goods = next(shop, GoodsActivity.class).get();
        settle();
        return goods;
    }

    /**
     * Clicks the view with this id the given number of times in a row; with zero or fewer it
     * clicks nothing.
     */
    static void tap(GoodsActivity goods, int id, int times) {
        for (int i = 0; i < times; i++) {
            goods.findViewById(id).performClick();
        }
    }

    @Test
    public void specsChooseThePriceAndCountAndTheCartPopupChangesCountsAndClears() throws Exception {
        // Trace for section 1, row 0: two of the first spec at ¥12 make ¥24. The second spec keeps
        // its own count starting at 0, so one of it at ¥15 raises the total to ¥39, and taking it
        // away brings the total back to ¥24.
        GoodsActivity goods = goods(1, 0);
        assertEquals("¥12.0", text(goods, R.id.shop_detail_price));
        tap(goods, R.id.shop_detail_add, 2);
        ((ViewGroup) goods.findViewById(R.id.goods_tag)).getChildAt(1).performClick();
        // Clicking the second child of the spec tags switched the shown price to ¥15 and the shown
        // count to that spec's 0, while the two of the first spec stay in the total.
        assertEquals("¥15.0", text(goods, R.id.shop_detail_price));
        assertEquals("0", text(goods, R.id.shop_detail_number));
        // Subtracting at zero is refused with a toast instead of going below zero.
        tap(goods, R.id.shop_detail_sub, 1);
        assertEquals("不能再减啦", ShadowToast.getTextOfLatestToast());
        tap(goods, R.id.shop_detail_add, 1);
        assertEquals("¥39", text(goods, R.id.shop_detail_totalprice));
        tap(goods, R.id.shop_detail_sub, 1);
        assertEquals("0", text(goods, R.id.shop_detail_number));
        assertEquals("¥24", text(goods, R.id.shop_detail_totalprice));

        // The cart popup lists only the first spec, named with its spec in brackets and holding 2.
        // Adding from its row raises the screen's count to 3 and the total to 3 × ¥12 = ¥36.
        goods.findViewById(R.id.details_bottom).performClick();
        View popup = ((PopupWindow) field(goods, "popupWindow")).getContentView();
        ListView cart = (ListView) popup.findViewById(R.id.shopcar_list);
        assertEquals(1, cart.getAdapter().getCount());
        assertEquals("片儿川(小份)", text(row(cart, 0), R.id.car_name));
        assertEquals("2", text(row(cart, 0), R.id.car_number));
        row(cart, 0).findViewById(R.id.car_add).performClick();
        assertEquals("3", text(goods, R.id.shop_detail_msg));
        assertEquals("¥36", text(goods, R.id.shop_detail_totalprice));
        // Clearing the cart zeroes the total; opening the cart again then only shows an empty-cart
        // toast.
        popup.findViewById(R.id.order_clean).performClick();
        assertEquals("¥0", text(goods, R.id.shop_detail_totalprice));
        goods.findViewById(R.id.details_bottom).performClick();
        assertEquals("暂无商品", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aProductFlaggedWithSpecsButWithoutAnyIsCountedCartedAndOrderedAsAPlainOne() throws Exception {
        // The stored product 3 gets an empty specs array before the screen loads, so it is flagged
        // as having specs but has none. It must act as a plain product: 3 − 1 = 2 at ¥12 is ¥24,
        // the cart row shows the bare name, and the order sent holds the final count of 3.
        Shops.where("products", "product_id", "3").get(0).add("specs", new JsonArray());
        // Signing in before the screen opens lets the checkout at the end go straight to order
        // confirmation.
        login();
        GoodsActivity noodles = goods(1, 0);
        tap(noodles, R.id.shop_detail_add, 3);
        tap(noodles, R.id.shop_detail_sub, 1);
        assertEquals("2", text(noodles, R.id.shop_detail_number));
        assertEquals("¥24", text(noodles, R.id.shop_detail_totalprice));
        noodles.findViewById(R.id.details_bottom).performClick();
        ListView cart = (ListView) ((PopupWindow) field(noodles, "popupWindow")).getContentView().findViewById(R.id.shopcar_list);
        assertEquals("片儿川|2", text(row(cart, 0), R.id.car_name) + "|" + text(row(cart, 0), R.id.car_number));
        row(cart, 0).findViewById(R.id.car_add).performClick();
        assertEquals("3", text(noodles, R.id.shop_detail_number));

        // Checkout opens the confirm screen, whose first row is the bare product name. Once an
        // address is picked and the order sent, the last stored order records 3, the count after
        // the cart popup's add.
        tap(noodles, R.id.shop_detail_need, 1);
        ConfirmOrderActivity confirm = next(noodles, ConfirmOrderActivity.class).get();
        settle();
        assertEquals("片儿川", text(row((ListView) confirm.findViewById(R.id.order_orderlist), 0), R.id.common_name));
        pickAddress(confirm, 1);
        confirm.findViewById(R.id.btn_firm_order).performClick();
        settle();
        assertEquals("3", lastOrder().getAsJsonArray("products").get(0).getAsJsonObject().get("number").getAsString());
    }

    @Test
    public void addingStopsAtTheStockOrAt99() {
        // Section 0, row 1 has a stock of 3, so the fourth add is refused with a toast. Section 1,
        // row 1 stops at 99 after 100 adds, both in the count and in the message view, and can
        // still be reduced from there.
        GoodsActivity fish = goods(0, 1);
        assertEquals("库存:3", text(fish, R.id.shop_detail_sales_sku));
        tap(fish, R.id.shop_detail_add, 4);
        assertEquals("3", text(fish, R.id.shop_detail_number));
        assertEquals("不能再加啦", ShadowToast.getTextOfLatestToast());
        GoodsActivity rice = goods(1, 1);
        tap(rice, R.id.shop_detail_add, 100);
        assertEquals("99", text(rice, R.id.shop_detail_number));
        assertEquals("99", text(rice, R.id.shop_detail_msg));
        tap(rice, R.id.shop_detail_sub, 1);
        assertEquals("98", text(rice, R.id.shop_detail_number));
    }

    @Test
    public void checkoutAsksForALoginFirst() {
        // The screen shows the shop's minimum order of ¥20. Checking out while signed out starts
        // the login screen. After login, the same tap starts order confirmation with type "waimai"
        // and shop id "1".
        GoodsActivity pork = goods(0, 0);
        assertEquals("¥20起送", text(pork, R.id.detail_sendprice));
        tap(pork, R.id.shop_detail_add, 1);
        tap(pork, R.id.shop_detail_need, 1);
        assertEquals(LoginActivity.class.getName(), shadowOf(pork).getNextStartedActivity().getComponent().getClassName());
        login();
        tap(pork, R.id.shop_detail_need, 1);
        Intent confirm = shadowOf(pork).getNextStartedActivity();
        assertEquals(ConfirmOrderActivity.class.getName(), confirm.getComponent().getClassName());
        assertEquals("waimai", confirm.getStringExtra("type"));
        assertEquals("1", confirm.getStringExtra("shop_id"));
    }
}
