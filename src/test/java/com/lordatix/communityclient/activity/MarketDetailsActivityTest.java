/*
 * Follows one market order from the market list, through two product screens, to the confirm and
 * pay screens, using the backend's seeded shops and goods. In this class next returns an activity
 * controller, so callers take get() and can pause and resume the market screen; settle lets
 * pending loads finish. The test ends by checking what the left-behind product screen shows after
 * the order and that the store's stock dropped.
 */
package com.lordatix.communityclient.activity;

import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordatix.communityclient.R;
import com.lordatix.communityclient.model.Data;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

public class MarketDetailsActivityTest extends OrderingTest {

    /**
     * Taps the goods row at that list position and returns its product screen once that screen's
     * data has settled.
     */
    static GoodsActivity open(MarketDetailsActivity market, int position) {
        ((ListView) market.findViewById(R.id.market_goods_lv)).performItemClick(null, position, position);
        GoodsActivity goods = next(market, GoodsActivity.class).get();
        settle();
        return goods;
    }

    @Test
    public void aMarketOrderGoesFromTheListThroughProductsToPaymentAndTheProductScreenStillCounts() {
        login();
        MarketListActivity list = Robolectric.buildActivity(MarketListActivity.class).setup().get();
        settle();
        ListView shops = ((PullToRefreshListView) list.findViewById(R.id.list_view)).getRefreshableView();
        assertEquals("鲜果超市", ((Data) shops.getItemAtPosition(2)).title);
        shops.performItemClick(null, 1, 1);
        ActivityController<MarketDetailsActivity> controller = next(list, MarketDetailsActivity.class);
        MarketDetailsActivity market = controller.get();
        settle();
        // The market's minimum order amount appears once its details have loaded.
        assertEquals("¥15起送", text(market, R.id.market_sendprice_tv));

        // Row 1 is the cola: its second tag is chosen before two taps on plus, and back then
        // returns to the market.
        GoodsActivity cola = open(market, 1);
        ((ViewGroup) cola.findViewById(R.id.goods_tag)).getChildAt(1).performClick();
        cola.findViewById(R.id.shop_detail_add).performClick();
        cola.findViewById(R.id.shop_detail_add).performClick();
        cola.findViewById(R.id.title_back).performClick();
        // Pausing and resuming the market makes it redraw its rows and total from the picks made
        // on the product screen.
        controller.pause().resume();
        assertEquals("¥3.0    已选2", text(row((ListView) market.findViewById(R.id.market_goods_lv), 1), android.R.id.text2));
        assertEquals("¥8", text(market, R.id.market_totalprice_tv));

        GoodsActivity chips = open(market, 2);
        // Four taps on plus for the chips pass the cap, so the refusal toast appears and the
        // chips' order line below reads x3.
        for (int i = 0; i < 4; i++) {
            chips.findViewById(R.id.shop_detail_add).performClick();
        }
        assertEquals("不能再加啦", ShadowToast.getTextOfLatestToast());
        ConfirmOrderActivity confirm = confirm(chips, R.id.shop_detail_need).get();
        ListView lines = (ListView) confirm.findViewById(R.id.order_orderlist);
        assertEquals("可乐(瓶装)", text(row(lines, 0), R.id.common_name));
        assertEquals("x3", text(row(lines, 1), R.id.common_number));
        // 32: tier 30 cuts 5 (matched on the goods, not on what the first-order cut of 3 leaves) → 24, no packet
        // reaches its minimum; no freight or packing
        assertEquals("¥24.0", text(confirm, R.id.order_pay_price));
        pickAddress(confirm, 1);
        confirm.findViewById(R.id.btn_firm_order).performClick();
        settle();
        // Submitting opens the pay screen with the same ¥24 amount, and the store's last order
        // records that it came from the market for shop 2.
        assertEquals("应付金额：¥24.00", text(next(confirm, OrderPayActivity.class).get(), R.id.order_pay_amount));
        JsonObject order = lastOrder();
        assertEquals("market|2", order.get("from").getAsString() + "|" + order.get("shop_id").getAsString());

        // the product screen left behind counts from zero again; the store took the chips off stock
        chips.findViewById(R.id.shop_detail_add).performClick();
        assertEquals("1", text(chips, R.id.shop_detail_number));
        assertEquals("库存:0", text(open(market, 2), R.id.shop_detail_sales_sku));
    }
}
