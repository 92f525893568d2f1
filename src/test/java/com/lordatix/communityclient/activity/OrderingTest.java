/*
 * Shared setup and helpers for the ordering tests that drive the take-away and market screens
 * under Robolectric. Before each test it resets the cart state held in static `Global` fields,
 * because those statics outlive any one test. The helpers follow a screen chain: `shop1` opens a
 * shop, `section` and `add` fill the cart, `confirm` taps the settle button and builds the order
 * screen, and `pickAddress` round-trips through the address screen. Most steps end in `settle`,
 * which waits for the loading dialog to close before the next assertion reads the screen.
 */
package com.lordatix.communityclient.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.lordatix.communityclient.AppTest;
import com.lordatix.communityclient.R;
import com.lordatix.communityclient.utils.Global;
import com.lordatix.communityclient.widget.ProgressHUD;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

import server.Waimai;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Take-away / market ordering: an empty cart near the seeded shops, and the steps the screens share. */
public abstract class OrderingTest extends AppTest {

    @Before
    public void emptyCart() {
        // Each list and map gets a fresh instance so rows added by an earlier test cannot leak
        // into this one; the counters and prices go back to zero, and `min_amount` is a string, so
        // it is reset to "0" rather than 0.
        Global.waimaiList = new ArrayList<>();
        Global.menuList = new ArrayList<>();
        Global.maps = new HashMap<>();
        Global.number = 0;
        Global.totalprice = 0;
        Global.package_price = 0;
        Global.min_amount = "0";
        Global.Tag = "";
        Global.note = "";
        Global.isBack = false;
        Global.isHongBao = false;
        // The location is set before any screen is built, because the shops screens read it to
        // find nearby shops.
        Global.point = new LatLonPoint(30.27, 120.15);
    }

    /** Builds the screen that the last tap of `from` started, after checking which it is. */
    static <T extends Activity> ActivityController<T> next(Activity from, Class<T> cls) {
        // The shadow's next started intent is taken off its queue, so a second call sees the start
        // after this one; if the tap started nothing this is null and the next line fails with a
        // NullPointerException.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Comparing class names makes a wrong screen fail here, with both names in the message,
        // rather than later on a missing view.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup();
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) throws Exception {
        // The loop has no exit test: it walks from the runtime class up the superclass chain, so a
        // field declared in a subclass hides one of the same name declared higher up.
        for (Class<?> c = owner.getClass(); ; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                // The cast is unchecked, so a wrong expected type only fails with a
                // ClassCastException where the caller assigns the result.
                return (T) f.get(owner);
            } catch (NoSuchFieldException e) {
                // The miss is rethrown only once `Object` has been searched, so an unknown name
                // ends the search instead of looping.
                if (c == Object.class) {
                    throw e;
                }
            }
        }
    }

    /** Waits until the loading dialog is gone. */
    static void settle() {
        await(() -> {
            try {
                // The HUD keeps its dialog in a static field, so the read uses `null` as the
                // owner; a null value is taken to mean no dialog is showing.
                Field f = ProgressHUD.class.getDeclaredField("dialog");
                f.setAccessible(true);
                return f.get(null) == null;
            } catch (ReflectiveOperationException e) {
                // A renamed or missing field becomes a test failure instead of a condition that is
                // never met.
                throw new AssertionError(e);
            }
        });
    }

    static View row(ListView list, int position) {
        // Passing no convert view builds a fresh row from the adapter's current data on each call,
        // with its click listeners bound to it.
        return list.getAdapter().getView(position, null, list);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static JsonObject lastOrder() {
        // Delegates to the test server, so order tests can check the request body that the confirm
        // screen last sent.
        return Waimai.lastOrder();
    }

    /** The take-away shop 1 (open) with its menu shown. */
    static ActivityController<WaimaiDetailsActivity> shop1() {
        // Both status extras are "1" here; `ShopDetailsActivityTest` shows a "0" `yy_status` being
        // passed when take-away is closed.
        Intent intent = new Intent().putExtra("shop_id", "1").putExtra("title", "老杭帮菜馆")
                .putExtra("yy_status", "1").putExtra("yysj_status", "1");
        ActivityController<WaimaiDetailsActivity> shop = Robolectric.buildActivity(WaimaiDetailsActivity.class, intent).setup();
        // Waits for the menu request, so the first `add` finds rows in the goods list.
        settle();
        return shop;
    }

    /** Taps + n times on the menu row at position of the shown section. */
    static void add(Activity shop, int position, int n) {
        ListView goods = (ListView) shop.findViewById(R.id.waimai_goods_lv);
        // Each tap fetches the row again, so it acts on a view built from the cart state left by
        // the previous tap.
        for (int i = 0; i < n; i++) {
            row(goods, position).findViewById(R.id.goods_add_iv).performClick();
        }
    }

    /**
     * The tapped view is null, and the position doubles as the item id.
     */
    static void section(Activity shop, int position) {
        ((ListView) shop.findViewById(R.id.waimai_type_lv)).performItemClick(null, position, position);
    }

    /** From the cart's settle button to the order screen with its pre-info shown. */
    static ActivityController<ConfirmOrderActivity> confirm(Activity shop, int settleId) {
        // Starts the order screen from the cart's settle button; the button's id is passed in
        // because the take-away and market screens use different ones.
        shop.findViewById(settleId).performClick();
        ActivityController<ConfirmOrderActivity> confirm = next(shop, ConfirmOrderActivity.class);
        // Waits for the order screen's pre-info request to finish, so callers can read prices at
        // once.
        settle();
        return confirm;
    }

    /** Picks the address row at position through AddressActivity in "order" mode. */
    static void pickAddress(ConfirmOrderActivity confirm, int position) {
        confirm.findViewById(R.id.confirm_order_address).performClick();
        Intent request = shadowOf(confirm).getNextStartedActivity();
        // The "order" type is checked first, so a start in any other mode fails before the address
        // screen is built.
        assertEquals("order", request.getStringExtra("type"));
        // The address screen is built from the very intent the order screen sent, so it sees the
        // same extras.
        AddressActivity address = Robolectric.buildActivity(AddressActivity.class, request).setup().get();
        settle();
        ((com.handmark.pulltorefresh.library.PullToRefreshListView) address.findViewById(R.id.mlistView)).getRefreshableView()
                .performItemClick(null, position, position);
        // Hands the address screen's result back to the order screen as the answer to its request,
        // standing in for the system's result delivery, then waits for the reload this triggers.
        shadowOf(confirm).receiveResult(request, shadowOf(address).getResultCode(), shadowOf(address).getResultIntent());
        settle();
    }
}
