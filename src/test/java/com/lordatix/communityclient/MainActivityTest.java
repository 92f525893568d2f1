package com.lordatix.communityclient;

import android.content.Intent;

import com.lordatix.communityclient.activity.LoginActivity;
import com.lordatix.communityclient.utils.Global;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTest {

    @Test
    public void startsFromTheLauncherAndTheTabsSwitch() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Global.clientPhone = null;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        await(() -> Global.clientPhone != null);
        assertEquals("400-800-1234", Global.clientPhone);

        activity.findViewById(R.id.merchant_page).performClick();
        assertEquals(1, activity.viewPager.getCurrentItem());
        assertTrue(texts(activity.getWindow().getDecorView()).contains("智能排序"));

        activity.findViewById(R.id.order_page).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
