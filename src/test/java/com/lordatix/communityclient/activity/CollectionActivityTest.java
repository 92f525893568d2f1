/*
 * Checks both pages of the collection screen's pager after login. The shops page and the people
 * page each fill with four rows, the first shop row is the expected shop, and tapping a shop
 * starts its detail screen. Tapping the second tab shows the people rows and their marker. list()
 * reaches into the pager adapter's fragment to get each page's inner ListView.
 */
package com.lordatix.communityclient.activity;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordatix.communityclient.AppTest;
import com.lordatix.communityclient.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class CollectionActivityTest extends AppTest {

    @Test
    public void listsTheCollectedShopsAndPeopleLatestFirstAndAShopOpensItsPage() {
        login();
        CollectionActivity activity = Robolectric.buildActivity(CollectionActivity.class).setup().get();
        final ListView shops = list(activity, 0);
        final ListView people = list(activity, 1);
        // Both pages load on their own, so the test waits until each holds four rows before
        // reading either.
        await(() -> shops.getCount() == 4 && people.getCount() == 4);
        assertEquals("悦享茶餐厅", texts(shops).split("\\|")[0]);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.shop_image).getVisibility());

        // Row 2 is both child index and position; the started intent must carry shop_id 1 and the
        // shop's title.
        shops.performItemClick(shops.getChildAt(2), 2, 2);
        Intent shop = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShopDetailsActivity.class.getName() + " 1 老杭帮菜馆",
                shop.getComponent().getClassName() + " " + shop.getStringExtra("shop_id") + " " + shop.getStringExtra("title"));

        activity.findViewById(R.id.text3).performClick();
        // Idling the main looper for a second lets the page change run, and computeScroll then
        // applies the scroll position the way a drawn frame would, so the people rows can be read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.findViewById(R.id.collection_viewpager).computeScroll(); // what the next frame does
        assertEquals("赵小哥|13700137002|王师傅|13700137001|", texts(people));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.people_image).getVisibility());
    }

    /**
     * The fragment's view is read, so getItem must return the fragment the pager shows. The casts
     * assume each page holds a PullToRefreshListView with id list_view, and its inner ListView is
     * returned.
     */
    private static ListView list(CollectionActivity activity, int page) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.collection_viewpager);
        return ((PullToRefreshListView) ((FragmentPagerAdapter) pager.getAdapter()).getItem(page).getView()
                .findViewById(R.id.list_view)).getRefreshableView();
    }
}
