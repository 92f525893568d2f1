/*
 * Tests the lists of group deals: the 团购 shortcut on the home grid opening the list of all deals,
 * one shop's deals, and one shop's cash coupons. rows() waits for a list to load and writes each
 * Data item as its title and price. list() returns the inner ListView of the pull-to-refresh list
 * that the deal screens share.
 */
package com.lordatix.communityclient.activity;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordatix.communityclient.AppTest;
import com.lordatix.communityclient.R;
import com.lordatix.communityclient.fragment.FunctionFragment;
import com.lordatix.communityclient.model.Data;
import com.lordatix.communityclient.model.Services;
import com.lordatix.communityclient.utils.Global;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class GrouponActivityTest extends AppTest {

    /** The rows of a pull-to-refresh list once loaded: "title price" each, in order. */
    public static String rows(ListView list) {
        // Items that are not Data are left out. A Data with a null price is written with its
        // amount instead.
        await(() -> list.getAdapter().getCount() > 2);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Data) {
                rows.append(((Data) item).title).append(' ').append(((Data) item).price != null ? ((Data) item).price : ((Data) item).amount).append(',');
            }
        }
        return rows.toString();
    }

    static ListView list(android.app.Activity activity) {
        return ((PullToRefreshListView) activity.findViewById(R.id.groupon_lv)).getRefreshableView();
    }

    @Test
    public void theTuanShortcutListsTheGroupDealsAndARowOpensItsPage() {
        Global.point = new com.amap.api.services.core.LatLonPoint(30.27, 120.15);
        Services tuan = new Services();
        tuan.cate_name = "团购";
        tuan.cate_link = "ijh://tuan";
        FunctionFragment shortcuts = new FunctionFragment();
        shortcuts.setFunction(Collections.singletonList(tuan));
        FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, shortcuts).commit();
        home.getSupportFragmentManager().executePendingTransactions();
        ((GridView) shortcuts.getView().findViewById(R.id.function_gridview)).performItemClick(null, 0, 0);

        // The deals screen is built from the intent the tap started, titled 团购, and lists seven
        // deals across shops in order. Clicking position 2 opens the deal page for tuan id "2"
        // with type "group".
        GrouponActivity deals = Robolectric.buildActivity(GrouponActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals("团购", ((TextView) deals.findViewById(R.id.title_name)).getText().toString());
        assertEquals("双人套餐 98,四人套餐 198,招牌小笼包一笼 9.9,三人套餐 128,家庭宴席套餐 388,港式下午茶双人餐 68,烧腊双拼饭 32,",
                rows(list(deals)));
        list(deals).performItemClick(null, 2, 2);
        Intent page = shadowOf(deals).getNextStartedActivity();
        assertEquals(GroupDetailsActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("2", page.getStringExtra("tuan_id"));
        assertEquals("group", page.getStringExtra("type"));
    }

    @Test
    public void aShopsDealsListOnlyThatShop() {
        // Opened for shop 3 with its name as title, the screen appends "-团购" to the name and lists
        // only that shop's two deals.
        Intent fromShop = new Intent().putExtra("title", "悦享茶餐厅").putExtra("shop_id", "3");
        GroupGoodsActivity deals = Robolectric.buildActivity(GroupGoodsActivity.class, fromShop).setup().get();
        assertEquals("悦享茶餐厅-团购", ((TextView) deals.findViewById(R.id.title_name)).getText().toString());
        assertEquals("港式下午茶双人餐 68,烧腊双拼饭 32,", rows(list(deals)));
    }

    @Test
    public void aShopsCashCouponsAreListed() {
        // Shop 1's coupons are listed in their own pull-to-refresh list, under a different view id
        // from the deal screens.
        Intent fromShop = new Intent().putExtra("title", "老杭帮菜馆").putExtra("shop_id", "1");
        CashActivity coupons = Robolectric.buildActivity(CashActivity.class, fromShop).setup().get();
        assertEquals("50元代金券 45,100元代金券 88,", rows(((PullToRefreshListView) coupons.findViewById(R.id.group_cash_listview)).getRefreshableView()));
    }
}
