/*
 * Checks table booking from shop 1's detail page. The form refuses to submit until time, party
 * size and contact data are complete. A completed booking opens its detail screen. Once a booking
 * is open, the shop page's booking entry passes that booking's id instead. The helpers come from
 * PaiHaoActivityTest, ShopDetailsActivityTest and MerchantFragmentTest.
 */
package com.lordatix.communityclient.activity;

import android.view.View;
import android.widget.EditText;

import com.lordatix.communityclient.AppTest;
import com.lordatix.communityclient.R;
import com.lordatix.communityclient.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;

import static com.lordatix.communityclient.activity.PaiHaoActivityTest.choose;
import static com.lordatix.communityclient.activity.PaiHaoActivityTest.submit;
import static com.lordatix.communityclient.activity.ShopDetailsActivityTest.open;
import static com.lordatix.communityclient.activity.ShopDetailsActivityTest.started;
import static com.lordatix.communityclient.activity.ShopDetailsActivityTest.text;
import static com.lordatix.communityclient.fragment.MerchantFragmentTest.settle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class DingZuoActivityTest extends AppTest {

    @Test
    public void aTableIsBookedOnceTheFormIsCompleteAndAnOpenBookingOpensDirectly() {
        login();
        // started() gives the intent the shop page starts from its booking entry, so the form gets
        // the same extras it would in the app.
        DingZuoActivity form = Robolectric.buildActivity(DingZuoActivity.class, started(open("1"), R.id.dingzuo_ll)).setup().get();
        View screen = form.getWindow().getDecorView();
        // submit returns the toast text, and the first refusal asks for the arrival time.
        assertEquals("请选择到店时间！", submit(screen, R.id.dingzuo_btn));
        form.findViewById(R.id.dingzuo_time).performClick();
        // Time row 4 is the 18:00-20:00 slot and party-size row 3 gives the 4 people checked on
        // the detail screen.
        choose(R.id.repair_time_lv, 4);
        form.findViewById(R.id.dingzuo_number).performClick();
        choose(R.id.choose_num_lv, 3);
        ((EditText) form.findViewById(R.id.contact_et)).setText("李");
        // A name alone is not enough; the form still asks for a contact number.
        assertEquals("请填写您的联系方式！", submit(screen, R.id.dingzuo_btn));
        ((EditText) form.findViewById(R.id.mobile_et)).setText("13900139000");
        submit(screen, R.id.dingzuo_btn);

        DingZuoDetailActivity booking = Robolectric.buildActivity(DingZuoDetailActivity.class,
                shadowOf(form).getNextStartedActivity()).setup().get();
        settle();
        // Today is computed in seconds, the unit convertDate is given here, so the date matches
        // the booking's display.
        String today = Utils.convertDate(System.currentTimeMillis() / 1000, "yyyy-MM-dd");
        assertEquals("已预订|老杭帮菜馆|到店时间：" + today + " 18:00-20:00|就餐人数：4人", text(booking, R.id.status_tv) + "|"
                + text(booking, R.id.shop_name_tv) + "|" + text(booking, R.id.time_tv) + "|" + text(booking, R.id.number_tv));
        assertEquals(View.VISIBLE, booking.findViewById(R.id.cancle_btn).getVisibility());

        // A second visit to the shop page now passes dingzuo_id 3, the created booking, so its
        // entry opens the booking directly.
        assertEquals("3", started(open("1"), R.id.dingzuo_ll).getStringExtra("dingzuo_id"));
    }
}
