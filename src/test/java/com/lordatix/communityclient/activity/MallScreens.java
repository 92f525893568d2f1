package com.lordatix.communityclient.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordatix.communityclient.AppTest;
import com.lordatix.communityclient.R;
import com.lordatix.communityclient.dialog.PayBalanceDialog;
import com.lordatix.communityclient.utils.Global;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The points mall's screens as a user reaches them, on a fresh selection (a tall screen shows every row). */
@Config(qualifiers = "h2000dp")
public abstract class MallScreens extends AppTest {

    /**
     * The selection lives in static Global fields that outlive activities, so each test starts
     * from zero.
     */
    @Before
    public void freshSelection() {
        Global.found_maps = new HashMap<>();
        Global.found_number = 0;
        Global.found_totalprice = 0;
        Global.found_jifen = 0;
        Global.Tag = "";
        Global.cate = new ArrayList<>();
    }

    /** The activity the given one started last, built and shown. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        // Robolectric only records started intents. The last one must target the expected class
        // before it is built.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static MallActivity mall() {
        MallActivity mall = Robolectric.buildActivity(MallActivity.class).setup().get();
        // Returns only after all five products are laid out, so callers can index cells directly.
        await(() -> goods(mall).getChildCount() == 5);
        return mall;
    }

    static GridView goods(Activity mall) {
        return (GridView) mall.findViewById(R.id.mall_goods_gv);
    }

    /** Taps "+" on the mall's product cells. */
    static void add(MallActivity mall, int... cells) {
        for (int cell : cells) {
            goods(mall).getChildAt(cell).findViewById(R.id.found_add_iv).performClick();
        }
    }

    /** Signed in, the products at those cells picked, the cart opened. */
    static FoundCommitOrderActivity cart(int... cells) {
        // The cart refuses an anonymous user, so the login comes first.
        login();
        return cart(mall(), cells);
    }

    /** The products at those cells of the shown mall picked, the cart opened. */
    static FoundCommitOrderActivity cart(MallActivity mall, int... cells) {
        add(mall, cells);
        mall.findViewById(R.id.found_shopcar_iv).performClick();
        return next(mall, FoundCommitOrderActivity.class);
    }

    /** Picks the member's second address for the order. */
    static void chooseAddress(FoundCommitOrderActivity commit) {
        commit.findViewById(R.id.commit_address_ll).performClick();
        AddressActivity address = next(commit, AddressActivity.class);
        ListView list = ((PullToRefreshListView) address.findViewById(R.id.mlistView)).getRefreshableView();
        // Waits for more than two rows before position 2 is clicked.
        await(() -> list.getAdapter().getCount() > 2);
        list.performItemClick(null, 2, 2);
        // The address screen's result is delivered back by hand, since nothing routes it between
        // the two built activities.
        shadowOf(commit).receiveResult(shadowOf(commit).getNextStartedActivityForResult().intent,
                shadowOf(address).getResultCode(), shadowOf(address).getResultIntent());
    }

    /** The pay screen of a new order of those cells, to the second address. */
    static FoundOrderPayActivity newOrder(int... cells) {
        return order(cart(cells));
    }

    /** The pay screen of the cart's order, to the second address. */
    static FoundOrderPayActivity order(FoundCommitOrderActivity commit) {
        chooseAddress(commit);
        commit.findViewById(R.id.commit_order_btn).performClick();
        // The commit screen finishes once the order is created, and only then has it started the
        // pay screen.
        await(commit::isFinishing);
        return next(commit, FoundOrderPayActivity.class);
    }

    /** Pays the order on the pay screen from the balance, confirmed. */
    static void payFromBalance(FoundOrderPayActivity pay) {
        pay.findViewById(R.id.money_pay_layout).performClick();
        pay.findViewById(R.id.confirm_pay_btn).performClick();
        // The confirm dialog appears after an asynchronous step, so the confirm button is pressed
        // only once it shows.
        await(() -> ShadowDialog.getLatestDialog() instanceof PayBalanceDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.pay_balance_confirm).performClick();
    }

    /** A finger drags the pull-to-refresh view down and lets go. */
    static void pullDown(View view) {
        // All events share one timestamp. 18 moves in steps of 50 drag from y = 100 to 1000, a 900
        // px pull.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int y = 150; y <= 1000; y += 50) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 1000, 0));
    }

    /** Order 500's dateline as the screens show it. */
    static final String DAY_500 = "-" + new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date(1767225600000L));

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String tip() {
        // Null when no alert dialog has been shown.
        return ShadowAlertDialog.getLatestAlertDialog() == null ? null
                : shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Picks a reason in the shown CancelOrderDialog and confirms. */
    static void cancelWith(int reason) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(reason).performClick();
        dialog.findViewById(R.id.cancel_positive_btn).performClick();
    }

    /** The backend stand-in's data (seeded tables, member), to set up or read what the seed doesn't show. */
    public static JsonObject store() throws Exception {
        // Reads the live static store by reflection. Changes to the returned object show up in
        // later responses.
        Field store = Class.forName("server.Routes").getDeclaredField("store");
        store.setAccessible(true);
        Field root = store.getType().getDeclaredField("root");
        root.setAccessible(true);
        return (JsonObject) root.get(store.get(null));
    }

    static JsonObject mallOrder(String id) throws Exception {
        for (JsonElement order : store().getAsJsonArray("mall_orders")) {
            if (order.getAsJsonObject().get("order_id").getAsString().equals(id)) {
                return order.getAsJsonObject();
            }
        }
        // Null when no mall order has that id.
        return null;
    }
}
