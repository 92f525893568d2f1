/*
 * Exercises two screens opened from the community home grid. The first is the convenience service
 * list: its rows open a detail screen that offers a call and counts each opening. The second is
 * the notice list. open() builds a service row straight from the wrapped adapter, clicks it, and
 * waits for the detail title to load. XiaoquTest supplies home, next, rows and pull.
 */
package com.lordatix.communityclient.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordatix.communityclient.R;
import com.lordatix.communityclient.XiaoquTest;
import com.lordatix.communityclient.utils.Utils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ConvenienceServeActivityTest extends XiaoquTest {

    private static String text(ServerDetailActivity detail, int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    private static ServerDetailActivity open(ListView services, int row) {
        ((HeaderViewListAdapter) services.getAdapter()).getWrappedAdapter().getView(row, null, services).findViewById(R.id.server_ly).performClick();
        ServerDetailActivity detail = XiaoquTest.<ServerDetailActivity>next().get();
        TextView title = (TextView) detail.findViewById(R.id.detail_title);
        // The detail fills in after it is built, so callers get it only once the title has text.
        await(() -> title.getText().length() > 0);
        return detail;
    }

    @Test
    public void theServicesOfTheHomesCommunityOpenTheirDetailWhichCallsAndCountsTheUse() {
        ((GridView) home(0).getView().findViewById(R.id.gview)).performItemClick(null, 4, 4);
        PullToRefreshListView list = (PullToRefreshListView) XiaoquTest.<ConvenienceServeActivity>next().get().findViewById(R.id.list_view);
        ListView services = list.getRefreshableView();
        await(() -> rows(services).length() > 0);
        // Rows are joined by bars and ended by newlines; the usage counts are 3 for the laundry
        // and 12 for the locksmith.
        assertEquals("社区洗衣房|洗衣|地址:西溪花园3幢底商|使用次数:3次|\n张师傅开锁|开锁|地址:文三路102号|使用次数:12次|\n", rows(services));

        ServerDetailActivity locksmith = open(services, 1);
        assertEquals("张师傅开锁 地址：文三路102号 电话：13700001111 24小时上门开锁换锁", text(locksmith, R.id.detail_title) + " "
                + text(locksmith, R.id.detail_addr) + " " + text(locksmith, R.id.detail_phone) + " " + text(locksmith, R.id.detail_intro));
        locksmith.findViewById(R.id.detail_call).performClick();
        // The call only starts after the dialog's positive button. The main looper is idled so the
        // dial intent is posted, and it is read from the application, not the activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("tel:13700001111", dial.getData().toString());

        ServerDetailActivity laundry = open(services, 0);
        // A service without a phone shows a placeholder and hides the call button altogether.
        assertEquals("电话：无", text(laundry, R.id.detail_phone));
        assertEquals(View.GONE, laundry.findViewById(R.id.detail_call).getVisibility());
        // Opening the locksmith's detail raised its count from 12 to 13, which shows up only after
        // a refresh pull.
        pull(list, false);
        await(() -> rows(services).contains("使用次数:13次"));
    }

    @Test
    public void theNoticesOfTheHomesCommunityComeNewestFirst() {
        ((GridView) home(0).getView().findViewById(R.id.gview)).performItemClick(null, 0, 0);
        ListView notices = ((PullToRefreshListView) XiaoquTest.<XiaoQuNotifyActivity>next().get().findViewById(R.id.list_view)).getRefreshableView();
        await(() -> rows(notices).length() > 0);
        // The dates are formatted from the same seconds timestamps with the app's own utility, so
        // the check holds in any time zone.
        assertEquals("消防演练|" + Utils.convertDate(1795600000L, "yyyy-MM-dd") + "  周六上午小区广场|\n停水通知|"
                + Utils.convertDate(1795000000L, "yyyy-MM-dd") + "  周三9点至12点停水|\n", rows(notices));
    }
}
