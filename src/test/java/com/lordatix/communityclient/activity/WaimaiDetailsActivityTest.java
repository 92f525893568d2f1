/*
 * Drives the takeout shop screen under Robolectric against a local backend that the tests stop and
 * restart. It covers the menu and its cart, the reviews and shop-info tabs, opening while offline,
 * and a closed shop. Each test builds the screen from an Intent carrying shop_id, or through
 * shop1() from OrderingTest. Results are read back through view ids, started intents, dialogs,
 * toasts and the backend's tables. The cart test also reads the static Global.number after leaving
 * a shop, so its order of open, leave, open another, leave and reopen matters.
 */
package com.lordatix.communityclient.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lordatix.communityclient.R;
import com.lordatix.communityclient.dialog.DaYangDialog;
import com.lordatix.communityclient.utils.Global;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.Backend;
import server.Shops;

import static com.lordatix.communityclient.XiaoquTest.pull;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WaimaiDetailsActivityTest extends OrderingTest {

    @Test
    public void theMenuCountsTheCartAgainstTheMinimumAndKeepsItPerShop() {
        // The header states the ¥20 minimum order before anything is added.
        WaimaiDetailsActivity shop = shop1().get();
        assertEquals("¥20起送", text(shop, R.id.waimai_send_price));
        add(shop, 0, 1);
        section(shop, 1);
        add(shop, 1, 2);
        row((ListView) shop.findViewById(R.id.waimai_goods_lv), 1).findViewById(R.id.goods_sub_iv).performClick();
        // The adds and one tap on the second row's minus button leave two items worth ¥27, which
        // is over the ¥20 minimum, so the settle button is shown.
        assertEquals("2", text(shop, R.id.waimai_cart_number));
        assertEquals("¥27", text(shop, R.id.waimai_cart_price));
        assertEquals(View.VISIBLE, shop.findViewById(R.id.waimai_settlement).getVisibility());
        // a product with specs opens its product screen for the spec choice
        add(shop, 0, 1);
        // A product that needs a spec choice does not go into the cart; the screen starts the
        // product screen instead, passing product id 3 and the section index 1 it came from.
        Intent goods = shadowOf(shop).getNextStartedActivity();
        assertEquals("3", goods.getStringExtra("product_id"));
        assertEquals(1, goods.getIntExtra("section", -1));

        // Leaving shop 1, then opening and leaving shop 101, must not carry shop 1's cart over:
        // the shared Global.number reads 0 afterwards, while reopening shop 1 brings back its own
        // two items at ¥27.
        shop.findViewById(R.id.title_back).performClick();
        WaimaiDetailsActivity other = Robolectric.buildActivity(WaimaiDetailsActivity.class, new Intent().putExtra("shop_id", "101")).setup().get();
        settle();
        other.findViewById(R.id.title_back).performClick();
        assertEquals(0, Global.number);
        shop = shop1().get();
        assertEquals("2", text(shop, R.id.waimai_cart_number));
        assertEquals("¥27", text(shop, R.id.waimai_cart_price));
    }

    @Test
    public void reviewsPageTheShopTabInformsCallsAndMapsAndAFailedPageStopsTheSpinner() throws Exception {
        WaimaiDetailsActivity shop = shop1().get();
        // The review tab and the shop tab fill from separate requests, so the test waits until
        // both the score and the merchant name have text; the first review page then holds ten
        // rows.
        await(() -> text(shop, R.id.evaluation_score).length() > 0 && text(shop, R.id.merchant_name).length() > 0);
        assertEquals("4.2", text(shop, R.id.evaluation_score));
        ListView reviews = (ListView) shop.findViewById(R.id.evaluation_lv);
        assertEquals(10, reviews.getAdapter().getCount());
        assertEquals("等了一个小时", text(row(reviews, 0), R.id.eva_content));
        PullToRefreshScrollView scroll = (PullToRefreshScrollView) shop.findViewById(R.id.evalution_scroll);
        // With the backend stopped, the pull-up fails, and the scroll view must still leave its
        // refreshing state or the spinner would run on.
        Backend.stop();
        pull(scroll, true);
        await(() -> !scroll.isRefreshing());
        assertFalse(scroll.isRefreshing());
        startBackend(); // the failed page comes with the next pull
        pull(scroll, true);
        await(() -> reviews.getAdapter().getCount() == 11);

        // The shop tab shows monthly sales and the delivery fee, then one discount line per row: a
        // first-order cut, tiered reductions and the payment methods.
        assertEquals("月售320", text(shop, R.id.merchant_sale));
        assertEquals("¥4", text(shop, R.id.merchant_distribution));
        ListView discounts = (ListView) shop.findViewById(R.id.merchant_listview);
        assertEquals("新用户首单立减5.00元", text(row(discounts, 0), R.id.discount_txt));
        assertEquals("满30减3，满50减8", text(row(discounts, 1), R.id.discount_txt));
        assertEquals("支持在线支付和货到付款", text(row(discounts, 2), R.id.discount_txt));
        // Tapping the address opens ShopMapActivity with the shop's latitude as a string extra.
        shop.findViewById(R.id.merchant_addr).performClick();
        assertEquals("30.271", next(shop, ShopMapActivity.class).get().getIntent().getStringExtra("lat"));
        shop.findViewById(R.id.merchant_dial_phone).performClick();
        // Dialing asks first, and only the positive button leads to the dial intent; the main
        // looper is idled so work queued by the click has run before the intent is read.
        ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("tel:0571-88880001", shadowOf(shop).getNextStartedActivity().getDataString());
    }

    @Test
    public void offlineAtOpeningTheAddressDoesNothingAndTheShopCanBeCollectedLater() throws Exception {
        // The backend is down before the screen opens, so the first load fails with the network
        // toast and the address tap starts no map screen.
        Backend.stop();
        WaimaiDetailsActivity shop = Robolectric.buildActivity(WaimaiDetailsActivity.class,
                new Intent().putExtra("shop_id", "2").putExtra("title", "邻家便利超市")).setup().get();
        await(() -> ShadowToast.showedToast("网络异常请检查网网络"));
        shop.findViewById(R.id.merchant_addr).performClick();
        assertNull(shadowOf(shop).getNextStartedActivity());
        startBackend();
        login();
        // With the backend back and a member signed in, the title's right button is tapped; the
        // test waits until the collects table holds two rows whose can_id is shop 2.
        shop.findViewById(R.id.title_right_refresh).performClick();
        await(() -> Shops.where("collects", "can_id", "2").size() == 2);
    }

    @Test
    public void aClosedShopSaysSoAndItsBackLeaves() {
        // yy_status 0 together with yysj_status 1 puts the screen in its closed state, which shows
        // a DaYangDialog on opening.
        Intent intent = new Intent().putExtra("shop_id", "103").putExtra("title", "深夜烧烤")
                .putExtra("yy_status", "0").putExtra("yysj_status", "1");
        WaimaiDetailsActivity shop = Robolectric.buildActivity(WaimaiDetailsActivity.class, intent).setup().get();
        Dialog notice = null;
        // Several dialogs may be on record, and the loop keeps the last DaYangDialog among them;
        // its back button finishes the shop screen, not just the dialog.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            notice = d instanceof DaYangDialog ? d : notice;
        }
        notice.findViewById(R.id.dayang_back_btn).performClick();
        assertTrue(shop.isFinishing());
    }
}
