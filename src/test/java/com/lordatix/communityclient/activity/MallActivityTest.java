/*
 * Drives the points mall end to end on the backend's seeded data: entering from the mine tab,
 * picking products with plus and minus, opening categories, details and the cart, and paging
 * through products. Each test reaches a screen through clicks, as a user would, and waits with
 * await for the asynchronous loads before it reads the grid. Picks are kept in the static Global
 * fields, which the inherited freshSelection resets before each test, and in FoundNumberCache,
 * which freshSelection leaves alone, so a rebuilt mall can show an earlier selection. A product
 * cell is read as one pipe-joined string of its texts.
 */
package com.lordatix.communityclient.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.lordatix.communityclient.MainActivity;
import com.lordatix.communityclient.R;
import com.lordatix.communityclient.model.FoundNumberCache;
import com.lordatix.communityclient.utils.Global;
import com.lordatix.communityclient.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static com.lordatix.communityclient.activity.BalanceActivityTest.pull;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Extends MallScreens for its navigation helpers and its tall-screen config, so all five product
 * cells are laid out as children and getChildAt can reach cell 4.
 */
public class MallActivityTest extends MallScreens {

    /**
     * Joins the texts of one laid-out product cell in the order name|points|price|picked count|,
     * which is how the assertions below spell them.
     */
    private static String cell(Activity mall, int cell) {
        return texts(goods(mall).getChildAt(cell));
    }

    /**
     * The category strip above the products; performItemClick on it opens that category's own
     * product screen.
     */
    private static GridView cates(Activity mall) {
        return (GridView) mall.findViewById(R.id.mall_title_gv);
    }

    @Test
    public void theMallOpensFromMineWithBannersCategoriesAndProducts() {
        // Starts from the launcher intent so the path matches a user's: the main screen, the mine
        // tab, then the mall entry.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        main.findViewById(R.id.mine_page).performClick();
        main.findViewById(R.id.ll_mall).performClick();
        MallActivity mall = next(main, MallActivity.class);
        // Five laid-out cells mean the seeded product page has arrived; reading any earlier would
        // see an empty grid.
        await(() -> goods(mall).getChildCount() == 5);
        assertEquals("生活日用|食品饮料|数码家电|", texts(cates(mall)));
        assertEquals("竹纤维毛巾|50积分|¥9.5|0|", cell(mall, 0));
        assertEquals("蓝牙耳机|400积分|¥99.0|0|", cell(mall, 4));

        // The banner pager is the first child of the cycle fragment's root view, and that fragment
        // is found through the platform fragment manager, not the support one.
        ViewPager banners = (ViewPager) ((ViewGroup) mall.getFragmentManager()
                .findFragmentById(R.id.mall_fragment_cycle_viewpager).getView()).getChildAt(0);
        assertEquals(4, banners.getAdapter().getCount());
        // Only the page whose left edge sits at the pager's scroll offset is the one on screen, so
        // that banner alone gets the click.
        for (int i = 0; i < banners.getChildCount(); i++) {
            if (banners.getChildAt(i).getLeft() == banners.getScrollX()) {
                banners.getChildAt(i).performClick();
            }
        }
        // The tapped banner starts a screen whose url extra is read from the recorded intent.
        assertEquals("http://127.0.0.1/mall/sign", shadowOf(mall).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void pickedCountsAndTotalsAreKeptAcrossRestartsAndShownOnTheBadge() {
        MallActivity mall = mall();
        // Taps plus twice on cell 0 and once on cell 1: 2×9.5 + 19.5 = 38.5 yuan, 2×50 + 100 = 200
        // points, and 3 on the badge.
        add(mall, 0, 0, 1);
        assertEquals("3", text(mall, R.id.found_number_tv));
        assertEquals(38.5f, Global.found_totalprice, 0.001);
        assertEquals(200f, Global.found_jifen, 0.001);
        // Cell 2 has nothing picked, so its minus is refused with a toast and the badge stays at
        // 3; the minus on cell 0 then drops it to 2.
        goods(mall).getChildAt(2).findViewById(R.id.found_sub_iv).performClick();
        assertEquals("不能再减啦", ShadowToast.getTextOfLatestToast());
        goods(mall).getChildAt(0).findViewById(R.id.found_sub_iv).performClick();
        assertEquals("2", text(mall, R.id.found_number_tv));

        // Clears the Global totals the way a new launch would; the rebuilt mall must restore 1 + 1
        // picks from its cache, which gives 9.5 + 19.5 = 29 yuan and 50 + 100 = 150 points.
        freshSelection();
        MallActivity again = mall();
        assertEquals("2", text(again, R.id.found_number_tv));
        assertEquals("竹纤维毛巾|50积分|¥9.5|1|", cell(again, 0));
        assertEquals("洗衣液2kg|100积分|¥19.5|1|", cell(again, 1));
        assertEquals(29f, Global.found_totalprice, 0.001);
        assertEquals(150f, Global.found_jifen, 0.001);
    }

    @Test
    public void backFromTheOrderReachesTheMallItCameFromWhichShowsTheEmptiedSelection() throws Exception {
        login();
        MallActivity mall = mall();
        // Picks cells 0 and 1, chooses the second address and submits, ending on the pay screen
        // while the mall is still alive below it.
        FoundOrderPayActivity pay = order(cart(mall, 0, 1));
        pay.findViewById(R.id.title_back).performClick();
        Intent back = shadowOf(pay).getNextStartedActivity();
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, launchMode(back)); // the mall below takes it through onNewIntent
        // Robolectric only records started intents, so the test hands the back intent to the
        // existing mall itself.
        ReflectionHelpers.callInstanceMethod(mall, "onNewIntent", ReflectionHelpers.ClassParameter.from(Intent.class, back));
        // The reload after the new intent is asynchronous; counts back at 0 and a hidden badge
        // show that the ordered selection was emptied.
        await(() -> cell(mall, 0).equals("竹纤维毛巾|50积分|¥9.5|0|"));
        assertEquals("洗衣液2kg|100积分|¥19.5|0|", cell(mall, 1));
        assertEquals(View.GONE, mall.findViewById(R.id.found_number_tv).getVisibility());
    }

    @Test
    public void theBackKeyFromThePaidOrdersDetailAlsoShowsTheEmptiedSelection() throws Exception {
        login();
        // Keeps the controller so the mall can be paused during the order and resumed afterwards,
        // as when it lies under the order screens.
        ActivityController<MallActivity> shown = Robolectric.buildActivity(MallActivity.class).setup();
        MallActivity mall = shown.get();
        await(() -> goods(mall).getChildCount() == 5);
        FoundCommitOrderActivity commit = cart(mall, 0, 0, 1);
        shown.pause();
        FoundOrderPayActivity pay = order(commit);
        payFromBalance(pay);
        // A successful balance payment finishes the pay screen; after that, its last started
        // screen is the order detail, whose back key is pressed.
        await(pay::isFinishing);
        next(pay, FoundOrderDetailActivity.class).onBackPressed();
        // Here resuming, not a new intent, is what has to refresh the mall.
        shown.resume();
        await(() -> cell(mall, 0).equals("竹纤维毛巾|50积分|¥9.5|0|"));
        assertEquals("洗衣液2kg|100积分|¥19.5|0|", cell(mall, 1));
        assertEquals(View.GONE, mall.findViewById(R.id.found_number_tv).getVisibility());
        // A fresh pick afterwards counts from 1 on both the cell and the badge, so no earlier
        // count is left behind.
        add(mall, 0);
        assertEquals("竹纤维毛巾|50积分|¥9.5|1|", cell(mall, 0));
        assertEquals("1", text(mall, R.id.found_number_tv));
    }

    @Test
    public void plusStopsAtTheStockAndAt99() {
        MallActivity mall = mall();
        // Cell 1 takes two picks, and the third is refused for stock, which leaves
        // Global.found_number at 2.
        add(mall, 1, 1, 1);
        assertEquals("库存不足", ShadowToast.getTextOfLatestToast());
        assertEquals(2, Global.found_number);
        // A plus on cell 3 leaves it at 0, while cell 1 keeps its 2.
        add(mall, 3);
        assertEquals("洗衣液2kg|100积分|¥19.5|2|", cell(mall, 1));
        assertEquals("矿泉水一箱|30积分|¥15.0|0|", cell(mall, 3));
        // One hundred taps on cell 0 stop at the cap of 99; the cached total of 101 is those 99
        // plus cell 1's 2.
        for (int i = 0; i < 100; i++) {
            add(mall, 0);
        }
        assertEquals("不能再加啦", ShadowToast.getTextOfLatestToast());
        assertEquals("竹纤维毛巾|50积分|¥9.5|99|", cell(mall, 0));
        assertEquals(101, FoundNumberCache.getInstance().loadAccount("found_number").number);
    }

    @Test
    public void myOrdersAndTheCartNeedALoginAndAnEmptyCartIsRefused() {
        MallActivity mall = mall();
        // When signed out, both the orders entry and the cart send the user to the login screen.
        mall.findViewById(R.id.found_order_ll).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(mall).getNextStartedActivity().getComponent().getClassName());
        mall.findViewById(R.id.found_shopcar_iv).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(mall).getNextStartedActivity().getComponent().getClassName());

        login();
        // Only a newly built mall shows the stored points balance of 500, so one is built after
        // saving it.
        SharedPreferencesUtil.saveData(mall, "jifen", "500");
        mall = mall();
        assertEquals("500", text(mall, R.id.found_point_tv));
        // When signed in with nothing picked, the cart refuses with a toast and starts no screen.
        mall.findViewById(R.id.found_shopcar_iv).performClick();
        assertEquals("请先选择商品", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(mall).getNextStartedActivity());
        mall.findViewById(R.id.found_order_ll).performClick();
        next(mall, FoundOrderActivity.class);
    }

    @Test
    public void aCategoryOpensItsProductsWhosePicksJoinTheCart() {
        MallActivity mall = mall();
        // Waits for the mall's load to fill Global.cate before tapping; position 1 is the second
        // category shown.
        await(() -> Global.cate.size() == 4);
        cates(mall).performItemClick(null, 1, 1);
        FoundActivity found = next(mall, FoundActivity.class);
        GridView grid = ((PullToRefreshGridView) found.findViewById(R.id.found_gv)).getRefreshableView();
        await(() -> grid.getChildCount() == 2);
        assertEquals("食品饮料", text(found, R.id.title_name));
        assertEquals("坚果礼盒|200积分|¥39.0|0|矿泉水一箱|30积分|¥15.0|0|", texts(grid));
        // Plus on this screen's first product writes to the same cached selection the mall reads,
        // under that product's id key "3".
        grid.getChildAt(0).findViewById(R.id.found_add_iv).performClick();
        assertEquals(1, FoundNumberCache.getInstance().loadAccount("found_number").maps.get("3").intValue());
    }

    @Test
    public void aProductPictureOpensItsDetails() {
        MallActivity mall = mall();
        // The picture, not the whole cell, opens the details of the product at cell 4.
        goods(mall).getChildAt(4).findViewById(R.id.found_pic_iv).performClick();
        MallProductDetailsActivity details = next(mall, MallProductDetailsActivity.class);
        // The details load asynchronously; a non-empty info text marks their arrival before the
        // whole screen's texts are compared.
        await(() -> text(details, R.id.product_info_tv).length() > 0);
        assertEquals("商品详情|蓝牙耳机|¥99.0 + 400积分|长续航|", texts(details.getWindow().getDecorView()));
    }

    @Test
    public void aFullPageOfProductsLetsAPullUpAddTheNextPage() throws Exception {
        // Grows the seeded product list from 5 to 12 by appending copies of the first product with
        // ids 6 to 12; deepCopy keeps each copy a separate object, so setting its id leaves the
        // original untouched.
        JsonArray products = store().getAsJsonArray("mall_products");
        for (int i = 6; i <= 12; i++) {
            JsonObject product = products.get(0).getAsJsonObject().deepCopy();
            product.addProperty("product_id", "" + i);
            products.add(product);
        }
        MallActivity mall = Robolectric.buildActivity(MallActivity.class).setup().get();
        // The first page holds 10 products, a full page, and the view then allows pulling from
        // both ends.
        await(() -> goods(mall).getCount() == 10);
        PullToRefreshBase scroll = (PullToRefreshBase) mall.findViewById(R.id.mall_scroll);
        assertEquals(PullToRefreshBase.Mode.BOTH, scroll.getMode());
        pull(scroll, true);
        // The second page brings the last 2, and after that short page the view allows pulling
        // only from the start.
        await(() -> goods(mall).getCount() == 12);
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, scroll.getMode());
    }

    @Test
    public void categoriesShowWithoutBannersAndNoTagIsNoCrash() throws Exception {
        // Removes index 1 before index 0 so both removals hit the first two seeded banners; the
        // reverse order would shift the second removal onto the third.
        store().getAsJsonArray("mall_banners").remove(1);
        store().getAsJsonArray("mall_banners").remove(0);
        // A null Tag, unlike the empty string freshSelection sets, must still let the categories
        // show.
        Global.Tag = null;
        MallActivity mall = mall();
        assertEquals("生活日用|食品饮料|数码家电|", texts(cates(mall)));
    }
}
