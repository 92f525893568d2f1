/*
 * Opens the shop list the way a home shortcut does, then checks its filters, ordering, paging and
 * error handling on the backend's seeded shops. fromShortcut hosts a FunctionFragment with a
 * single shortcut in a MainActivity, taps it, and builds the MerchantActivity from the recorded
 * intent. Popups, labels and pulls go through helpers shared with MerchantFragmentTest.
 * Backend.stop and startBackend switch the server off and on to drive the failure paths.
 */
package com.lordatix.communityclient.activity;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordatix.communityclient.AppTest;
import com.lordatix.communityclient.MainActivity;
import com.lordatix.communityclient.R;
import com.lordatix.communityclient.fragment.FunctionFragment;
import com.lordatix.communityclient.model.Services;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.Collections;

import server.Backend;

import static com.lordatix.communityclient.fragment.MerchantFragmentTest.alerted;
import static com.lordatix.communityclient.fragment.MerchantFragmentTest.area;
import static com.lordatix.communityclient.fragment.MerchantFragmentTest.label;
import static com.lordatix.communityclient.fragment.MerchantFragmentTest.nearTheShops;
import static com.lordatix.communityclient.fragment.MerchantFragmentTest.popup;
import static com.lordatix.communityclient.fragment.MerchantFragmentTest.popupList;
import static com.lordatix.communityclient.fragment.MerchantFragmentTest.pullAndSettle;
import static com.lordatix.communityclient.fragment.MerchantFragmentTest.settle;
import static com.lordatix.communityclient.fragment.MerchantFragmentTest.shops;
import static com.lordatix.communityclient.fragment.MerchantFragmentTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MerchantActivityTest extends AppTest {

    /** A home shortcut (FunctionFragment, as the home page hosts it) with the given link opens the shop list. */
    private MerchantActivity fromShortcut(String name, String link) {
        nearTheShops();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Services shortcut = new Services();
        shortcut.cate_name = name;
        shortcut.cate_link = link;
        FunctionFragment function = new FunctionFragment();
        function.setFunction(Collections.singletonList(shortcut));
        // executePendingTransactions runs the add right away, so the fragment's view exists for
        // the lookup below.
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, function).commit();
        main.getSupportFragmentManager().executePendingTransactions();
        GridView grid = (GridView) function.getView().findViewById(R.id.function_gridview);
        // Tapping the only shortcut starts the shop list, and its recorded intent is used to build
        // the real activity.
        grid.performItemClick(null, 0, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        MerchantActivity activity = Robolectric.buildActivity(MerchantActivity.class, intent).setup().get();
        // settle lets the first page of shops arrive before the caller reads the list.
        settle();
        return activity;
    }

    private static PullToRefreshListView list(MerchantActivity activity) {
        return (PullToRefreshListView) activity.findViewById(R.id.list_view);
    }

    @Test
    public void theShopShortcutListsItsCategoryAndARowOpensItsShop() {
        MerchantActivity activity = fromShortcut("美食", "ijh://shop?cate_id=1");
        // The shortcut's name shows as the label of the type tab.
        assertEquals("美食", label(activity.getWindow().getDecorView(), R.id.home_type_txt));
        assertEquals(Arrays.asList("老杭帮菜馆", "悦享茶餐厅", "川味火锅", "小笼包子铺", "老北京涮肉", "沙县小吃", "江边大排档", "城西快餐"),
                shops(list(activity)));
        // List position 8 opens the shop with id 67; the intent is only read, not followed.
        list(activity).getRefreshableView().performItemClick(null, 8, 8);
        Intent shop = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShopDetailsActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals("67", shop.getStringExtra("shop_id"));
    }

    @Test
    public void aDistanceAnAreaOrAnOrderReplacesTheOtherFiltersItDoesNotShow() {
        MerchantActivity activity = fromShortcut("全部商家", "ijh://shop?cate_id=");
        View screen = activity.getWindow().getDecorView();
        View sort = screen.findViewById(R.id.home_sort_txt);
        // Each area call makes a choice in the sort tab's popup; the tab's label names the latest
        // choice, here 1km, and the list shows only the shops that choice lets through.
        area(sort, 2, -1);
        area(sort, -1, 1);
        assertEquals("1km", label(screen, R.id.home_sort_txt));
        assertEquals(Arrays.asList("老杭帮菜馆", "邻家便利超市", "川味火锅"), shops(list(activity)));
        area(sort, 2, 0);
        assertEquals("学院路", label(screen, R.id.home_sort_txt));
        assertEquals(Arrays.asList("悦享茶餐厅", "老北京涮肉"), shops(list(activity)));
        // This choice lists the same three shops that 1km did, so 学院路 no longer filters them.
        area(sort, 0, 1);
        assertEquals(Arrays.asList("老杭帮菜馆", "邻家便利超市", "川味火锅"), shops(list(activity)));
        area(sort, 3, -1);
        assertEquals("滨江区", label(screen, R.id.home_sort_txt));
        assertEquals(Arrays.asList("名剪美发", "江边大排档"), shops(list(activity)));
        area(sort, 1, -1);

        // The ordering popup marks row 2 as current with the selected icon; tapping row 3 reverses
        // the two shops listed.
        screen.findViewById(R.id.home_screen_txt).performClick();
        ListView orders = popupList(R.id.pop_listview_right);
        ImageView best = (ImageView) orders.getAdapter().getView(2, null, orders).findViewById(R.id.right_pic);
        assertEquals(R.mipmap.shop_comment_selected, shadowOf(best.getDrawable()).getCreatedFromResId());
        tap(R.id.pop_listview_right, 3);
        assertEquals(Arrays.asList("江边大排档", "名剪美发"), shops(list(activity)));
    }

    @Test
    public void anUnknownCategoryIsRefusedAndAFailureEndsTheRefresh() {
        MerchantActivity activity = fromShortcut("旧分类", "ijh://shop?cate_id=999");
        // Category 999 is answered with an alert. A pull afterwards still ends its refresh, and so
        // does a pull after the backend is stopped.
        assertTrue(alerted("记录不存在"));
        pullAndSettle(list(activity), false);
        assertFalse(list(activity).isRefreshing());
        Backend.stop();
        pullAndSettle(list(activity), false);
        assertFalse(list(activity).isRefreshing());
    }

    @Test
    public void theSortTabOpensBeforeTheAreasComeAndAFailedPullUpAsksForThatPageAgain() throws Exception {
        Backend.stop();
        // With the backend stopped, the sort tab still opens its popup even though no areas have
        // loaded.
        fromShortcut("全部商家", "ijh://shop?cate_id=").findViewById(R.id.home_sort_txt).performClick();
        assertTrue(popup().isShowing());
        startBackend();
        MerchantActivity activity = fromShortcut("全部商家", "ijh://shop?cate_id=");
        Backend.stop();
        // The pull-up made while the backend is stopped adds nothing; after the restart the
        // retried pull-up brings the list to 11 shops.
        pullAndSettle(list(activity), true);
        startBackend();
        pullAndSettle(list(activity), true);
        assertEquals(11, shops(list(activity)).size());
    }
}
