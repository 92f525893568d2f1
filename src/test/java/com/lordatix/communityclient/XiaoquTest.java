package com.lordatix.communityclient;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.lordatix.communityclient.fragment.XiaoQuHomeFragment;
import com.lordatix.communityclient.utils.Global;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

import static org.robolectric.Shadows.shadowOf;

/** The Community tab as the member reaches it: the launcher, the tab, "选择小区" and a home. */
public abstract class XiaoquTest extends AppTest {
    protected ActivityController<MainActivity> main;

    /** Launches the app signed in and opens the Community tab. */
    protected XiaoQuHomeFragment communityTab() {
        login();
        // These flags are static; resetting them starts each test with no home chosen.
        Global.isUse = false;
        Global.isChoose = false;
        Global.yezhuID = null;
        Global.isXiaoQuWrong = false;
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        main = Robolectric.buildActivity(MainActivity.class, launch).setup();
        main.get().findViewById(R.id.run_page).performClick();
        // Each call removes one started intent, so the empty loop drains them all.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // what the start asked for (the location permission) is not this tab's
        }
        for (Object f : main.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof XiaoQuHomeFragment) {
                return (XiaoQuHomeFragment) f;
            }
        }
        throw new AssertionError("no community tab");
    }

    /** Opens the Community tab and chooses the home in that row. */
    protected XiaoQuHomeFragment home(int row) {
        return choose(communityTab(), row);
    }

    /** Chooses the home in that row of "我的小区" (opened from the tab's title) and returns the tab once it loaded. */
    protected XiaoQuHomeFragment choose(XiaoQuHomeFragment tab, int row) {
        tab.getView().findViewById(R.id.title_name).performClick();
        Activity chooser = next().get();
        ListView list = (ListView) chooser.findViewById(R.id.choose_xiaoqu_lv);
        // Waits until the chooser's list holds the wanted row.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() > row);
        // Cleared so the await below waits for the property phone of the home just chosen.
        Global.wuyephone = null;
        // A freshly built row view, not attached to the list; clicking it runs the adapter's
        // listener.
        list.getAdapter().getView(row, null, list).performClick();
        main.pause().stop();
        // The main screen is stopped and then handed the chooser's intent as a new intent, like a
        // return to an already running screen.
        main.newIntent(shadowOf(chooser).getNextStartedActivity()).restart().start().resume();
        await(() -> Global.wuyephone != null);
        return tab;
    }

    /** Ends a pull down (or up) as the view's touch handling does: refreshing, then its listener. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void pull(PullToRefreshBase view, boolean up) {
        // Puts the view into its refreshing state before the listener runs, as a real pull would.
        view.setRefreshing(false);
        try {
            Field field = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
            field.setAccessible(true);
            // The screen must have registered an OnRefreshListener2; otherwise the field is null
            // and the call below throws.
            PullToRefreshBase.OnRefreshListener2 listener = (PullToRefreshBase.OnRefreshListener2) field.get(view);
            if (up) {
                listener.onPullUpToRefresh(view);
            } else {
                listener.onPullDownToRefresh(view);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The activity the last tap started, created and shown. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> next() {
        // Consumes the application's next started intent; it is null if the tap started nothing.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        try {
            return (ActivityController<T>) Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The texts of a list's rows (headers left out), one row a line. */
    public static String rows(AdapterView<?> list) {
        // The wrapped adapter is used, so header and footer views are not counted as rows.
        Adapter adapter = list.getAdapter() instanceof HeaderViewListAdapter
                ? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter();
        StringBuilder all = new StringBuilder();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // A null convertView builds every row afresh, so rows off screen are included too,
            // unlike texts().
            all.append(shown(adapter.getView(i, null, list))).append('\n');
        }
        return all.toString();
    }

    static String shown(View view) {
        // Only hidden views are skipped; unlike texts(), rows that were never laid out still
        // count.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "|";
        }
        StringBuilder all = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(shown(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }
}
