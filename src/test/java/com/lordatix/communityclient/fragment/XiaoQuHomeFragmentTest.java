/*
 * Tests the community home fragment inside the main activity under Robolectric, against the
 * in-process Backend server. They check what a chosen home shows, where its adverts and its eight
 * grid entries lead, and how pull-to-refresh ends when the server answers, is stopped, or refuses
 * a home that was never chosen. They also check that leaving during a refusal does not crash. The
 * started() helper takes one recorded intent off Robolectric's queue per call, so a null result
 * proves that the last action started nothing.
 */
package com.lordatix.communityclient.fragment;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lordatix.communityclient.R;
import com.lordatix.communityclient.XiaoquTest;
import com.lordatix.communityclient.activity.ChooseXiaoquActivity;
import com.lordatix.communityclient.utils.CycleViewPager;
import com.lordatix.communityclient.utils.Global;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class XiaoQuHomeFragmentTest extends XiaoquTest {

    /**
     * Robolectric removes the intent it returns from the queue, so each call sees only starts that
     * no earlier call has taken; it gives null when nothing is queued.
     */
    private static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * The CycleViewPager fragment's root view has the ViewPager as its first child. A pager with
     * no adapter yet counts as 0, so a home without banners gives 0 whether or not an adapter was
     * ever set.
     */
    private int bannerPages() {
        CycleViewPager cycle = (CycleViewPager) main.get().getFragmentManager().findFragmentById(R.id.xiaoqu_home_cycle_viewpager);
        PagerAdapter pages = ((ViewPager) ((ViewGroup) cycle.getView()).getChildAt(0)).getAdapter();
        return pages == null ? 0 : pages.getCount();
    }

    /** A finger tap (down, up), which a view that is not clickable ignores. */
    private static void tap(View view) {
        // An Android view posts its click when it receives ACTION_UP, so idling the main looper
        // runs that click before the caller looks for a started activity.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theChosenHomeShowsItsEstatePhoneShopsAdvertsAndBannersAndTheGridOpensItsEightScreens() {
        View tab = home(0).getView();
        assertEquals("西溪花园", ((TextView) tab.findViewById(R.id.title_name)).getText().toString());
        assertEquals("0571-88886666", Global.wuyephone);
        assertEquals("老杭帮菜馆|文三路90号|\n邻家便利超市|文三路120号|\n", rows((ListView) tab.findViewById(R.id.shop_items_lv)));
        assertEquals(4, bannerPages());
        // Tapping adv_one must start a page whose url extra is that advert's link, while tapping
        // adv_two must start nothing at all.
        tap(tab.findViewById(R.id.adv_one));
        assertEquals("http://127.0.0.1/adv/1", started().getStringExtra("url"));
        tap(tab.findViewById(R.id.adv_two));
        assertNull(started());

        // These are in grid order. Each name is the short class name with ".activity." removed,
        // plus the "type" extra when one is present; for example, the third entry must give
        // "XiaoQuComplainActivity" plus "2".
        String[] screens = {"XiaoQuNotifyActivity", "XiaoQuPaymentActivity", "XiaoQuComplainActivity2", "XiaoQuComplainActivity1",
                "ConvenienceServeActivity", "RunActivity", "WaimaiListActivity", "XiaoQuNeighboursActivity"};
        GridView grid = (GridView) tab.findViewById(R.id.gview);
        for (int i = 0; i < 8; i++) {
            // No item view is passed here, and the position and the id are both i.
            grid.performItemClick(null, i, i);
            Intent screen = started();
            String type = screen.getStringExtra("type");
            assertEquals(screens[i], screen.getComponent().getShortClassName().replace(".activity.", "") + (type == null ? "" : type));
        }

        PullToRefreshScrollView scroll = (PullToRefreshScrollView) tab.findViewById(R.id.xiaoqu_home_scrollview);
        // Clearing the phone first means the await can only pass after the refresh has fetched the
        // phone again, not by reading the value left from before.
        Global.wuyephone = null;
        pull(scroll, false);
        await(() -> "0571-88886666".equals(Global.wuyephone));
        assertFalse(scroll.isRefreshing());
        // With the server down, the same pull must end in the error toast, and the refreshing
        // state must still be cleared.
        Backend.stop();
        pull(scroll, false);
        await(() -> "哎呀  服务器好像出了点问题。。".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(scroll.isRefreshing());
    }

    @Test
    public void beforeAHomeIsChosenAdvertsDoNothingAndAPullIsRefusedSoTheMemberIsSentToChoose() {
        XiaoQuHomeFragment home = communityTab();
        tap(home.getView().findViewById(R.id.adv_one));
        assertNull(started());

        PullToRefreshScrollView scroll = (PullToRefreshScrollView) home.getView().findViewById(R.id.xiaoqu_home_scrollview);
        // With no home chosen, the pull must produce the refusal toast, clear the refreshing
        // state, set Global.isXiaoQuWrong and then open the chooser.
        pull(scroll, false);
        await(() -> "小区不存在，请重新选择".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(scroll.isRefreshing());
        await(() -> Global.isXiaoQuWrong);
        ChooseXiaoquActivity chooser = XiaoquTest.<ChooseXiaoquActivity>next().get();
        // Going back from the chooser starts an intent back to the main activity. Delivering it
        // through newIntent must leave the pager on its first page.
        chooser.findViewById(R.id.title_back).performClick();
        main.newIntent(shadowOf(chooser).getNextStartedActivity());
        assertEquals(0, ((ViewPager) main.get().findViewById(R.id.viewPager)).getCurrentItem());
        // While no home is chosen, run_page must also send the user to the chooser.
        main.get().findViewById(R.id.run_page).performClick();
        assertEquals(ChooseXiaoquActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void leavingBeforeTheRefusalSendsToChooseIsNoCrash() throws Exception {
        // A one-element array lets the handler lambda record an exception thrown on any thread.
        Throwable[] crash = new Throwable[1];
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        try {
            pull((PullToRefreshScrollView) communityTab().getView().findViewById(R.id.xiaoqu_home_scrollview), false);
            await(() -> "小区不存在，请重新选择".equals(ShadowToast.getTextOfLatestToast()));
            // The activity is destroyed right after the refusal toast. The two-second real sleep
            // gives any delayed work from the refusal time to run and to fail against the
            // destroyed activity.
            main.pause().stop().destroy();
            Thread.sleep(2000);
            assertNull(crash[0]);
        } finally {
            // The previous handler is restored so that later tests do not swallow uncaught
            // exceptions.
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }

    @Test
    public void eachChosenHomeShowsItsOwnBannersEvenNone() {
        XiaoQuHomeFragment home = home(1);
        assertEquals("学院公寓", ((TextView) home.getView().findViewById(R.id.title_name)).getText().toString());
        assertEquals(0, bannerPages());
        // Switching between the homes must replace the banners each time: 4 for the first home,
        // then back to 0 for the second, so no banners carry over from the previous home.
        choose(home, 0);
        assertEquals(4, bannerPages());
        choose(home, 1);
        assertEquals(0, bannerPages());
    }
}
