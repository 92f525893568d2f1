/*
 * Tests the queue-ticket flow: taking a ticket through the form, the ticket detail screen,
 * cancelling and deleting it, and failure cases. `submit` and `choose` are public helpers that
 * drive the form and its count dialog, and `detail` builds the ticket screen from an intent and
 * waits for its data. The tests use helpers from `ShopDetailsActivityTest` and
 * `MerchantFragmentTest` to open shop pages, follow taps and wait, and check the server's stored
 * rows through `Shops.where`.
 */
package com.lordatix.communityclient.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.lordatix.communityclient.AppTest;
import com.lordatix.communityclient.R;
import com.lordatix.communityclient.utils.Global;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.Backend;
import server.Shops;

import static com.lordatix.communityclient.activity.ShopDetailsActivityTest.open;
import static com.lordatix.communityclient.activity.ShopDetailsActivityTest.started;
import static com.lordatix.communityclient.activity.ShopDetailsActivityTest.text;
import static com.lordatix.communityclient.fragment.MerchantFragmentTest.pullAndSettle;
import static com.lordatix.communityclient.fragment.MerchantFragmentTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PaiHaoActivityTest extends AppTest {

    /** Taps the form's submit button and gives the toast it shows. */
    public static String submit(View form, int button) {
        // Clearing old toasts first means a tap that shows no toast returns null instead of the
        // text of an earlier check.
        ShadowToast.reset();
        form.findViewById(button).performClick();
        settle();
        return ShadowToast.getTextOfLatestToast();
    }

    /** Picks the i-th row of the list in the dialog just shown. */
    public static void choose(int listId, int i) {
        // Uses whichever dialog was shown last, so this must follow directly on the tap that
        // opened the count dialog.
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(listId);
        list.performItemClick(null, i, i);
    }

    private static PaiHaoDetailActivity detail(Intent intent) {
        PaiHaoDetailActivity detail = Robolectric.buildActivity(PaiHaoDetailActivity.class, intent).setup().get();
        settle();
        return detail;
    }

    @Test
    public void aTicketIsTakenOnceTheFormIsCompleteAndAnOpenTicketOpensDirectly() {
        // Before login the queue entry on shop 1 sends the user to the login screen instead of the
        // form.
        assertEquals(LoginActivity.class.getName(), started(open("1"), R.id.paihao_ll).getComponent().getClassName());
        login();
        PaiHaoActivity form = Robolectric.buildActivity(PaiHaoActivity.class, started(open("1"), R.id.paihao_ll)).setup().get();
        View screen = form.getWindow().getDecorView();
        // The form validates in a fixed order, count, then phone, then name, and each submit below
        // fills only the next missing field.
        assertEquals("请选择就餐人数！", submit(screen, R.id.paidui_btn));
        form.findViewById(R.id.paidui_number).performClick();
        // Picking row 2 gives a party of 3, as the label shows, so rows count people from one.
        choose(R.id.choose_num_lv, 2);
        assertEquals("人数：3", text(form, R.id.paidui_number));
        assertEquals("请填写您的联系方式！", submit(screen, R.id.paidui_btn));
        ((EditText) form.findViewById(R.id.mobile_et)).setText("13900139000");
        assertEquals("请填写您的姓名！", submit(screen, R.id.paidui_btn));
        ((EditText) form.findViewById(R.id.contact_et)).setText("李");
        form.findViewById(R.id.choose_woman_ll).performClick();
        // With every field set, submit creates ticket 3; choosing the woman option stores sex "2"
        // on that row.
        submit(screen, R.id.paidui_btn);
        assertEquals("2", Shops.where("paidui", "paidui_id", "3").get(0).get("sex").getAsString());

        PaiHaoDetailActivity ticket = detail(shadowOf(form).getNextStartedActivity());
        // All seven texts are joined into one assertion so a single failure message shows the
        // whole ticket; a party of 3 lands on the 中桌(3-4人) table type.
        assertEquals("排队中|老杭帮菜馆|中桌(3-4人)|B2|0桌|0分钟|取消排队", text(ticket, R.id.status_tv) + "|" + text(ticket, R.id.shop_name_tv) + "|"
                + text(ticket, R.id.zhuohao_tv) + "|" + text(ticket, R.id.zhuohao_tip_tv) + "|" + text(ticket, R.id.zhuohao_num_tv) + "|"
                + text(ticket, R.id.wait_time_tv) + "|" + text(ticket, R.id.cancle_btn));
        // `Tag` is cleared first, so the later "Book" value can only have been written by the back
        // tap.
        Global.Tag = "";
        assertEquals(BookActivity.class.getName(), started(ticket, R.id.title_back).getComponent().getClassName());
        assertEquals("Book", Global.Tag);

        // Shop 3 already has open ticket 1, so its queue entry goes straight to that ticket's
        // details instead of the form.
        Intent open = started(open("3"), R.id.paihao_ll);
        assertEquals(PaiHaoDetailActivity.class.getName() + "|1", open.getComponent().getClassName() + "|" + open.getStringExtra("paidui_id"));
    }

    @Test
    public void aTicketIsCancelledWithAReasonThenDeleted() {
        login();
        PaiHaoDetailActivity ticket = detail(new Intent().putExtra("paidui_id", "1"));
        ticket.findViewById(R.id.cancle_btn).performClick();
        // The reason is picked in the cancel dialog first, then confirmed; the second reason
        // option is stored as 信息填写错误.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_reason2).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_positive_btn).performClick();
        settle();
        // Once cancelled, the same button turns into delete.
        assertEquals("删除订单", text(ticket, R.id.cancle_btn));
        assertEquals("信息填写错误", Shops.where("paidui", "paidui_id", "1").get(0).get("reason").getAsString());

        // The second tap on that button opens a confirm dialog; confirming removes the server row
        // and closes the screen.
        ticket.findViewById(R.id.cancle_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_positive_btn).performClick();
        settle();
        assertTrue(ticket.isFinishing());
        assertTrue(Shops.where("paidui", "paidui_id", "1").isEmpty());
    }

    @Test
    public void anUnknownTicketShowsTheMessageAndEndsTheRefresh() {
        login();
        PaiHaoDetailActivity ticket = detail(new Intent().putExtra("paidui_id", "99"));
        // An id that is not on the server gives the server's message as a toast and shows the
        // empty layout.
        assertEquals("记录不存在", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, ticket.findViewById(R.id.empty_ll).getVisibility());
        // The title button is tapped with no ticket loaded, before the pulls.
        ticket.findViewById(R.id.title_right_search).performClick();
        PullToRefreshBase<?> scroll = (PullToRefreshBase<?>) ticket.findViewById(R.id.scrollview);
        pullAndSettle(scroll, false);
        assertFalse(scroll.isRefreshing());
        // With the server stopped, the second pull's request fails, and the refresh must still
        // end.
        Backend.stop();
        pullAndSettle(scroll, false);
        assertFalse(scroll.isRefreshing());
    }

    @Test
    public void aTicketNotLoadedLeavesTheShopMapAndPhoneAlone() {
        login();
        // Stopping the server before the screen loads leaves it with no ticket data.
        Backend.stop();
        PaiHaoDetailActivity ticket = detail(new Intent().putExtra("paidui_id", "1"));
        // Name, location and title button each depend on loaded shop data; with none, no tap may
        // start a screen.
        for (int id : new int[]{R.id.shop_name_tv, R.id.shop_position_ll, R.id.title_right_search}) {
            ticket.findViewById(id).performClick();
        }
        assertNull(shadowOf(ticket).getNextStartedActivity());
    }
}
