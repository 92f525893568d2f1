/*
 * Tests shop search from the home page: an empty keyword, a keyword that matches, a row tap and a
 * keyword with no match. The location is fixed first so the distances in the results are
 * predictable, then the search screen is built from the intent the home search tap started, and
 * results are read through the refreshable list.
 */
package com.lordatix.communityclient.activity;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.amap.api.services.core.LatLonPoint;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordatix.communityclient.AppTest;
import com.lordatix.communityclient.MainActivity;
import com.lordatix.communityclient.R;
import com.lordatix.communityclient.utils.Global;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static com.lordatix.communityclient.Device.home;
import static com.lordatix.communityclient.Device.launch;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class SearchActivityTest extends AppTest {

    @Test
    public void aKeywordFindsTheMatchingShopsNearestFirstAndARowOpensItsPage() {
        // Placed at the first result's shop, which is why its distance shows 0m, ahead of the
        // second at 2.9km.
        Global.point = new LatLonPoint(30.291, 120.131);
        MainActivity main = launch().get();
        home(main).getView().findViewById(R.id.search).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), next.getComponent().getClassName());
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, next).setup().get();
        EditText keyword = (EditText) search.findViewById(R.id.search_et);
        ListView list = ((PullToRefreshListView) search.findViewById(R.id.search_lv)).getRefreshableView();

        search.findViewById(R.id.search_btn).performClick();
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());

        keyword.setText("美食");
        search.findViewById(R.id.search_btn).performClick();
        // Search is asynchronous, so the test waits for rows before comparing.
        await(() -> !texts(list).isEmpty());
        assertEquals("悦享茶餐厅|￥52|美食|0m|老杭帮菜馆|￥68|美食|2.9km|", texts(list));

        // Position 2 opens shop 1, 老杭帮菜馆, the second result, so list positions here are offset by
        // one from the data rows.
        list.performItemClick(list.getChildAt(2), 2, 2);
        Intent shop = shadowOf(search).getNextStartedActivity();
        assertEquals(ShopDetailsActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals("1", shop.getStringExtra("shop_id"));

        keyword.setText("披萨");
        search.findViewById(R.id.search_btn).performClick();
        await(() -> "没有找到相关商家".equals(ShadowToast.getTextOfLatestToast()));
        // A keyword with no match clears the earlier results as well as showing the toast.
        assertEquals("", texts(list));
    }
}
