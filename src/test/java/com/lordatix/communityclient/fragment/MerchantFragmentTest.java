/*
 * Robolectric tests of the shops tab: paging at ten shops a time, the category, area and order
 * popups, reloading on a return or a new order, and how errors and a stopped backend end the
 * refresh. The public static helpers are also used by other test classes. Every action that sends
 * a request is followed by settle, so lists are read only after their replies are handled. tap and
 * area drive popup lists by building fresh row views from the adapters, not by touching laid-out
 * rows.
 */
package com.lordatix.communityclient.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordatix.communityclient.AppTest;
import com.lordatix.communityclient.BaseAdp;
import com.lordatix.communityclient.MainActivity;
import com.lordatix.communityclient.R;
import com.lordatix.communityclient.XiaoquTest;
import com.lordatix.communityclient.adapter.FirstClassAdapter;
import com.lordatix.communityclient.adapter.SecondClassAdapter;
import com.lordatix.communityclient.model.Data;
import com.lordatix.communityclient.utils.Global;
import com.lordatix.communityclient.utils.HttpUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.OkHttpClient;
import server.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MerchantFragmentTest extends AppTest {
    private ActivityController<MainActivity> main;

    /** Launches the app located near the seeded shops (Hangzhou) and shows the Shops tab. */
    private PullToRefreshListView shopsTab(String cateId) {
        nearTheShops();
        // Set after nearTheShops, which resets the category to empty.
        Global.cate_id = cateId;
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        main = Robolectric.buildActivity(MainActivity.class, launch).setup();
        // Tapping the tab creates the MerchantFragment, which is then found by searching the
        // support fragment manager.
        main.get().findViewById(R.id.merchant_page).performClick();
        for (Fragment fragment : main.get().getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MerchantFragment) {
                PullToRefreshListView list = (PullToRefreshListView) fragment.getView().findViewById(R.id.list_view);
                settle();
                return list;
            }
        }
        throw new AssertionError("no shops tab");
    }

    /** Where a location fix leaves the app, and no filter chosen yet. */
    public static void nearTheShops() {
        Global.point = new LatLonPoint(30.27, 120.15);
        Global.city_code = "0571";
        Global.cate_id = "";
        Global.title = "";
        Global.isHongBao = false;
        Global.isShopList = false;
    }

    /** Waits until every request sent has been answered and its reply handled. */
    public static void settle() {
        try {
            // The client is a private static field, so it is read by reflection with a null
            // receiver.
            Field field = HttpUtil.class.getDeclaredField("client");
            field.setAccessible(true);
            final OkHttpClient client = (OkHttpClient) field.get(null);
            // The count must reach zero before the looper is idled. Idling first would miss
            // callbacks that replies post to the main thread later.
            await(() -> client.dispatcher().runningCallsCount() == 0);
            shadowOf(Looper.getMainLooper()).idle();
        } catch (ReflectiveOperationException e) {
            // A missing or renamed field fails the test, not silently skipping the wait.
            throw new AssertionError(e);
        }
    }

    /** The titles of the shown shop rows. */
    public static List<String> shops(PullToRefreshListView list) {
        List<String> titles = new ArrayList<>();
        // The header added by the pull-to-refresh list wraps the real adapter. It is unwrapped to
        // read the BaseAdp data directly, not the rows.
        BaseAdp adapter = (BaseAdp) ((HeaderViewListAdapter) list.getRefreshableView().getAdapter()).getWrappedAdapter();
        for (Data shop : adapter.getDatas()) {
            titles.add(shop.title);
        }
        return titles;
    }

    /** A pull down (or up) and release, then the replies shown. */
    public static void pullAndSettle(PullToRefreshBase<?> view, boolean up) {
        XiaoquTest.pull(view, up);
        settle();
    }

    public static boolean alerted(String message) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // String.valueOf turns a null message into "null", so a dialog with no message never
            // matches a real text.
            if (dialog instanceof AlertDialog && message.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))) {
                return true;
            }
        }
        return false;
    }

    /** Whether the loading HUD (ProgressHUD's plain Dialog) is still up. */
    public static boolean hudShowing() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // The exact class check leaves out AlertDialog and any other Dialog subclass.
            if (dialog.getClass() == Dialog.class && dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }

    public static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    public static ListView popupList(int id) {
        return (ListView) popup().getContentView().findViewById(id);
    }

    /** Taps a row of the shown popup's left (pop_listview_left) or right list, then waits for the reload. */
    public static void tap(int listId, int position) {
        ListView list = popupList(listId);
        // A fresh row view is built from the adapter, so rows that are not laid out can still be
        // tapped. When the row has a right_ll view, that view takes the click instead of the row.
        View row = list.getAdapter().getView(position, null, list);
        (row.findViewById(R.id.right_ll) != null ? row.findViewById(R.id.right_ll) : row).performClick();
        settle();
    }

    public static String label(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void theShopsTabListsTenAPagePullUpAddsTheRestAndARowOpensItsShop() {
        PullToRefreshListView list = shopsTab("");
        assertEquals(Arrays.asList("老杭帮菜馆", "邻家便利超市", "悦享茶餐厅", "阳光洗衣店", "川味火锅", "小笼包子铺", "老北京涮肉",
                "沙县小吃", "名剪美发", "江边大排档"), shops(list));
        // The eleventh shop is the last one. After it the mode drops to PULL_FROM_START, so no
        // more pull-ups are offered.
        pullAndSettle(list, true);
        assertEquals(11, shops(list).size());
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, list.getMode());

        // Position 0 is the pull header, so position 11 is the eleventh shop.
        list.getRefreshableView().performItemClick(null, 11, 11);
        Intent shop = shadowOf(main.get()).getNextStartedActivity();
        assertEquals("67", shop.getStringExtra("shop_id"));
        assertEquals("城西快餐", shop.getStringExtra("title"));
    }

    @Test
    public void eachChoiceReloadsPageOneWithItsKeyAndShowsItsLabel() {
        PullToRefreshListView list = shopsTab("");
        View screen = main.get().getWindow().getDecorView();
        screen.findViewById(R.id.home_type).performClick();
        // Left row 1 picks a category, and right row 1 picks one of its two sub-categories.
        tap(R.id.pop_listview_left, 1);
        tap(R.id.pop_listview_right, 1);
        assertEquals("小吃快餐", label(screen, R.id.home_type_txt));
        assertEquals(Arrays.asList("小笼包子铺", "沙县小吃", "江边大排档", "城西快餐"), shops(list));
        screen.findViewById(R.id.home_type).performClick();
        // Opening the popup again shows the choice as it was left, with both lists at position 1.
        assertEquals(1, ((FirstClassAdapter) popupList(R.id.pop_listview_left).getAdapter()).curPosition);
        SecondClassAdapter children = (SecondClassAdapter) popupList(R.id.pop_listview_right).getAdapter();
        assertEquals(1, children.curPosition);
        assertEquals(2, children.getCount());
        popup().dismiss();

        View sort = screen.findViewById(R.id.home_sort);
        area(sort, 1, 0);
        assertEquals("文三路", label(screen, R.id.home_sort_txt));
        assertEquals(Arrays.asList("城西快餐"), shops(list));
        area(sort, 0, 2);
        assertEquals("3km", label(screen, R.id.home_sort_txt));
        assertEquals(Arrays.asList("小笼包子铺"), shops(list));
        // Browsing area 2 and closing changes nothing. Picking right row 2 after the popup is
        // opened again must leave the same single shop as the 3km choice.
        area(sort, 2, -1);
        area(sort, -1, 2);
        assertEquals(Arrays.asList("小笼包子铺"), shops(list));
        area(sort, 3, -1);
        assertEquals("滨江区", label(screen, R.id.home_sort_txt));
        assertEquals(Arrays.asList("江边大排档"), shops(list));
        area(sort, 2, -1);

        screen.findViewById(R.id.home_screen).performClick();
        ListView orders = popupList(R.id.pop_listview_right);
        // Row 1 of the order list starts out marked as selected, checked through the resource its
        // icon was made from.
        ImageView nearest = (ImageView) orders.getAdapter().getView(1, null, orders).findViewById(R.id.right_pic);
        assertEquals(R.mipmap.shop_juli_selected, shadowOf(nearest.getDrawable()).getCreatedFromResId());
        tap(R.id.pop_listview_right, 3);
        assertEquals("人均最低", label(screen, R.id.home_screen_txt));
        assertEquals(Arrays.asList("江边大排档"), shops(list));
    }

    /** Opens the area popup, taps an area (-1: none) then a district or distance (-1: none, the popup is closed). */
    public static void area(View tab, int area, int choice) {
        tab.performClick();
        if (area >= 0) {
            // Tapping the left list only switches what the right list shows. A tap on the right
            // list is what reloads.
            tap(R.id.pop_listview_left, area);
        }
        if (choice >= 0) {
            tap(R.id.pop_listview_right, choice);
        } else if (popup().isShowing()) {
            popup().dismiss();
        }
    }

    @Test
    public void aReturnOrANewOrderAfterAPullUpReplacesTheList() {
        PullToRefreshListView list = shopsTab("");
        pullAndSettle(list, true);
        // Returning after a pull-up reloads page one, so eleven rows drop back to ten.
        main.pause().resume();
        settle();
        assertEquals(10, shops(list).size());
        pullAndSettle(list, true);
        // A new order also replaces the list rather than adding to it.
        main.get().findViewById(R.id.home_screen).performClick();
        tap(R.id.pop_listview_right, 2);
        assertEquals("川味火锅", shops(list).get(0));
        assertEquals(10, shops(list).size());
    }

    @Test
    public void anErrorOrAFailureEndsTheRefreshAndMoreClearsTheCategory() throws Exception {
        // No shops have the category "999", so the server replies with an error that is shown as
        // an alert.
        PullToRefreshListView list = shopsTab("999");
        pullAndSettle(list, false);
        assertTrue(alerted("记录不存在"));
        assertFalse(list.isRefreshing());

        Global.cate_id = "";
        // With isShopList set and the category cleared, the resume reloads the unfiltered first
        // page.
        Global.isShopList = true;
        main.pause().resume();
        settle();
        assertEquals(10, shops(list).size());

        // With the backend stopped each request fails. The refresh must still end and the loading
        // HUD must close.
        Backend.stop();
        pullAndSettle(list, false);
        assertFalse(list.isRefreshing());
        assertFalse(hudShowing());
        // This pull-up fails too. After the restart the next pull-up must fetch the page that
        // failed, giving eleven shops.
        pullAndSettle(list, true);
        startBackend();
        pullAndSettle(list, true);
        assertEquals(11, shops(list).size());
    }
}
