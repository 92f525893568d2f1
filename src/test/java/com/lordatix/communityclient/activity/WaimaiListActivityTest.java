/*
 * Checks the takeout shop list: paging, the category, sort and filter drop-downs, which detail
 * screen a tapped row opens, and how a failed reload leaves the pull-to-refresh state. titles()
 * copies the adapter's shop titles in order. tap() clicks the inner ListView at a raw position
 * that counts its header row. Backend failures come from stopping and restarting the local backend
 * between pulls.
 */
package com.lordatix.communityclient.activity;

import android.content.Intent;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordatix.communityclient.R;
import com.lordatix.communityclient.model.Data;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.Backend;

import static com.lordatix.communityclient.XiaoquTest.pull;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class WaimaiListActivityTest extends OrderingTest {

    static List<String> titles(WaimaiListActivity list) {
        List<String> titles = new ArrayList<>();
        for (Data shop : list.adapter.getDatas()) {
            titles.add(shop.title);
        }
        return titles;
    }

    static void tap(WaimaiListActivity list, int position) {
        ((PullToRefreshListView) list.findViewById(R.id.list_view)).getRefreshableView().performItemClick(null, position, position);
    }

    @Test
    public void shopsPageFilterSortAndTheTappedRowOpensItsShop() throws Exception {
        WaimaiListActivity list = Robolectric.buildActivity(WaimaiListActivity.class).setup().get();
        settle();
        assertEquals(Arrays.asList("老杭帮菜馆", "邻家便利超市"), titles(list).subList(0, 2));
        // The first page holds ten shops; a pull with true adds the next page, whose first two
        // shops land at indexes 10 and 11.
        assertEquals(10, titles(list).size());
        pull((PullToRefreshListView) list.findViewById(R.id.list_view), true);
        settle();
        assertEquals(Arrays.asList("粤式茶点", "麻辣香锅"), titles(list).subList(10, 12));

        // the header row comes first: position 2 is the second shop, a market
        tap(list, 2);
        // A market row opens MarketDetailsActivity rather than the takeout screen, passing the
        // shop's id.
        Intent market = shadowOf(list).getNextStartedActivity();
        assertEquals(MarketDetailsActivity.class.getName(), market.getComponent().getClassName());
        assertEquals("2", market.getStringExtra("shop_id"));

        // a category with children shows them; a child reloads its shops
        list.findViewById(R.id.home_type).performClick();
        // mLeftLv holds the top categories; tapping row 1's first_ll fills mRightLv with that
        // category's children, read through field().
        row(list.mLeftLv, 1).findViewById(R.id.first_ll).performClick();
        ListView children = field(list, "mRightLv");
        children.performItemClick(null, 0, 0);
        settle();
        assertEquals("快餐简餐", text(list, R.id.home_type_txt));
        // Choosing the first child sets the label to that child and reloads the list with only its
        // four shops.
        assertEquals(Arrays.asList("黄焖鸡米饭", "兰州拉面", "沙县小吃", "麻辣香锅"), titles(list));

        list.findViewById(R.id.home_sort).performClick();
        // Sort row 3, 销量最好, reorders the same four shops without dropping any.
        row((ListView) field(list, "mRightLv"), 3).findViewById(R.id.right_ll).performClick();
        settle();
        assertEquals("销量最好", text(list, R.id.home_sort_txt));
        assertEquals(Arrays.asList("沙县小吃", "黄焖鸡米饭", "兰州拉面", "麻辣香锅"), titles(list));

        list.findViewById(R.id.home_screen).performClick();
        // Filter row 2 keeps two of the four shops, in their sorted order.
        row((ListView) field(list, "mRightLv"), 2).findViewById(R.id.right_ll).performClick();
        settle();
        assertEquals(Arrays.asList("黄焖鸡米饭", "麻辣香锅"), titles(list));

        Thread.sleep(500);
        // Position 2 now falls on the second of the two shops left, 麻辣香锅, which opens
        // WaimaiDetailsActivity with its title and id 110.
        tap(list, 2);
        Intent shop = shadowOf(list).getNextStartedActivity();
        assertEquals(WaimaiDetailsActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals("麻辣香锅", shop.getStringExtra("title"));
        assertEquals("110", shop.getStringExtra("shop_id"));
    }

    @Test
    public void aFailedReloadStopsTheSpinner() throws Exception {
        WaimaiListActivity list = Robolectric.buildActivity(WaimaiListActivity.class).setup().get();
        settle();
        // Stopping the backend after the first page makes every pull fail until startBackend()
        // runs.
        Backend.stop();
        PullToRefreshListView view = (PullToRefreshListView) list.findViewById(R.id.list_view);
        // A failed pull-down reload must still end the refreshing state.
        pull(view, false);
        await(() -> !view.isRefreshing());
        assertFalse(view.isRefreshing());
        // a failed pull-up asks for the same page next time
        pull(view, true);
        await(() -> !view.isRefreshing());
        // Twelve titles after the restart are the ten of the first page plus the two of the second
        // page seen in the other test.
        startBackend();
        pull(view, true);
        settle();
        assertEquals(12, titles(list).size());
    }
}
