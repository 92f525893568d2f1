/*
 * Robolectric tests of the home tab on a very tall screen. They drive location fixes, shortcut
 * pages, shop rows, adverts, banners and the chosen address through MainActivity. The @Before
 * method resets the location and navigation globals, because the fragment reads and writes them
 * and values left by one test would leak into the next. start() launches the app and waits for the
 * shortcut pager adapter that the helpers dereference. Each assertion on loaded data first waits
 * for the replies to arrive.
 */
package com.lordatix.communityclient.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.services.core.LatLonPoint;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lordatix.communityclient.AppTest;
import com.lordatix.communityclient.MainActivity;
import com.lordatix.communityclient.R;
import com.lordatix.communityclient.activity.LocationActivity;
import com.lordatix.communityclient.model.Api;
import com.lordatix.communityclient.activity.ShopDetailsActivity;
import com.lordatix.communityclient.activity.WaimaiListActivity;
import com.lordatix.communityclient.activity.WebActivity;
import com.lordatix.communityclient.utils.Global;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static com.lordatix.communityclient.Device.fix;
import static com.lordatix.communityclient.Device.geocodes;
import static com.lordatix.communityclient.Device.home;
import static com.lordatix.communityclient.Device.launch;
import static com.lordatix.communityclient.Device.pullDown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tall height keeps every row and grid cell laid out as a child view. The tests need this
 * because they read and click children by index with getChildAt.
 */
@Config(qualifiers = "w360dp-h1600dp")
public class HomeFragmentTest extends AppTest {
    ActivityController<MainActivity> controller;
    MainActivity activity;
    HomeFragment home;

    @Before
    public void phone() {
        // A fixed starting point, so each test begins its loads from the same place.
        Global.point = new LatLonPoint(39.90923, 116.397428);
        Global.isAddress = Global.isBack = Global.isShopList = false;
        Global.home_titles = Global.city_id = null;
    }

    private void start() {
        controller = launch();
        activity = controller.get();
        home = home(activity);
        // pager() and shortcuts() dereference this adapter, so start returns only once it exists.
        await(() -> pager().getAdapter() != null);
    }

    private ViewPager pager() {
        return (ViewPager) home.getView().findViewById(R.id.home_function_vp);
    }

    private ListView shops() {
        return (ListView) home.getView().findViewById(R.id.home_list);
    }

    /**
     * A ViewPager also keeps neighbouring pages as children. The current page is the child whose
     * left edge equals the pager's scroll offset. Setting the page without smooth scrolling and
     * then waiting once lets the layout settle before the children are read.
     */
    private GridView shortcuts(int page) {
        pager().setCurrentItem(page, false);
        await(() -> true);
        for (int i = 0; i < pager().getChildCount(); i++) {
            View child = pager().getChildAt(i);
            if (child.getLeft() == pager().getScrollX()) {
                return (GridView) child.findViewById(R.id.function_gridview);
            }
        }
        // Reached only when no child lines up with the scroll offset.
        throw new AssertionError("no page " + page);
    }

    private String title() {
        return ((TextView) home.getView().findViewById(R.id.home_title_tv)).getText().toString();
    }

    @Test
    public void aFixLoadsTheShopsNearItWithShortcutsBannersAndAdverts() {
        start();
        // Before any fix the shop list has no rows.
        assertEquals(0, shops().getAdapter().getCount());
        fix(home, 30.2655, 120.1445, "0571");
        await(() -> shops().getAdapter().getCount() > 0);
        String rows = texts(shops());
        // Distances under a kilometre show in metres. Farther ones show in km with one decimal,
        // for example 2.3km for the third matched shop.
        assertTrue(rows, rows.matches("老杭帮菜馆\\|人均：¥68\\|美食\\|\\d+m\\|.*邻家便利超市.*悦享茶餐厅\\|人均：¥52\\|美食\\|2\\.\\dkm\\|.*"));
        assertEquals(3, ((GridView) home.getView().findViewById(R.id.advert_grid)).getAdapter().getCount());
        // The banner fragment is found through the platform fragment manager, not the support one.
        // Its first child view is the banner pager.
        ViewGroup banners = (ViewGroup) activity.getFragmentManager().findFragmentById(R.id.home_fragment_cycle_viewpager).getView();
        assertEquals(5, ((ViewPager) banners.getChildAt(0)).getAdapter().getCount());
    }

    @Test
    public void allowingLocationOnTheFirstStartLocatesAndTheFixLoadsTheShopsNearIt() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get(); // location not granted yet
        home = home(activity);
        // The activity asks for fine location by itself at startup.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked.requestedPermissions[0]);
        // The shadow grant makes later permission checks pass. Calling onRequestPermissionsResult
        // then delivers the answer the system dialog would give.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        fix(home, 30.2655, 120.1445, "0571");
        await(() -> shops().getAdapter().getCount() > 0);
        assertTrue(texts(shops()).startsWith("老杭帮菜馆|"));
    }

    @Test
    public void shortcutsShowEightAPageAndEachOpensItsScreen() {
        start();
        // There are nine shortcut entries at eight a page, which gives two pages: eight entries,
        // then one.
        assertEquals(2, pager().getAdapter().getCount());
        GridView first = shortcuts(0);
        assertEquals("美食|外卖|超市|团购|积分商城|跑腿|家政|维修|", texts(first));
        String[] screens = {"MerchantActivity", "WaimaiListActivity", "MarketListActivity", "GrouponActivity",
                "MallActivity", "RunActivity", "HouseActivity", "RepairActivity"};
        // getNextStartedActivity takes each intent off the queue, so each pass checks only the
        // screen started by its own click.
        for (int i = 0; i < 8; i++) {
            first.performItemClick(first.getChildAt(i), i, i);
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals("com.lordatix.communityclient.activity." + screens[i], next.getComponent().getClassName());
            // The first shortcut also stores its category id and title in the globals before it
            // opens its screen.
            if (i == 0) {
                assertEquals("1", Global.cate_id);
                assertEquals("美食", Global.title);
            }
        }
        GridView second = shortcuts(1);
        assertEquals("社区公告|", texts(second));
        second.performItemClick(second.getChildAt(0), 0, 0);
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(Api.URL + "h5/notice", web.getStringExtra("url"));
        assertEquals("社区公告", web.getStringExtra("title"));
    }

    @Test
    public void aShortcutPageMadeAgainWithOtherEntriesOpensTheirScreens() {
        start();
        // The first child fragment is the first shortcut page. It is given a list that holds only
        // the second global entry.
        FunctionFragment page = (FunctionFragment) home.getChildFragmentManager().getFragments().get(0);
        page.setFunction(Global.function.subList(1, 2));
        // Detaching and then attaching rebuilds the page's view so that it picks up the new list.
        // executePendingTransactions runs each step at once, not later.
        home.getChildFragmentManager().beginTransaction().detach(page).commit();
        home.getChildFragmentManager().executePendingTransactions();
        home.getChildFragmentManager().beginTransaction().attach(page).commit();
        home.getChildFragmentManager().executePendingTransactions();
        ((GridView) page.getView().findViewById(R.id.function_gridview)).performItemClick(null, 0, 0);
        assertEquals(WaimaiListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rowsAdvertsBannersAndMoreLeadOn() {
        start();
        fix(home, 30.2655, 120.1445, "0571");
        await(() -> shops().getAdapter().getCount() > 0);
        shops().performItemClick(shops().getChildAt(0), 0, 0);
        Intent shop = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShopDetailsActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals("1", shop.getStringExtra("shop_id"));
        assertEquals("老杭帮菜馆", shop.getStringExtra("title"));

        GridView adverts = (GridView) home.getView().findViewById(R.id.advert_grid);
        adverts.performItemClick(adverts.getChildAt(1), 1, 1);
        // A null here also shows that the earlier shop-row intent was already taken off the queue.
        assertNull("a native advert link opens nothing", shadowOf(activity).getNextStartedActivity());
        adverts.performItemClick(adverts.getChildAt(2), 2, 2);
        Intent advert = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), advert.getComponent().getClassName());
        assertEquals(Api.URL + "h5/wash", advert.getStringExtra("url"));
        assertEquals("洗衣八折", advert.getStringExtra("title"));

        ViewPager banners = (ViewPager) ((ViewGroup) activity.getFragmentManager()
                .findFragmentById(R.id.home_fragment_cycle_viewpager).getView()).getChildAt(0);
        // Only the banner page lined up with the scroll offset is clicked, so exactly one intent
        // is started.
        for (int i = 0; i < banners.getChildCount(); i++) {
            if (banners.getChildAt(i).getLeft() == banners.getScrollX()) {
                banners.getChildAt(i).performClick();
            }
        }
        Intent banner = shadowOf(activity).getNextStartedActivity();
        assertEquals(Api.URL + "h5/spring", banner.getStringExtra("url"));
        assertEquals("春季特惠", banner.getStringExtra("title"));

        // The category globals are set first so the test can check that "more" clears them.
        Global.cate_id = "1";
        Global.title = "美食";
        home.getView().findViewById(R.id.home_group_more).performClick();
        Intent more = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), more.getComponent().getClassName());
        // The intent is handed to the running MainActivity as a new intent. That is how "more"
        // switches tabs, rather than by starting a fresh activity.
        controller.pause().newIntent(more).resume();
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.viewPager)).getCurrentItem());
        assertEquals("", Global.cate_id);
        // The fragment is looked up by the tag FragmentPagerAdapter gives it, which has the form
        // "android:switcher:" plus the pager id and the position.
        View merchant = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":1").getView();
        assertEquals("全部", ((TextView) merchant.findViewById(R.id.home_type_txt)).getText().toString());
    }

    @Test
    public void pullDownReloadsAndAnErrorReplyStillEndsTheRefresh() {
        start();
        final boolean[] stopped = {false};
        home.mLocationClient = new AMapLocationClient(activity) {
            @Override
            public void stopLocation() {
                stopped[0] = true;
            }
        };
        PullToRefreshScrollView scroll = (PullToRefreshScrollView) home.getView().findViewById(R.id.home_scrollview);
        Global.point = new LatLonPoint(30.301, 120.121);
        pullDown(scroll);
        await(() -> !scroll.isRefreshing());
        assertFalse("a reply before any fix leaves the phone locating", stopped[0]);
        assertTrue(texts(shops()).startsWith("阳光洗衣店|人均：¥30|生活服务|0m|"));

        // A latitude of 95 is outside the valid range of -90 to 90, so the reply is an error. The
        // refresh must still end.
        Global.point = new LatLonPoint(95, 120.121);
        pullDown(scroll);
        await(() -> "位置信息有误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(scroll.isRefreshing());
        // The first real fix is what stops locating.
        fix(home, 30.2655, 120.1445, "0571");
        assertTrue(stopped[0]);
    }

    @Test
    public void theChosenAddressTitlesAndReloadsTheHomeAndALateFixKeepsIt() {
        // Choosing from saved addresses needs a signed-in member.
        login();
        start();
        home.getView().findViewById(R.id.home_location_ll).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LocationActivity.class.getName(), next.getComponent().getClassName());
        LocationActivity location = Robolectric.buildActivity(LocationActivity.class, next).setup().get();
        ListView addresses = (ListView) location.findViewById(R.id.location_lv);
        await(() -> addresses.getAdapter() != null);
        assertEquals("文三路100号 1幢101室|学院路28号 3单元502|", texts(addresses));
        addresses.performItemClick(addresses.getChildAt(1), 1, 1);
        assertTrue(location.isFinishing());

        // The pause and resume are the return from the address screen, and they make the home tab
        // read the chosen address.
        controller.pause().resume();
        assertEquals("学院路28号", title());
        await(() -> shops().getAdapter().getCount() > 0);
        assertTrue(texts(shops()).startsWith("悦享茶餐厅|"));

        // A fix that arrives later does not move the point or the title. The latitude stays at the
        // address's 30.29, not the fix's 30.2655.
        fix(home, 30.2655, 120.1445, "0571");
        assertEquals(30.29, Global.point.getLatitude(), 1e-9);
        assertEquals("学院路28号", title());
    }

    @Test
    public void theGeocodedPlaceTitlesTheHomeAndSurvivesAReturn() throws Exception {
        start();
        fix(home, 30.2655, 120.1445, "0571");
        geocodes("西湖文化广场");
        await(() -> title().equals("西湖文化广场"));
        // With isBack set, the resume is treated as a return, so the geocoded title is kept.
        Global.isBack = true;
        controller.pause().resume();
        assertEquals("西湖文化广场", title());
    }
}
