/*
 * Tests the address list screen against the test backend. Each test signs in, opens the list with
 * a "type" extra and waits until the adapter holds rows. Additions and edits go through
 * ModifyActivity, which the test fills and saves by hand; the test then feeds ModifyActivity's
 * result code back to the list, and the list's reaction is what gets checked. Paging reuses the
 * pull helper from BalanceActivityTest, and "order" mode checks that a tap returns the chosen
 * address as the activity result.
 */
package com.lordatix.communityclient.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordatix.communityclient.AppTest;
import com.lordatix.communityclient.R;
import com.lordatix.communityclient.adapter.AddressAdapter;
import com.lordatix.communityclient.model.Data;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import server.Mine;

import static com.lordatix.communityclient.activity.BalanceActivityTest.pull;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AddressActivityTest extends AppTest {
    /**
     * Set by open; every helper below reads it, so open must run first in each test.
     */
    private AddressActivity activity;
    /**
     * The inner ListView of the pull-to-refresh view; item clicks and child lookups go to it, not
     * to the wrapper.
     */
    private ListView list;

    private void open(String type) {
        login();
        // The "type" extra picks the mode: these tests use "mine" to manage addresses and "order"
        // to pick one.
        activity = Robolectric.buildActivity(AddressActivity.class, new Intent().putExtra("type", type)).setup().get();
        list = ((PullToRefreshListView) activity.findViewById(R.id.mlistView)).getRefreshableView();
        // Loading is asynchronous, so without this wait the first assertions would see an empty
        // adapter.
        await(() -> adapter().getCount() > 0);
    }

    private AddressAdapter adapter() {
        // The pull-to-refresh list wraps its adapter in a HeaderViewListAdapter, so list positions
        // are one higher than adapter indices: list position 2 is adapter row 1.
        return (AddressAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private String row(int i) {
        Data a = (Data) adapter().getItem(i);
        // addr and house are joined with no space, e.g. "文一路8号" + "2幢303" gives "文一路8号2幢303".
        return a.contact + " " + a.mobile + " " + a.addr + a.house;
    }

    /** Fills ModifyActivity (started for a result) with the texts, saves, and hands its result back to the list. */
    private void modify(String... fields) {
        // getNext consumes the recorded start, so each call pairs with the next
        // startActivityForResult the list made.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        ModifyActivity modify = Robolectric.buildActivity(ModifyActivity.class, started.intent).setup().get();
        // Texts fill these ids in order; fewer texts, as in modify("张三丰"), change only the leading
        // fields and keep what ModifyActivity loaded in the rest.
        int[] ids = {R.id.modify_contact_et, R.id.modify_mobile_et, R.id.modify_addr_et, R.id.modify_house_et};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) modify.findViewById(ids[i])).setText(fields[i]);
        }
        modify.findViewById(R.id.modify_save_btn).performClick();
        // Saving waits on the server, so the result code is read only after the screen finishes.
        await(() -> modify.isFinishing());
        // The two activities are built separately, so the result is handed to the list explicitly,
        // with ModifyActivity's own result code.
        shadowOf(activity).receiveResult(started.intent, shadowOf(modify).getResultCode(), null);
    }

    @Test
    public void addsAndEditsThroughModifyActivityAndTheListShowsTheChange() {
        open("mine");
        assertEquals("张三 13800138000 文三路100号1幢101室", row(0));
        assertEquals(2, adapter().getCount());
        list.performItemClick(list.getChildAt(1), 1, 0);
        // In "mine" mode a row tap leaves the screen open, unlike order mode.
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.title_right_btn).performClick();
        // peek leaves the start recorded, so the later modify call can still consume it.
        ShadowActivity.IntentForResult started = shadowOf(activity).peekNextStartedActivityForResult();
        assertEquals(ModifyActivity.class.getName(), started.intent.getComponent().getClassName());
        // This first ModifyActivity only checks validation: with no phone it toasts and stays
        // open.
        ModifyActivity empty = Robolectric.buildActivity(ModifyActivity.class, started.intent).setup().get();
        ((EditText) empty.findViewById(R.id.modify_contact_et)).setText("王五");
        empty.findViewById(R.id.modify_save_btn).performClick();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        assertFalse(empty.isFinishing());

        modify("王五", "13600136000", "文一路8号", "2幢303");
        // Three rows means the new address was appended after the two seeded ones.
        await(() -> adapter().getCount() == 3);
        assertEquals("王五 13600136000 文一路8号2幢303", row(2));

        // Child 2 is adapter row 1 because of the header offset.
        list.getChildAt(2).findViewById(R.id.address_edit).performClick();
        modify("李四", "13900139000", "学院路28号", "5单元101");
        await(() -> row(1).endsWith("5单元101"));
        // An edit replaces its row in place, so the count stays at three.
        assertEquals(3, adapter().getCount());
    }

    @Test
    public void anEditAfterPagingReloadsTheFirstPageInsteadOfAppendingTheCurrentOneAgain() throws Exception {
        // Ids 3 to 12 add ten rows to the two seeded ones, twelve in all; the mobile for i = 12 is
        // "138000000" + 22, which gives "13800000022".
        for (int i = 3; i <= 12; i++) {
            Mine.table("addrs").add(JsonParser.parseString("{addr_id:'" + i + "',contact:'住户" + i + "',mobile:'138000000" + (10 + i)
                    + "',addr:'文一路" + i + "号',house:'" + i + "室'}"));
        }
        open("mine");
        // The first page holds ten rows.
        assertEquals(10, adapter().getCount());
        pull((PullToRefreshListView) activity.findViewById(R.id.mlistView), true);
        // Pulling up appends the remaining two, 10 + 2 = 12.
        await(() -> adapter().getCount() == 12);
        assertEquals("住户12 13800000022 文一路12号12室", row(11));

        // Child 1 is adapter row 0.
        list.getChildAt(1).findViewById(R.id.address_edit).performClick();
        modify("张三丰");
        await(() -> row(0).startsWith("张三丰"));
        // After the edit the list holds only the first page again, ten rows, not the second page
        // re-appended.
        assertEquals(10, adapter().getCount());
    }

    @Test
    public void inOrderModeATapMarksTheRowAndReturnsItsAddress() {
        open("order");
        list.performItemClick(list.getChildAt(2), 2, 0);
        // current_pos is the adapter index, one less than the tapped list position 2.
        assertEquals(1, adapter().current_pos);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Data address = (Data) shadowOf(activity).getResultIntent().getSerializableExtra("address");
        assertEquals("2 李四", address.addr_id + " " + address.contact);
        assertTrue(activity.isFinishing());
    }
}
