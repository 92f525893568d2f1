/*
 * Tests choosing, managing and adding homes in a community. The chooser opens from the community
 * tab's title and lists the signed-in user's homes. Manage mode adds delete buttons, and a chosen
 * home loads the community tab. Adding a home goes from EnteringXiaoQuActivity to
 * ChooseXiaoQuNameActivity, which searches communities by name within a city; a city without the
 * wanted community leads to AddXiaoQuActivity, which checks its fields one at a time. Choices pass
 * through Global fields, so the tests pause and resume a controller before checking that a screen
 * has shown them.
 */
package com.lordatix.communityclient.activity;

import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lordatix.communityclient.R;
import com.lordatix.communityclient.XiaoquTest;
import com.lordatix.communityclient.fragment.XiaoQuHomeFragment;
import com.lordatix.communityclient.utils.Global;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ChooseXiaoquActivityTest extends XiaoquTest {

    /**
     * Set by chooser so the later choose call acts on the same community tab.
     */
    private XiaoQuHomeFragment tab;

    /**
     * Returns the controller, not the activity, so tests can pause and resume it.
     */
    private ActivityController<ChooseXiaoquActivity> chooser() {
        tab = communityTab();
        tab.getView().findViewById(R.id.title_name).performClick();
        ActivityController<ChooseXiaoquActivity> chooser = next();
        ListView list = (ListView) chooser.get().findViewById(R.id.choose_xiaoqu_lv);
        // The adapter is set only once the home list answers, so the wait keeps tests from reading
        // an empty list.
        await(() -> list.getAdapter() != null);
        return chooser;
    }

    @Test
    public void myHomesAreListedOneIsDeletedInManageModeAndAChosenOneLoadsTheCommunityTab() {
        ActivityController<ChooseXiaoquActivity> chooser = chooser();
        ListView list = (ListView) chooser.get().findViewById(R.id.choose_xiaoqu_lv);
        // Row text joins each row's visible texts with "|"; the delete text appears only in manage
        // mode.
        assertEquals("西溪花园|1幢101室|\n学院公寓|3单元502|\n", rows(list));

        TextView manage = (TextView) chooser.get().findViewById(R.id.title_right_name);
        manage.performClick();
        assertEquals("西溪花园|1幢101室|删除|\n学院公寓|3单元502|删除|\n", rows(list));
        // Deletes row 1, the second home.
        list.getAdapter().getView(1, null, list).findViewById(R.id.xiaoqu_delete).performClick();
        await(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        // The list is reloaded by pausing and resuming, then checked for one row.
        chooser.pause().resume();
        await(() -> list.getAdapter().getCount() == 1);
        assertEquals("西溪花园|1幢101室|删除|\n", rows(list));

        // Picking home 0 moves the main pager to page 2 and stores that community's phone and id
        // in Global.
        choose(tab, 0);
        assertEquals(2, ((ViewPager) main.get().findViewById(R.id.viewPager)).getCurrentItem());
        assertEquals("0571-88886666", Global.wuyephone);
        assertEquals("1", Global.xiaoQuID);
    }

    @Test
    public void aRefusedListStopsTheSpinnerAndManageStillSwitches() {
        ActivityController<ChooseXiaoquActivity> chooser = Robolectric.buildActivity(ChooseXiaoquActivity.class).setup();
        // Not signed in, so the list is refused, yet manage mode still toggles below.
        await(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        TextView manage = (TextView) chooser.get().findViewById(R.id.title_right_name);
        manage.performClick();
        assertEquals("取消", manage.getText().toString());
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) chooser.get().findViewById(R.id.refresh_layout);
        // The spinner is turned on by hand to show that the refused reload turns it off.
        refresh.setRefreshing(true);
        // Reset so the wait sees the second refusal, not the first.
        ShadowToast.reset();
        chooser.pause().resume();
        await(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void aHomeIsAddedInACommunityFoundByName() {
        ActivityController<ChooseXiaoquActivity> chooser = chooser();
        chooser.get().findViewById(R.id.add_address_ly).performClick();
        ActivityController<EnteringXiaoQuActivity> entering = next();
        entering.get().findViewById(R.id.entering_commit).performClick();
        // With no community chosen, commit is refused before any other field is checked.
        assertEquals("请选择小区", ShadowToast.getTextOfLatestToast());

        // The city is set through Global, which the name search then uses.
        Global.city_id = "1";
        Global.cityName = "杭州";
        entering.get().findViewById(R.id.entering_xiaoqu).performClick();
        ChooseXiaoQuNameActivity names = XiaoquTest.<ChooseXiaoQuNameActivity>next().get();
        ListView found = (ListView) names.findViewById(R.id.xiaoqu_name_lv);
        await(() -> found.getAdapter() != null);
        assertEquals("西溪花园|文三路100号|\n学院公寓|学院路28号|\n", rows(found));
        ((EditText) names.findViewById(R.id.filter_edit)).setText("学院");
        names.findViewById(R.id.xiaoqu_name_search).performClick();
        // The search narrows the list to one community and keeps the list shown.
        await(() -> found.getAdapter().getCount() == 1 && found.getVisibility() == View.VISIBLE);
        found.performItemClick(null, 0, 0);
        // Tapping a community closes the name screen.
        assertTrue(names.isFinishing());

        // Resuming the entering screen shows the chosen community.
        entering.pause().resume();
        assertEquals("学院公寓", ((TextView) entering.get().findViewById(R.id.entering_xiaoqu)).getText().toString());
        ((EditText) entering.get().findViewById(R.id.entering_house)).setText("5幢202室");
        ((EditText) entering.get().findViewById(R.id.entering_contact)).setText("张三");
        ((EditText) entering.get().findViewById(R.id.entering_mobile)).setText("13800138000");
        entering.get().findViewById(R.id.entering_commit).performClick();
        await(() -> entering.get().isFinishing());
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        chooser.pause().resume();
        ListView list = (ListView) chooser.get().findViewById(R.id.choose_xiaoqu_lv);
        // The new home is added as the third row.
        await(() -> list.getAdapter().getCount() == 3);
        assertEquals("学院公寓|5幢202室|", rows(list).split("\n")[2]);
    }

    @Test
    @Config(instrumentedPackages = "com.lordatix.communityclient.utils") // a sandbox of its own: Global as a new start holds it
    public void beforeAnyFixTheCommunitiesOfTheDefaultCityAreListed() {
        login();
        EnteringXiaoQuActivity entering = Robolectric.buildActivity(EnteringXiaoQuActivity.class).setup().get();
        entering.findViewById(R.id.entering_xiaoqu).performClick();
        ChooseXiaoQuNameActivity names = XiaoquTest.<ChooseXiaoQuNameActivity>next().get();
        ListView found = (ListView) names.findViewById(R.id.xiaoqu_name_lv);
        await(() -> found.getAdapter() != null);
        assertEquals("北京", ((TextView) names.findViewById(R.id.title_right_name)).getText().toString());
        assertEquals("朝阳新村|朝阳路1号|\n", rows(found));
    }

    @Test
    public void noCommunityInAnotherCityLeadsToTheApplicationWhichNeedsCityNameContactAndPhone() {
        login();
        Global.city_id = "1";
        Global.cityName = "杭州";
        EnteringXiaoQuActivity entering = Robolectric.buildActivity(EnteringXiaoQuActivity.class).setup().get();
        entering.findViewById(R.id.entering_xiaoqu).performClick();
        ActivityController<ChooseXiaoQuNameActivity> names = next();
        names.get().findViewById(R.id.title_right_name).performClick();
        CityActivity cities = XiaoquTest.<CityActivity>next().get();
        ListView cityList = (ListView) cities.findViewById(R.id.city_lv);
        await(() -> cityList.getAdapter() != null);
        assertEquals("杭州|\n北京|\n上海|\n", rows(cityList));
        // Position 2 picks 上海, the third city.
        cityList.performItemClick(null, 2, 2);
        names.pause().resume();
        // That city has no matching community, so the screen offers the option to submit one.
        await(() -> names.get().findViewById(R.id.commit_xiaoqu_rl).getVisibility() == View.VISIBLE);
        assertEquals("上海", ((TextView) names.get().findViewById(R.id.title_right_name)).getText().toString());

        names.get().findViewById(R.id.commit_xiaoqu).performClick();
        ActivityController<AddXiaoQuActivity> apply = next();
        View submit = apply.get().findViewById(R.id.title_right_name);
        submit.performClick();
        // Fields are checked in order: city, community name, contact name.
        assertEquals("请选择城市", ShadowToast.getTextOfLatestToast());
        apply.get().findViewById(R.id.choose_city).performClick();
        cities = XiaoquTest.<CityActivity>next().get();
        ListView list = (ListView) cities.findViewById(R.id.city_lv);
        await(() -> list.getAdapter() != null);
        list.performItemClick(null, 0, 0);
        apply.pause().resume();
        assertEquals("杭州", ((TextView) apply.get().findViewById(R.id.city_name)).getText().toString());

        submit.performClick();
        assertEquals("请输入小区名", ShadowToast.getTextOfLatestToast());
        ((EditText) apply.get().findViewById(R.id.xiaoqu_name)).setText("西溪花园");
        submit.performClick();
        assertEquals("请输入联系人姓名", ShadowToast.getTextOfLatestToast());
        ((EditText) apply.get().findViewById(R.id.contactname)).setText("李四");
        ((EditText) apply.get().findViewById(R.id.contactmobile)).setText("13900139000");
        submit.performClick();
        // An existing community name is refused, and the progress dialog is closed afterwards.
        await(() -> "该小区已存在或已申请".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        ((EditText) apply.get().findViewById(R.id.xiaoqu_name)).setText("翠苑一区");
        // A new name passes, and the screen finishes with a success toast.
        submit.performClick();
        await(() -> apply.get().isFinishing());
        assertEquals("您的信息提交成功", ShadowToast.getTextOfLatestToast());
    }
}
