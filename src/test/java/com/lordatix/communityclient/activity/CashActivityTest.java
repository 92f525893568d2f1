/*
 * Tests a shop's coupon list: CashActivity opens with the shop's title, id and coordinates as
 * extras, lists that shop's coupons, and a tap opens the coupon's detail screen.
 */
package com.lordatix.communityclient.activity;

import android.content.Intent;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordatix.communityclient.AppTest;
import com.lordatix.communityclient.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

import static com.lordatix.communityclient.activity.ShopDetailsActivityTest.text;
import static com.lordatix.communityclient.fragment.MerchantFragmentTest.settle;
import static com.lordatix.communityclient.fragment.MerchantFragmentTest.shops;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class CashActivityTest extends AppTest {

    @Test
    public void theShopsCouponsListAndATapOpensThatCouponsDetail() {
        CashActivity cash = Robolectric.buildActivity(CashActivity.class, new Intent().putExtra("title", "老杭帮菜馆")
                .putExtra("shop_id", "1").putExtra("lat", "30.271").putExtra("lng", "120.151")).setup().get();
        settle();
        // The title is the title extra followed by a fixed suffix.
        assertEquals("老杭帮菜馆-现金券", text(cash, R.id.title_name));
        PullToRefreshListView list = (PullToRefreshListView) cash.findViewById(R.id.group_cash_listview);
        // The rows' names, read from the pull-to-refresh list, in list order.
        assertEquals(Arrays.asList("50元代金券", "100元代金券"), shops(list));

        list.getRefreshableView().performItemClick(null, 2, 2);
        // The tapped coupon's tuan_id extra carries into the detail screen, which titles itself by
        // the coupon type.
        Intent coupon = shadowOf(cash).getNextStartedActivity();
        assertEquals("7", coupon.getStringExtra("tuan_id"));
        GroupDetailsActivity detail = Robolectric.buildActivity(GroupDetailsActivity.class, coupon).setup().get();
        assertEquals("团购详情-现金券", text(detail, R.id.title_name));
    }
}
