/*
 * Opens the photo album from shop 1's banner. It checks that each of the album's three tabs fills
 * a grid with that tab's photos, and that tapping a photo starts the full-screen viewer on it. The
 * album is built from the exact intent the banner started, so the extras the detail page passes
 * are kept. settle() runs after each tab switch, before that tab's grid is counted.
 */
package com.lordatix.communityclient.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.GridView;

import com.lordatix.communityclient.AppTest;
import com.lordatix.communityclient.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static com.lordatix.communityclient.activity.ShopDetailsActivityTest.open;
import static com.lordatix.communityclient.activity.ShopDetailsActivityTest.started;
import static com.lordatix.communityclient.activity.ShopDetailsActivityTest.text;
import static com.lordatix.communityclient.fragment.MerchantFragmentTest.settle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class GoodsDetailsActivityTest extends AppTest {

    /**
     * Finds a tab's page by the tag that FragmentPagerAdapter gives the fragments it adds:
     * "android:switcher:", then the pager id, then the position. It then takes that page's grid,
     * so the page must already have been added.
     */
    private static GridView grid(GoodsDetailsActivity album, int tab) {
        Fragment page = album.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.shop_viewpager + ":" + tab);
        return (GridView) page.getView().findViewById(R.id.grid_view);
    }

    @Test
    public void theBannerOpensTheAlbumWhoseTabsShowTheirPhotosAndATapShowsThatPhoto() {
        Intent intent = started(open("1"), R.id.iv_shop_banner);
        GoodsDetailsActivity album = Robolectric.buildActivity(GoodsDetailsActivity.class, intent).setup().get();
        settle();
        assertEquals(5, grid(album, 0).getCount());
        album.findViewById(R.id.text2).performClick();
        settle();
        assertEquals(2, grid(album, 1).getCount());
        album.findViewById(R.id.text3).performClick();
        settle();
        assertEquals(3, grid(album, 2).getCount());

        // The second photo of the third tab sits at position 1, and the viewer's title counts from
        // one: "2/3".
        grid(album, 2).performItemClick(null, 1, 1);
        ShowPictureActivity picture = Robolectric.buildActivity(ShowPictureActivity.class,
                shadowOf(album).getNextStartedActivity()).setup().get();
        assertEquals("2/3", text(picture, R.id.title_name));
    }
}
