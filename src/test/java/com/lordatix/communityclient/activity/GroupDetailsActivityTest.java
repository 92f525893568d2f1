/*
 * Tests the deal page: the terms it shows, the shop's other deals and comments, and how expired,
 * off-sale and cash-coupon deals differ. They also cover the call, share, description and shop
 * links, the login gate on buying and collecting, collecting the shop through the server, and a
 * deal that does not exist. open() builds the page from a tuan id and a type, then waits until the
 * deal's title fills the shop-name view, the sign that the deal loaded. text(), titles() and
 * next() read what the page then shows or starts; other test classes reuse open() and text().
 */
package com.lordatix.communityclient.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.lordatix.communityclient.AppTest;
import com.lordatix.communityclient.R;
import com.lordatix.communityclient.model.Data;
import com.lordatix.communityclient.model.DetialChildrens;
import com.lordatix.communityclient.utils.Global;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static com.lordatix.communityclient.fragment.MerchantFragmentTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class GroupDetailsActivityTest extends AppTest {

    static GroupDetailsActivity open(String tuanId, String type) {
        return open(new Intent().putExtra("tuan_id", tuanId).putExtra("type", type));
    }

    static GroupDetailsActivity open(Intent intent) {
        // Global.point is set to one fixed location before each page is built, so every page is
        // built with the same location.
        Global.point = new LatLonPoint(30.27, 120.15);
        GroupDetailsActivity page = Robolectric.buildActivity(GroupDetailsActivity.class, intent).setup().get();
        // The page loads its deal asynchronously; details_shop_name having text marks that the
        // load has reached the views.
        await(() -> text(page, R.id.details_shop_name).length() > 0);
        return page;
    }

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The titles (deals) or nicknames (comments) of a list's rows. */
    static String titles(ListView list) {
        // Each adapter item is written as a Data's nickname or, for any other item, a
        // DetialChildrens's title, followed by a comma. An item of a third class fails the cast.
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            titles.append(row instanceof Data ? ((Data) row).nickname : ((DetialChildrens) row).title).append(',');
        }
        return titles.toString();
    }

    static String next(android.app.Activity activity) {
        // Short class names are relative to the app's package, for example
        // ".activity.LoginActivity".
        return shadowOf(activity).getNextStartedActivity().getComponent().getShortClassName();
    }

    @Test
    public void aDealShowsItsTermsTheShopsOtherDealsAndComments() throws Exception {
        // Deal 1 shows eleven views, read in order and joined with "|", from the screen title to
        // the deal's contents. A deal on sale shows the buy button and hides the status image.
        GroupDetailsActivity page = open("1", "group");
        String shown = "";
        for (int id : new int[]{R.id.title_name, R.id.details_shop_name, R.id.details_shop_youhui, R.id.detail_price, R.id.detail_market_price,
                R.id.detail_sales, R.id.detail_addr, R.id.detail_juli, R.id.detail_dateline, R.id.detail_rules, R.id.detail_shop_infos}) {
            shown += text(page, id) + "|";
        }
        // the deal's contents last, not its summary line a second time
        assertEquals("团购详情-团购|双人套餐|招牌东坡肉+西湖醋鱼，两人畅享|¥98|门市价：¥158|已售120|文三路90号|147m|2026.01.01-2027.12.31|"
                + "周一至周日 11:00-21:00 可用，无需预约|东坡肉1份、西湖醋鱼1条、时令蔬菜1份、米饭2碗|", shown);
        assertEquals(View.VISIBLE, page.findViewById(R.id.detail_buy).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.iv_tuan_status).getVisibility());
        ListView others = (ListView) page.findViewById(R.id.detail_tuan_lv);
        assertEquals("四人套餐,招牌小笼包一笼,三人套餐,家庭宴席套餐,", titles(others));
        ListView comments = (ListView) page.findViewById(R.id.detail_eva_lv);
        assertEquals(View.VISIBLE, comments.getVisibility());
        assertEquals("阿明,小雨,", titles(comments));

        // Position 1 among the other deals is 招牌小笼包一笼. Its intent is single-top, so it is handed
        // to the open page through onNewIntent, called here by reflection, and the page then
        // reloads to that deal's title.
        others.performItemClick(null, 1, 1);
        Intent other = shadowOf(page).getNextStartedActivity();
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, launchMode(other)); // the page on top takes it through onNewIntent
        ReflectionHelpers.callInstanceMethod(page, "onNewIntent", ReflectionHelpers.ClassParameter.from(Intent.class, other));
        await(() -> text(page, R.id.details_shop_name).equals("招牌小笼包一笼"));
    }

    @Test
    public void expiredAndOffSaleDealsHideBuyAndACashCouponHasItsOwnTitle() {
        // Deals 4 and 5 are expired or off sale, so they show no buy button and show the status
        // image instead.
        for (String tuanId : new String[]{"4", "5"}) {
            GroupDetailsActivity page = open(tuanId, "group");
            assertEquals(View.GONE, page.findViewById(R.id.detail_buy).getVisibility());
            assertEquals(View.VISIBLE, page.findViewById(R.id.iv_tuan_status).getVisibility());
        }
        // Deal 6, opened with type "xianjin", is titled as a cash coupon and stays buyable. It
        // lists the shop's other coupon and hides the comment list.
        GroupDetailsActivity coupon = open("6", "xianjin");
        assertEquals("团购详情-现金券", text(coupon, R.id.title_name));
        assertEquals(View.VISIBLE, coupon.findViewById(R.id.detail_buy).getVisibility());
        assertEquals("100元代金券,", titles((ListView) coupon.findViewById(R.id.detail_tuan_lv)));
        assertEquals(View.GONE, coupon.findViewById(R.id.detail_eva_lv).getVisibility());
    }

    @Test
    public void callShareDescriptionAndTheShopsOtherPages() {
        // Deal 8's shop has no phone, so calling only toasts. Deal 1's shop has one; confirming
        // the dialog and then idling the main looper lets the dial intent with its tel: number
        // start.
        GroupDetailsActivity page = open("8", "group");
        page.findViewById(R.id.detail_call_phone).performClick();
        assertEquals("该商家电话暂未录入", ShadowToast.getTextOfLatestToast());
        page = open("1", "group");
        page.findViewById(R.id.detail_call_phone).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("tel:0571-88880001", shadowOf(page).getNextStartedActivity().getDataString());

        // Sharing starts the share screen and fills Global.share with the deal's title. The shop
        // row and the all-comments link both pass shop 1's id.
        page.findViewById(R.id.title_right_search).performClick();
        assertEquals(".activity.ShareActivity", next(page));
        assertEquals("双人套餐", Global.share.title);
        page.findViewById(R.id.detail_group_ll).performClick();
        assertEquals("1", shadowOf(page).getNextStartedActivity().getStringExtra("shop_id"));
        page.findViewById(R.id.tv_all_comment).performClick();
        assertEquals("1", shadowOf(page).getNextStartedActivity().getStringExtra("shop_id"));

        // Signed in, buying from the page and from its description page must start the same screen
        // with the same seven extras. They are compared key by key, so a failure names the key.
        login();
        page.findViewById(R.id.detail_buy).performClick();
        Intent buy = shadowOf(page).getNextStartedActivity();
        page.findViewById(R.id.detail_shop_detail).performClick();
        WebDetailsActivity description = Robolectric.buildActivity(WebDetailsActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        assertEquals("双人套餐|¥98|", texts(description.findViewById(R.id.title_name)) + texts(description.findViewById(R.id.detail_price)));
        description.findViewById(R.id.detail_buy).performClick();
        Intent buyThere = shadowOf(description).getNextStartedActivity();
        assertEquals(buy.getComponent(), buyThere.getComponent());
        for (String key : new String[]{"tuan_id", "shop_id", "price", "title", "max_buy", "stock_num", "stock_type"}) {
            assertEquals(key, buy.getStringExtra(key), buyThere.getStringExtra(key));
        }
    }

    @Test
    public void buyingAndCollectingAskForLogin() {
        // Signed out, buying and collecting on the page, and buying on the description page, each
        // start the login screen.
        GroupDetailsActivity page = open("2", "group");
        page.findViewById(R.id.detail_buy).performClick();
        assertEquals(".activity.LoginActivity", next(page));
        page.findViewById(R.id.title_right_refresh).performClick();
        assertEquals(".activity.LoginActivity", next(page));
        page.findViewById(R.id.detail_shop_detail).performClick();
        WebDetailsActivity description = Robolectric.buildActivity(WebDetailsActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        description.findViewById(R.id.detail_buy).performClick();
        assertEquals(".activity.LoginActivity", next(description));
    }

    @Test
    public void aSignedInMemberUncollectsAndCollectsTheDealsShopOnTheServer() {
        // Shop 3 starts collected in the seed, so the first tap cancels and the second collects. A
        // fresh page for the same deal then cancels again, which shows the second tap's collect
        // was kept.
        login();
        GroupDetailsActivity page = open("8", "group"); // shop 3, collected in the seed
        // Tapping waits until collect_status is set, so each toggle acts on the state the page
        // fetched.
        await(() -> ReflectionHelpers.getField(page, "collect_status") != null);
        page.findViewById(R.id.title_right_refresh).performClick();
        await(() -> "已取消收藏".equals(ShadowToast.getTextOfLatestToast()));
        page.findViewById(R.id.title_right_refresh).performClick();
        await(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        GroupDetailsActivity again = open("8", "group");
        await(() -> ReflectionHelpers.getField(again, "collect_status") != null);
        again.findViewById(R.id.title_right_refresh).performClick();
        await(() -> "已取消收藏".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void followWithoutItsStateAndTapsWithoutTheDealDoNoHarm() throws Exception {
        login();
        // Shop 3 is first uncollected through a direct post. The token is then emptied so the
        // page's request for the follow state is refused. After signing back in, a tap with no
        // known state collects.
        WaitUseActivityTest.post("client/member/collect/cancel", "{\"can_id\":\"3\",\"type\":1}");
        Global.token = ""; // the follow state is refused
        GroupDetailsActivity page = open("8", "group");
        settle();
        login();
        page.findViewById(R.id.title_right_refresh).performClick();
        await(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));

        // Deal 99 does not exist, so the load ends with a 记录不存在 toast. After that, none of buy,
        // call, description or the shop row starts anything.
        GroupDetailsActivity missing = Robolectric.buildActivity(GroupDetailsActivity.class,
                new Intent().putExtra("tuan_id", "99").putExtra("type", "group")).setup().get();
        await(() -> "记录不存在".equals(ShadowToast.getTextOfLatestToast()));
        for (int id : new int[]{R.id.detail_buy, R.id.detail_call_phone, R.id.detail_shop_detail, R.id.detail_group_ll}) {
            missing.findViewById(id).performClick();
        }
        assertNull(shadowOf(missing).getNextStartedActivity());
    }
}
