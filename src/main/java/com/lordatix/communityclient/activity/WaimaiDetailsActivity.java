/*
 * Shows one takeout shop's detail screen: three swipeable tabs (menu, reviews, merchant), each
 * given the shop_id from the launching intent, plus share and favourite buttons in the title bar.
 * On start it builds the tabs and asks the server whether the shop is a favourite. If the shop is
 * marked closed by its status or its hours, it shows a dialog. Favourite replies in
 * onSuccesOperation swap the icon and set isAdd, which decides whether the next tap adds or
 * cancels. On leaving, getCache copies the cart held in Global into stored ShopCache data or
 * removes it, and keeps the ShopIdInfos shop id list in step.
 */
package com.lordatix.communityclient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.lordatix.communityclient.BaseFragmentActivity;
import com.lordatix.communityclient.R;
import com.lordatix.communityclient.adapter.PagerAdapter;
import com.lordatix.communityclient.dialog.DaYangDialog;
import com.lordatix.communityclient.fragment.MarketEvaluationFragment;
import com.lordatix.communityclient.fragment.MarketMerchantFragment;
import com.lordatix.communityclient.fragment.WaimaiGoodsFragment;
import com.lordatix.communityclient.model.ShopCache;
import com.lordatix.communityclient.model.ShopIdInfos;
import com.lordatix.communityclient.model.Shopinfo;
import com.lordatix.communityclient.model.StorageInfo;
import com.lordatix.communityclient.utils.ApiResponse;
import com.lordatix.communityclient.utils.Global;
import com.lordatix.communityclient.utils.HttpUtil;
import com.lordatix.communityclient.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/*外卖的详情页面*/
public class WaimaiDetailsActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Read from the intent extras; given to all three tab fragments, sent as can_id in every
     * favourite request and used to build the cache key "waimai_" + shop_id.
     */
    private String shop_id;//店铺id
    private String title;//进入当前页面后的title
    /**
     * Static, so it holds the overlay of whichever instance last ran initView and can be reached
     * from outside this activity.
     */
    public static LinearLayout mTransparentLl;//透明背景的Linearlayout
    private String collect_status;//是否收藏的status
    /**
     * True means the next tap on the favourite icon adds; the status, add and cancel replies all
     * update it together with the icon.
     */
    private boolean isAdd = true;//是否可以添加收藏（状态未到时图标显示未收藏）
    private List<Fragment> fragments = new ArrayList<>();//装载fragment的设置
    private List<String> titleList = new ArrayList<>();//装载title的设置
    ViewPager mViewPager;//viewpager

    TextView allText, preSendText, prePayText;//菜单、评价、商家的textview
    ImageView mRightIv, mRightSecondIv;//右上角的分享和收藏的imageview
    /**
     * Starting tab index; 0 is the menu tab.
     */
    private int NUM = 0;
    PagerAdapter pagerAdapter;
    /**
     * Underlines below the three tab titles; show() makes the one for the current page visible and
     * hides the other two.
     */
    ImageView all_text_bottom, prepay_text_bottom, presend_text_bottom;
    /**
     * Compared with "0" in initView; a value of "0" in either this field or yysj_status counts as
     * closed.
     */
    private String yy_status;//商家的营业状态
    private String yysj_status;//商家的营业时间

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_waimai_details);
        Intent intent = getIntent();
        // getExtras() must be non-null, so the launching intent has to carry extras; a missing key
        // just leaves the field null.
        shop_id = intent.getExtras().getString("shop_id");
        title = intent.getExtras().getString("title");
        yy_status = intent.getExtras().getString("yy_status");
        yysj_status = intent.getExtras().getString("yysj_status");
        initView();
    }

    @Override
    protected void initView() {
        mTitleBack = (ImageView) findViewById(R.id.title_back);
        mTitleBack.setOnClickListener(this);

        mTitleName = (TextView) findViewById(R.id.title_name);
        mTitleName.setText(title);

        mRightIv = (ImageView) findViewById(R.id.title_right_search);
        mRightSecondIv = (ImageView) findViewById(R.id.title_right_refresh);
        mRightIv.setVisibility(View.VISIBLE);
        mRightSecondIv.setVisibility(View.VISIBLE);
        // The ids named search and refresh are reused here as the share and favourite buttons, and
        // onClick dispatches on those same ids.
        mRightIv.setImageResource(R.mipmap.icon_share);
        mRightSecondIv.setImageResource(R.mipmap.icon_attention);
        mTransparentLl = (LinearLayout) findViewById(R.id.order_transparent);
        allText = (TextView) findViewById(R.id.text1);
        prePayText = (TextView) findViewById(R.id.text2);
        preSendText = (TextView) findViewById(R.id.text3);
        all_text_bottom = (ImageView) findViewById(R.id.all_text_bottom);
        prepay_text_bottom = (ImageView) findViewById(R.id.prepay_text_bottom);
        presend_text_bottom = (ImageView) findViewById(R.id.presend_text_bottom);

        // The indexes 0 to 2 must match the order in which the fragments are added below.
        allText.setOnClickListener(new OnTitleClickListener(0));
        prePayText.setOnClickListener(new OnTitleClickListener(1));
        preSendText.setOnClickListener(new OnTitleClickListener(2));
        mRightSecondIv.setOnClickListener(this);
        mRightIv.setOnClickListener(this);

        mViewPager = (ViewPager) findViewById(R.id.shop_viewpager);
        WaimaiGoodsFragment mAllFragment = new WaimaiGoodsFragment();
        mAllFragment.setShop_id(shop_id);
        MarketEvaluationFragment waitForPaymentFragment = new MarketEvaluationFragment();
        waitForPaymentFragment.setShop_id(shop_id);
        MarketMerchantFragment waitForDeliveryFragment = new MarketMerchantFragment();
        waitForDeliveryFragment.setShop_id(shop_id);
        // Titles and fragments are added in the same order because the adapter pairs them by
        // position.
        titleList.add("菜单");
        titleList.add("评价");
        titleList.add("商家");
        fragments.add(mAllFragment);
        fragments.add(waitForPaymentFragment);
        fragments.add(waitForDeliveryFragment);
        pagerAdapter = new PagerAdapter(getSupportFragmentManager(),
                fragments,
                titleList);
        mViewPager.setAdapter(pagerAdapter);
        // With only three pages, a limit of 3 keeps the other two pages within range from any
        // page, so no tab fragment is torn down while swiping.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                show(position);
                setTabTitleColor(position);

            }
        });
        // The pager already starts on page 0, so this selection is not treated as a page change;
        // the tab colour and underline are set directly instead of through the listener.
        mViewPager.setCurrentItem(NUM);
        setTabTitleColor(NUM);
        show(NUM);
        requestAttention();

        // Both values must be present before either is checked; for example yy_status "1" with
        // yysj_status "0" still shows the closed-shop dialog.
        if (!TextUtils.isEmpty(yysj_status) && !TextUtils.isEmpty(yy_status)) {
            if (yy_status.equals("0") || yysj_status.equals("0")) {
                final DaYangDialog daYangDialog = new DaYangDialog(this, new DaYangDialog.OnDyListener() {
                    @Override
                    public void onBack(boolean back) {
                        // Only a true result closes the screen; otherwise the user stays on the
                        // shop page.
                        if (back) {
                            finish();
                        }
                    }
                });
                daYangDialog.show();
                // Tapping outside the dialog does not dismiss it, so the user has to answer it.
                daYangDialog.setCanceledOnTouchOutside(false);
            }
        }
    }

    //接口：查询收藏状态
    private void requestAttention() {
        RequestParams params = new RequestParams(this);
        String data;
        JSONObject obj = new JSONObject();
        try {
            obj.put("can_id", shop_id);
            obj.put("type", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        data = obj.toString();
        params.addFormDataPart("data", data);
        // The activity is passed as the callback; the reply comes back to onSuccesOperation or
        // onFailureOperation with this path string.
        HttpUtil.post("client/member/collect/collect_status", params, this);
    }

    //接口：取消收藏
    private void requestCancleAttention() {
        RequestParams params = new RequestParams(this);
        String data;
        JSONObject obj = new JSONObject();
        try {
            obj.put("can_id", shop_id);
            obj.put("type", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        data = obj.toString();
        params.addFormDataPart("data", data);
        HttpUtil.post("client/member/collect/cancel", params, this);
    }

    //接口：添加收藏
    private void requestAddAttention() {
        RequestParams params = new RequestParams(this);
        String data;
        JSONObject obj = new JSONObject();
        try {
            obj.put("can_id", shop_id);
            obj.put("type", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        data = obj.toString();
        params.addFormDataPart("data", data);
        HttpUtil.post("client/member/collect/add", params, this);
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_back:
                // The cart is saved before the screen closes, the same as on the system back key.
                getCache();
                finish();
                break;
            case R.id.title_right_search:
                Intent intent = new Intent(WaimaiDetailsActivity.this, ShareActivity.class);
                intent.putExtra("share", "detail");
                startActivity(intent);
                break;
            case R.id.title_right_refresh:
                // An empty Global.token means no logged-in user, so the login screen opens instead
                // of a request being sent.
                if (!Utils.isEmpty(Global.token)) {
                    // isAdd starts true, as the icon shows, so a tap before the status reply
                    // arrives (or after it failed) sends an add.
                    if (isAdd) {
                        requestAddAttention();
                    } else {
                        requestCancleAttention();
                    }
                } else {
                    openActivity(LoginActivity.class);
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the default back handling so the cart is still written when leaving by the
        // back key.
        getCache();
        finish();
    }

    /**
     * Four cases, chosen by whether a cache entry exists and whether Global.number is zero: an
     * existing entry with a count of 3 is overwritten; an existing entry with a count of 0 is
     * cleared and the shop id removed from the list; no entry with a positive count gets a new
     * entry and the id appended; no entry with a count of 0 does nothing.
     */
    private void getCache() {
        String key = "waimai_" + shop_id;
        Log.e("++++++++", "Cache0000000=" + key);
        if (StorageInfo.getInstance().isExist(key)) {
            if (Global.number != 0) {
                Log.e("++++++++", "Cache111111111=" + key);
                // The stored object is reused and every cart field is overwritten from Global
                // before it is saved again.
                ShopCache shopMenu = StorageInfo.getInstance().loadAccount(key);
                shopMenu.shopMenus = Global.waimaiList;
                shopMenu.enableList = Global.enableList;
                shopMenu.shop_id = shop_id;
                shopMenu.totalprice = Global.totalprice;
                shopMenu.package_price = Global.package_price;
                shopMenu.number = Global.number;
                shopMenu.min_amount = Global.min_amount;
                StorageInfo.getInstance().saveAccount(shopMenu, key);
            } else {
                Log.e("++++++++", "Cache222222222=" + key);
                StorageInfo.getInstance().clearAccount(key);

                Shopinfo shopinfo;
                // Loads the saved shop id list, removes the entry equal to this shop and saves the
                // list after the removal.
                shopinfo = ShopIdInfos.getInstance().loadAccount();
                for (int i = 0; i < shopinfo.waimai_shopid.size(); i++) {
                    if (shopinfo.waimai_shopid.get(i).equals(shop_id)) {
                        shopinfo.waimai_shopid.remove(i);
                        ShopIdInfos.getInstance().saveAccount(shopinfo);
                    }
                }
            }
        } else {
            if (Global.number != 0) {
                // No entry exists yet, so a fresh ShopCache is written before the shop id is
                // recorded in the list.
                getStorage(false);
                if (ShopIdInfos.getInstance().isExist()) {
                    Shopinfo shopinfo = ShopIdInfos.getInstance().loadAccount();
                    shopinfo.waimai_shopid.add(shop_id);
                    ShopIdInfos.getInstance().saveAccount(shopinfo);
                } else {
                    // First cart ever saved: the list is created holding only this shop id.
                    Shopinfo shopinfo = new Shopinfo();
                    shopinfo.waimai_shopid = new ArrayList<>();
                    shopinfo.waimai_shopid.add(shop_id);
                    ShopIdInfos.getInstance().saveAccount(shopinfo);
                }
            }
        }
    }

    /**
     * Copies the same Global cart fields as the update branch of getCache into a new ShopCache and
     * stores it under the shop's key, replacing any previous entry.
     */
    private void getStorage(boolean open) {
        String key = null;
        key = "waimai_" + shop_id;
        ShopCache shopMenu = new ShopCache();
        shopMenu.shopMenus = Global.waimaiList;
        shopMenu.enableList = Global.enableList;
        shopMenu.package_price = Global.package_price;
        shopMenu.shop_id = shop_id;
        shopMenu.totalprice = Global.totalprice;
        shopMenu.number = Global.number;
        shopMenu.min_amount = Global.min_amount;
        StorageInfo.getInstance().saveAccount(shopMenu, key);
    }

    /**
     * 设置textview的字体颜色
     */
    private void setTabTitleColor(int index) {
        // The array order matches the tab indexes; only the title at index gets the theme colour
        // and the rest turn black.
        TextView[] tabTitleViews = { allText, prePayText, preSendText};
        for (int i = 0; i < tabTitleViews.length; i++) {
            tabTitleViews[i].setTextColor(getResources().getColor(index == i ? R.color.themecolor : R.color.black));
        }
    }

    /**
     * 设置textviw下面的imageview是否显示
     */
    private void show(int position) {
        // INVISIBLE rather than GONE keeps each underline's space in the layout, so the titles do
        // not shift when the page changes.
        all_text_bottom.setVisibility(position == 0 ? View.VISIBLE : View.INVISIBLE);
        prepay_text_bottom.setVisibility(position == 1 ? View.VISIBLE : View.INVISIBLE);
        presend_text_bottom.setVisibility(position == 2 ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onSuccesOperation(String urlString, ApiResponse r) {
        super.onSuccesOperation(urlString, r);
        switch (urlString) {
            case "client/member/collect/collect_status":
                // error "0" means success; on any other value the icon and isAdd keep their
                // current state.
                if (r.error.equals("0")) {
                    collect_status = r.data.collect_status;
                    // "0" means not a favourite; any other value is shown as a favourite.
                    if (collect_status.equals("0")) {
                        mRightSecondIv.setImageResource(R.mipmap.icon_attention);
                        isAdd = true;
                    } else {
                        mRightSecondIv.setImageResource(R.mipmap.icon_has_attention);
                        isAdd = false;
                    }
                }
                break;
            case "client/member/collect/add":
                if (r.error.equals("0")) {
                    mRightSecondIv.setImageResource(R.mipmap.icon_has_attention);
                    isAdd = false;
                    Toast.makeText(WaimaiDetailsActivity.this, r.message, Toast.LENGTH_SHORT).show();
                } else {
                    // On a server error the icon and isAdd are left as they were, so the next tap
                    // repeats the same add or cancel.
                    Utils.tipDialog(WaimaiDetailsActivity.this, r.message);
                }
                break;
            case "client/member/collect/cancel":
                if (r.error.equals("0")) {
                    mRightSecondIv.setImageResource(R.mipmap.icon_attention);
                    isAdd = true;
                    Toast.makeText(WaimaiDetailsActivity.this, r.message, Toast.LENGTH_SHORT).show();
                } else {
                    Utils.tipDialog(WaimaiDetailsActivity.this, r.message);
                }
                break;
        }
    }

    @Override
    public void onFailureOperation(String methodName, String msg, int errorno) {
        // Only the base handling runs; a network failure leaves the favourite icon and isAdd
        // unchanged.
        super.onFailureOperation(methodName, msg, errorno);
    }

    /**
     * Each instance holds one fixed tab index given at construction.
     */
    public class OnTitleClickListener implements View.OnClickListener {

        private int index = 0;

        public OnTitleClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            // Changing to another page fires onPageSelected, which updates the title colours and
            // underlines.
            mViewPager.setCurrentItem(index);
        }
    }
}
