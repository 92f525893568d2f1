/*
 * Checks the main screen's tab bar, back handling and city lookup against the local backend. It
 * checks which taps switch the pager and which open login or the home chooser, how a new intent
 * picks a tab, and how location fixes set the city. Each test launches the activity and reads the
 * pager item and static Global state after each step.
 */
package com.lordatix.communityclient;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.lordatix.communityclient.activity.ChooseXiaoquActivity;
import com.lordatix.communityclient.activity.LoginActivity;
import com.lordatix.communityclient.utils.Global;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static com.lordatix.communityclient.Device.fix;
import static com.lordatix.communityclient.Device.home;
import static com.lordatix.communityclient.Device.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTest {

    @Test
    public void startsFromTheLauncherAndTheTabsSwitch() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Cleared first, so the wait ends only when the launch's request has filled it.
        Global.clientPhone = null;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        await(() -> Global.clientPhone != null);
        assertEquals("400-800-1234", Global.clientPhone);

        activity.findViewById(R.id.merchant_page).performClick();
        assertEquals(1, activity.viewPager.getCurrentItem());
        // The sort label shows that the merchant page is now on screen.
        assertTrue(texts(activity.getWindow().getDecorView()).contains("智能排序"));

        activity.findViewById(R.id.order_page).performClick();
        // Signed out, the order tab opens login instead of switching.
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private static int tab(MainActivity activity) {
        return ((ViewPager) activity.findViewById(R.id.viewPager)).getCurrentItem();
    }

    @Test
    public void communityAndOrdersNeedALoginAndCommunityOpensTheHomeChooserWhenInUse() {
        // With isUse false the community tab switches pages rather than opening the chooser.
        Global.isUse = false;
        MainActivity activity = launch().get();
        activity.findViewById(R.id.run_page).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, tab(activity));
        login();
        activity.findViewById(R.id.run_page).performClick();
        assertEquals(2, tab(activity));
        activity.findViewById(R.id.order_page).performClick();
        assertEquals(3, tab(activity));
        // Set only around the tap and reset at once, because Global is static and later tests
        // share it.
        Global.isUse = true;
        activity.findViewById(R.id.run_page).performClick();
        Global.isUse = false;
        assertEquals(ChooseXiaoquActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The chooser opens without moving the pager off the orders tab, item 3.
        assertEquals(3, tab(activity));
    }

    @Test
    public void backOnceWarnsAndTwiceWithinTwoSecondsExits() {
        MainActivity activity = launch().get();
        // The first press only warns; a second press made right after finishes the activity.
        activity.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aNewIntentPicksTheTabItsExtraOrFlagNames() {
        ActivityController<MainActivity> controller = launch();
        MainActivity activity = controller.get();
        // An explicit page extra picks the tab and colours that tab's label with the theme colour.
        controller.newIntent(new Intent().putExtra("page", 2));
        assertEquals(2, tab(activity));
        assertEquals(activity.getResources().getColor(R.color.themecolor), ((TextView) activity.findViewById(R.id.txt_run)).getCurrentTextColor());
        // With no extra, a flag names the tab; the activity itself clears isHongBao, as the next
        // assertion shows.
        Global.isHongBao = true;
        controller.newIntent(new Intent());
        assertEquals(4, tab(activity));
        assertFalse(Global.isHongBao);
        // Reset here so it does not steer the intents that follow.
        Global.isShopList = true;
        controller.newIntent(new Intent());
        Global.isShopList = false;
        assertEquals(1, tab(activity));
        // Group_Back returns to orders and Order_Back returns home; Order_Back also leaves Tag
        // empty.
        Global.Tag = "Group_Back";
        controller.newIntent(new Intent());
        assertEquals(3, tab(activity));
        Global.Tag = "Order_Back";
        controller.newIntent(new Intent());
        assertEquals(0, tab(activity));
        assertEquals("", Global.Tag);
    }

    @Test
    public void theCityIdFollowsTheLocatedCityCode() {
        // Both cleared so a value left by another test cannot satisfy the checks.
        Global.city_code = Global.city_id = null;
        MainActivity activity = launch().get();
        fix(home(activity), 29.9, 121.5, "0574");
        // A refused city gives no value to wait for, so the test waits a fixed half second for the
        // reply.
        long end = System.currentTimeMillis() + 500;
        await(() -> System.currentTimeMillis() > end);
        assertNull("a city not open is refused", Global.city_id);
        fix(home(activity), 30.2655, 120.1445, "0571");
        await(() -> "1".equals(Global.city_id));
        assertEquals("杭州", Global.cityName);
        fix(home(activity), 39.9, 116.4, "010");
        await(() -> "2".equals(Global.city_id));
        assertEquals("北京", Global.cityName);
    }
}
