/*
 * Seeds paid and unpaid group-buy orders over HTTP, then checks the member's unused-ticket list,
 * its paging after a refused request, and the order and code screens reached from it. post() talks
 * to the local backend directly with the test token. mine() walks from the launcher screen to the
 * ticket entry. The test builds each next screen from the Intent the previous one started. Signing
 * in matters in order: the entry first leads to login, and clearing Global.token makes the next
 * page request fail until login() runs again.
 */
package com.lordatix.communityclient.activity;

import android.content.Intent;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordatix.communityclient.AppTest;
import com.lordatix.communityclient.MainActivity;
import com.lordatix.communityclient.R;
import com.lordatix.communityclient.XiaoquTest;
import com.lordatix.communityclient.model.Api;
import com.lordatix.communityclient.utils.Global;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import static com.lordatix.communityclient.activity.GroupDetailsActivityTest.next;
import static com.lordatix.communityclient.activity.GroupDetailsActivityTest.text;
import static com.lordatix.communityclient.activity.GrouponActivityTest.rows;
import static com.lordatix.communityclient.fragment.MerchantFragmentTest.settle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class WaitUseActivityTest extends AppTest {

    /** Posts to the backend stand-in as the signed-in member, as the app does; answers "data". */
    static JsonObject post(String path, String json) throws Exception {
        // setDoOutput(true) makes HttpURLConnection send a POST; the body is one form field, data,
        // holding the URL-encoded JSON, and the KT-TOKEN cookie carries TOKEN.
        HttpURLConnection http = (HttpURLConnection) new URL(Api.URL + path).openConnection();
        http.setDoOutput(true);
        http.setRequestProperty("Cookie", "KT-TOKEN=" + TOKEN);
        http.getOutputStream().write(("data=" + URLEncoder.encode(json, "UTF-8")).getBytes(StandardCharsets.UTF_8));
        // Reading the input stream sends the request; an error status throws an IOException there
        // instead of giving a body.
        return JsonParser.parseReader(new InputStreamReader(http.getInputStream(), StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject("data");
    }

    static MainActivity mine() {
        // The package manager's launch intent opens MainActivity as the launcher would; the Mine
        // tab and then the wait-use entry are tapped, and the caller reads what was started.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        main.findViewById(R.id.mine_page).performClick();
        main.findViewById(R.id.tv_wait_use).performClick();
        return main;
    }

    @Test
    public void myTicketsArePaidGroupOrdersWithUnusedCodesPagedByTen() throws Exception {
        // Signed out, the entry leads to LoginActivity.
        assertEquals(".activity.LoginActivity", next(mine()));
        login();
        String newest = null;
        // Eleven one-item orders for group deal 10 are created. Each of the first ten is paid by
        // creating a payment to get a trade_no and then paying it, so newest ends as the tenth
        // order's id.
        for (int i = 0; i < 11; i++) {
            String orderId = post("client/tuan/order/create", "{\"tuan_id\":\"10\",\"nums\":1}").get("order_id").getAsString();
            if (i < 10) { // the 11th stays unpaid: no ticket
                newest = orderId;
                post("client/payment/money", "{\"trade_no\":\"" + post("client/payment/order", "{\"order_id\":\"" + orderId + "\"}").get("trade_no").getAsString() + "\"}");
            }
        }
        MainActivity main = mine();
        WaitUseActivity tickets = Robolectric.buildActivity(WaitUseActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        PullToRefreshListView pull = (PullToRefreshListView) tickets.findViewById(R.id.list_view);
        ListView list = pull.getRefreshableView();
        // new char[10] is ten NUL characters, and replacing each one gives "10元代金券 9.00," ten
        // times over, which is the expected first page.
        String tenCoupons = new String(new char[10]).replace("\0", "10元代金券 9.00,");
        assertEquals(tenCoupons, rows(list));
        Global.token = ""; // a refused pull-up: the next one asks for page 2 again
        XiaoquTest.pull(pull, true);
        settle();
        login();
        // After signing back in, the listener read from mOnRefreshListener2 is called directly.
        // The page it loads is page 2 again, whose two older tickets are appended after the ten.
        ReflectionHelpers.<PullToRefreshBase.OnRefreshListener2<ListView>>getField(pull, "mOnRefreshListener2").onPullUpToRefresh(pull);
        await(() -> rows(list).length() > tenCoupons.length());
        assertEquals(tenCoupons + "双人套餐 294.00,老杭帮菜馆：双人套餐 88.00,", rows(list));

        list.performItemClick(null, 1, 1);
        assertEquals(newest, shadowOf(tickets).getNextStartedActivity().getStringExtra("order_id")); // the newest, under the header row
        // Position 11 is the first row of page 2, the 294.00 double set order, opened in
        // GroupOrderDetailsActivity.
        list.performItemClick(null, 11, 11);
        GroupOrderDetailsActivity order = Robolectric.buildActivity(GroupOrderDetailsActivity.class, shadowOf(tickets).getNextStartedActivity()).setup().get();
        await(() -> text(order, R.id.group_title_tv).length() > 0);
        // The expected line is the order screen's texts, each followed by |, with the title
        // removed: three codes, each with its own state.
        assertEquals("双人套餐|待使用|合计：¥294.00|券码01:|738190451206   x1|已使用|券码02:|738190451207   x1|未使用|券码03:|738190451208   x1|已退款|",
                texts(order.getWindow().getDecorView()).replace("订单详情|", ""));
        ((ListView) order.findViewById(R.id.group_code_lv)).performItemClick(null, 1, 1);
        // Row 1 of the code list is the second code, and the picture screen shows its number.
        PictureDisplayActivity code = Robolectric.buildActivity(PictureDisplayActivity.class, shadowOf(order).getNextStartedActivity()).setup().get();
        assertEquals("738190451207", text(code, R.id.display_number));
    }
}
