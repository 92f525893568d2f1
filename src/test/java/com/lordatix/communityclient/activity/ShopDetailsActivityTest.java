/*
 * Tests the shop page: which parts show for a shop's flags, collecting, and where each icon and
 * row leads. The public helpers `open`, `text`, `started` and `row` are also used by other tests,
 * and `started` and `row` clear the queue of started screens before tapping, so the intent they
 * return comes from that tap alone, or is null if it started nothing.
 */
package com.lordatix.communityclient.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordatix.communityclient.AppTest;
import com.lordatix.communityclient.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import server.Backend;
import server.Shops;

import static com.lordatix.communityclient.fragment.MerchantFragmentTest.settle;
import static com.lordatix.communityclient.fragment.MerchantFragmentTest.shops;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShopDetailsActivityTest extends AppTest {

    public static ShopDetailsActivity open(String shopId) {
        ShopDetailsActivity shop = Robolectric.buildActivity(ShopDetailsActivity.class,
                new Intent().putExtra("shop_id", shopId).putExtra("title", "商家")).setup().get();
        settle();
        return shop;
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the view and gives the screen it starts. */
    public static Intent started(Activity activity, int id) {
        // Clearing first means a start left over from an earlier tap cannot be returned as this
        // one's.
        shadowOf(activity).clearNextStartedActivities();
        activity.findViewById(id).performClick();
        settle();
        return shadowOf(activity).getNextStartedActivity();
    }

    public static Intent row(Activity activity, int listId, int position) {
        shadowOf(activity).clearNextStartedActivities();
        ((ListView) activity.findViewById(listId)).performItemClick(null, position, position);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static int shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void thePageShowsTheServicesItsFlagsOfferWithRatingDealsAndComments() {
        ShopDetailsActivity shop = open("1");
        assertEquals("老杭帮菜馆", text(shop, R.id.tv_shop_title));
        // Shop 1 has 10 comments with a 4.6 score, and its flags show queueing and the deals link
        // but not ordering.
        assertEquals("4.6分", text(shop, R.id.tv_evaluate_score));
        assertEquals("(10)", text(shop, R.id.tv_comments));
        assertEquals("5张", text(shop, R.id.tv_photo_counts));
        assertEquals("人均:￥68", text(shop, R.id.tv_average_amount));
        assertEquals(View.VISIBLE, shown(shop, R.id.paihao_ll));
        assertEquals(View.GONE, shown(shop, R.id.diancan_ll));
        assertEquals(View.VISIBLE, shown(shop, R.id.detail_order_youhui));
        assertEquals(3, ((ListView) shop.findViewById(R.id.evaluation_lv)).getCount());
        assertEquals(2, ((ListView) shop.findViewById(R.id.tuan_shop_list)).getCount());
        assertEquals(2, ((ListView) shop.findViewById(R.id.quan_shop_list)).getCount());

        ShopDetailsActivity laundry = open("4");
        // Shop 4 has no rating, which shows as 0.0, and no services, deals or take-away row.
        assertEquals("0.0分", text(laundry, R.id.tv_evaluate_score));
        assertEquals(View.GONE, shown(laundry, R.id.server_ll));
        assertEquals(View.GONE, shown(laundry, R.id.detail_order_youhui));
        assertEquals(View.GONE, shown(laundry, R.id.wai_list));
    }

    @Test
    public void collectingNeedsALoginAndTogglesOnTheServer() {
        ActivityController<ShopDetailsActivity> market = Robolectric.buildActivity(ShopDetailsActivity.class,
                new Intent().putExtra("shop_id", "2").putExtra("title", "商家")).setup();
        settle();
        // Without a member the collect icon sends the user to the login screen.
        assertEquals(LoginActivity.class.getName(), started(market.get(), R.id.title_right_refresh).getComponent().getClassName());
        login();
        market.pause().stop().restart().start().resume(); // back from the login: the member's collect state
        settle();
        market.get().findViewById(R.id.title_right_refresh).performClick();
        settle();
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        // Shop 2 starts with one collect row from another member, so collecting makes it 2.
        assertEquals(2, Shops.where("collects", "can_id", "2").size());

        ShopDetailsActivity shop = open("1");
        shop.findViewById(R.id.title_right_refresh).performClick();
        settle();
        assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
        // Shop 1 is already collected by this member, so the first tap removes that row, going
        // from 2 to 1, and the second adds it back.
        assertEquals(1, Shops.where("collects", "can_id", "1").size());
        shop.findViewById(R.id.title_right_refresh).performClick();
        settle();
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        assertEquals(2, Shops.where("collects", "can_id", "1").size());
    }

    @Test
    public void aTapAfterTheCollectStateFailedCollects() throws Exception {
        // The server is stopped while the page loads, so the collect state never arrives.
        Backend.stop();
        ShopDetailsActivity market = Robolectric.buildActivity(ShopDetailsActivity.class,
                new Intent().putExtra("shop_id", "2").putExtra("title", "商家")).setup().get();
        settle();
        startBackend();
        login();
        market.findViewById(R.id.title_right_refresh).performClick();
        // Once the server is back, the tap collects instead of uncollecting, which adds the second
        // row; it is awaited because the call is asynchronous.
        await(() -> Shops.where("collects", "can_id", "2").size() == 2);
    }

    @Test
    public void eachIconAndRowOpensItsScreen() {
        login();
        ShopDetailsActivity shop = open("1");
        Intent share = started(shop, R.id.title_right_search);
        Activity sharing = Robolectric.buildActivity(ShareActivity.class, share).setup().get();
        Intent chooser = shadowOf(sharing).getNextStartedActivity();
        // The share screen at once starts a chooser, whose inner intent carries text starting with
        // the shop's name and price.
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).startsWith("老杭帮菜馆\n人均￥68"));

        shop.findViewById(R.id.iv_shop_phone).performClick();
        // The call only starts after the confirm dialog's positive button; idling the looper runs
        // what that tap posted.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("tel:0571-88880001", shadowOf(shop).getNextStartedActivity().getDataString());

        Activity map = Robolectric.buildActivity(ShopMapActivity.class, started(shop, R.id.tv_shop_addr)).setup().get();
        // Coordinates come through from the shop's data, shown as latitude then longitude.
        assertEquals("纬度：30.271\n经度：120.151", text(map, R.id.map_point_tv));
        Activity comments = Robolectric.buildActivity(AllShopCommentActivity.class, started(shop, R.id.tv_all_comment)).setup().get();
        settle();
        // All 10 comments load, matching the count on the shop page.
        assertEquals(10, shops((PullToRefreshListView) comments.findViewById(R.id.comment_lv)).size());
        Activity discount = Robolectric.buildActivity(ShopDiscountActivity.class, started(shop, R.id.detail_order_youhui)).setup().get();
        settle();
        assertEquals("满100减10", text(discount, R.id.discount_youhui_tv));

        assertEquals(WaimaiDetailsActivity.class.getName(), row(shop, R.id.wai_list, 0).getComponent().getClassName());
        // The seeded take-away shop is edited on the server, and shop 1 is reopened so the row
        // reads the new status.
        Shops.where("waimai_shops", "shop_id", "1").get(0).addProperty("yy_status", "0");
        assertEquals("0", row(open("1"), R.id.wai_list, 0).getStringExtra("yy_status")); // take-away closed: the notice shows
        Intent deal = row(shop, R.id.tuan_shop_list, 0);
        // Deals and coupons both use `tuan_id`; the type extra tells a group deal from a cash
        // coupon.
        assertEquals("1|group", deal.getStringExtra("tuan_id") + "|" + deal.getStringExtra("type"));
        Intent coupon = row(shop, R.id.quan_shop_list, 1);
        assertEquals("7|xianjin", coupon.getStringExtra("tuan_id") + "|" + coupon.getStringExtra("type"));
        Intent deals = started(shop, R.id.detail_more_tuan);
        assertEquals(GroupGoodsActivity.class.getName() + "|group", deals.getComponent().getClassName() + "|" + deals.getStringExtra("type"));
        // For shop 2, which is a market, the same row opens the market screen instead of
        // take-away.
        assertEquals(MarketDetailsActivity.class.getName(), row(open("2"), R.id.wai_list, 0).getComponent().getClassName());
    }
}
