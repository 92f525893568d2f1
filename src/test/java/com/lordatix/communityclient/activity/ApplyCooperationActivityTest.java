/*
 * Tests the cooperation application screen. Its ViewPager holds two forms: page 0 for a runner
 * with name and phone, and page 1 for a merchant with shop name, name, phone and address. submit
 * fills the chosen page's fields and taps commit. The tests check the toast for the first missing
 * field, the toast and finishing on success, and the dialog shown when the same phone applies a
 * second time.
 */
package com.lordatix.communityclient.activity;

import android.app.Activity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lordatix.communityclient.AppTest;
import com.lordatix.communityclient.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ApplyCooperationActivityTest extends AppTest {

    /** Fills the shown page's form fields in order and submits it. */
    private static void submit(Activity activity, int page, String... fields) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.apply_viewpager);
        View form = ((FragmentPagerAdapter) pager.getAdapter()).getItem(page).getView();
        // Ids follow the order each page's callers pass texts in; fewer texts fill only the
        // leading fields.
        int[] ids = page == 0 ? new int[]{R.id.apply_name_et, R.id.apply_mobile_et}
                : new int[]{R.id.apply_title_et, R.id.apply_name_et, R.id.apply_mobile_et, R.id.apply_addr_et};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) form.findViewById(ids[i])).setText(fields[i]);
        }
        form.findViewById(R.id.apply_commit).performClick();
    }

    @Test
    public void aRunnerApplicationNeedsBothFieldsAndIsStoredOncePerPhone() {
        ApplyCooperationActivity activity = Robolectric.buildActivity(ApplyCooperationActivity.class).setup().get();
        assertEquals("申请跑腿小哥", ((TextView) activity.findViewById(R.id.title_name)).getText().toString());
        // Only the name is given, so validation stops at the phone.
        submit(activity, 0, "陈七");
        assertEquals("请填写手机号", ShadowToast.getTextOfLatestToast());
        submit(activity, 0, "陈七", "13500135000");
        await(() -> activity.isFinishing());
        assertEquals("提交成功，请等待审核", ShadowToast.getTextOfLatestToast());

        // A fresh screen with the same phone: the first application was stored, so this one is
        // answered with a dialog, not a toast.
        ApplyCooperationActivity again = Robolectric.buildActivity(ApplyCooperationActivity.class).setup().get();
        submit(again, 0, "陈七", "13500135000");
        // The dialog follows a server reply, so the test waits for it before reading its message.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("该手机号已提交过申请，请等待审核", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void aMerchantApplicationNeedsEveryField() {
        ApplyCooperationActivity activity = Robolectric.buildActivity(ApplyCooperationActivity.class).setup().get();
        // tv_shop switches to the merchant page and retitles the screen.
        activity.findViewById(R.id.tv_shop).performClick();
        assertEquals("申请商家", ((TextView) activity.findViewById(R.id.title_name)).getText().toString());
        // An empty address counts as missing, as the toast shows.
        submit(activity, 1, "绿叶花店", "孙八", "13500135000", "");
        assertEquals("请填写店铺地址", ShadowToast.getTextOfLatestToast());
        submit(activity, 1, "绿叶花店", "孙八", "13500135000", "文二路66号");
        await(() -> activity.isFinishing());
        assertEquals("提交成功，请等待审核", ShadowToast.getTextOfLatestToast());
    }
}
