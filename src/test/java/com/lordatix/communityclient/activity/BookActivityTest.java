/*
 * Tests the bookings screen, a two-page ViewPager with tickets on page 0 and bookings on page 1,
 * reached from the Mine tab. page finds each page's fragment by its pager tag, and rows renders
 * every adapter row to read the shop and info text. fromMine walks from the launch activity
 * through Mine to the screen. Further tests check that back follows Global.Tag, that a refresh
 * ends after a refusal or a dead server, and that a pull-up after a failed reload keeps the
 * bookings.
 */
package com.lordatix.communityclient.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.lordatix.communityclient.AppTest;
import com.lordatix.communityclient.MainActivity;
import com.lordatix.communityclient.R;
import com.lordatix.communityclient.utils.Global;
import com.lordatix.communityclient.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import server.Backend;

import static com.lordatix.communityclient.activity.ShopDetailsActivityTest.started;
import static com.lordatix.communityclient.fragment.MerchantFragmentTest.pullAndSettle;
import static com.lordatix.communityclient.fragment.MerchantFragmentTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class BookActivityTest extends AppTest {

    private static Fragment page(BookActivity book, int i) {
        // FragmentPagerAdapter tags the fragments it adds as "android:switcher:<pager
        // id>:<index>".
        return book.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.book_viewpager + ":" + i);
    }

    /** Each row's shop and middle line. */
    private static String rows(Fragment page) {
        ListView list = (ListView) page.getView().findViewById(R.id.dingzuo_lv);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built from the adapter with no recycled view, so rows off screen are
            // read too.
            View row = list.getAdapter().getView(i, null, list);
            rows.append(text(row, R.id.book_shop_name)).append(" ").append(text(row, R.id.book_info)).append("\n");
        }
        return rows.toString();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static BookActivity fromMine() {
        // MainActivity is started with the app's own launch intent, as a launcher would start it.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        main.findViewById(R.id.mine_page).performClick();
        // started clicks ll_book on the main screen and returns the intent it started; the
        // bookings screen is built from that intent.
        BookActivity book = Robolectric.buildActivity(BookActivity.class, started(main, R.id.ll_book)).setup().get();
        // Lets both pages finish loading before rows are read.
        settle();
        return book;
    }

    @Test
    public void mineOpensTheMembersTicketsAndBookingsAndBackGoesWhereTheTagSays() {
        login();
        BookActivity book = fromMine();
        // Ticket times come from epoch seconds through the app's Utils.convertDate, so the
        // expected text matches whatever time zone the test runs in.
        assertEquals("老杭帮菜馆 取号时间：" + Utils.convertDate("1764547200", "yyyy-MM-dd HH:mm") + "  4人\n悦享茶餐厅 取号时间："
                + Utils.convertDate("1767225600", "yyyy-MM-dd HH:mm") + "  2人\n", rows(page(book, 0)));
        book.findViewById(R.id.dingzuo_btn).performClick();
        // dingzuo_btn switches the pager to the bookings page.
        assertEquals(1, book.viewPager.getCurrentItem());
        assertEquals("老杭帮菜馆 预订时间：2026-11-02 10:00  2人\n悦享茶餐厅 预订时间：2026-12-20 18:00  4人\n", rows(page(book, 1)));
        ((ListView) page(book, 1).getView().findViewById(R.id.dingzuo_lv)).performItemClick(null, 1, 1);
        // A tap on a booking starts its details with the booking's id as "dingzuo_id".
        assertEquals("1", shadowOf(book).getNextStartedActivity().getStringExtra("dingzuo_id"));

        // With an empty tag, back starts no activity.
        Global.Tag = "";
        assertNull(started(book, R.id.title_back));
        // With "Book", back starts MainActivity; Global.Tag is static, so each check sets it
        // first.
        Global.Tag = "Book";
        assertEquals(MainActivity.class.getName(), started(fromMine(), R.id.title_back).getComponent().getClassName());
    }

    @Test
    public void aRefusedBookingsPageEndsItsRefresh() {
        // No login here, so the bookings request is refused.
        BookActivity book = Robolectric.buildActivity(BookActivity.class).setup().get();
        settle();
        PullToRefreshBase<?> scroll = (PullToRefreshBase<?>) page(book, 1).getView().findViewById(R.id.scrollview);
        pullAndSettle(scroll, false);
        assertFalse(scroll.isRefreshing());
        // With the backend stopped, the request fails outright; in both cases the refresh spinner
        // must stop.
        Backend.stop();
        pullAndSettle(scroll, false);
        assertFalse(scroll.isRefreshing());
    }

    @Test
    public void aPullUpAfterAFailedReloadKeepsTheBookings() throws Exception {
        login();
        BookActivity book = Robolectric.buildActivity(BookActivity.class).setup().get();
        settle();
        View page = page(book, 1).getView();
        // The reload fails while the backend is down; the backend is then restarted and the user
        // signed in again.
        Backend.stop();
        pullAndSettle((PullToRefreshBase<?>) page.findViewById(R.id.scrollview), false);
        startBackend();
        login();
        pullAndSettle((PullToRefreshBase<?>) page.findViewById(R.id.scrollview), true);
        // The two bookings loaded before the failure are still there after the pull-up.
        assertEquals(2, ((ListView) page.findViewById(R.id.dingzuo_lv)).getCount());
    }
}
