package com.lordatix.communityclient.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lordatix.communityclient.AppTest;
import com.lordatix.communityclient.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

public class BillDatailsActivityTest extends AppTest {

    private BillDatailsActivity open(int billid) {
        login();
        return Robolectric.buildActivity(BillDatailsActivity.class, new Intent().putExtra("billid", billid)).setup().get();
    }

    @Test
    public void anUnpaidBillShowsTheTotalTheServerComputed() {
        BillDatailsActivity activity = open(1);
        final TextView rate = (TextView) activity.findViewById(R.id.rate);
        await(() -> rate.getText().length() > 0);
        assertEquals("434.00", rate.getText().toString());
        assertEquals("120.50元", ((TextView) activity.findViewById(R.id.wuye_rate)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.commit_bill).getVisibility());
    }

    @Test
    public void anUnknownBillIsRefusedWithTheServersMessage() {
        open(99);
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("记录不存在", ShadowToast.getTextOfLatestToast());
    }
}
