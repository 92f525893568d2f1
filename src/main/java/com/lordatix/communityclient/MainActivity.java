/*
 * Main screen: a five-page pager that cannot be swiped, driven by a bottom bar whose taps, page
 * changes and incoming intents all pass through show() to keep one tab highlighted. On start it
 * loads the saved token and posts two requests; their replies come back through onSuccesOperation,
 * matched by URL, and fill the Global fields. It registers with EventBus on create and unregisters
 * on destroy; each refresh event sets the JPush alias, and the tags as well when the message is
 * empty. Back must be pressed twice within two seconds to finish.
 */
package com.lordatix.communityclient;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.services.core.LatLonPoint;
import com.lordatix.communityclient.activity.ChooseXiaoquActivity;
import com.lordatix.communityclient.activity.LoginActivity;
import com.lordatix.communityclient.adapter.MainPagerAdapter;
import com.lordatix.communityclient.fragment.HomeFragment;
import com.lordatix.communityclient.fragment.MerchantFragment;
import com.lordatix.communityclient.fragment.MineFragment;
import com.lordatix.communityclient.fragment.OrderFragment;
import com.lordatix.communityclient.fragment.XiaoQuHomeFragment;
import com.lordatix.communityclient.model.RefreshEvent;
import com.lordatix.communityclient.utils.ApiResponse;
import com.lordatix.communityclient.utils.Global;
import com.lordatix.communityclient.utils.HttpUtil;
import com.lordatix.communityclient.utils.SharedPreferencesUtil;
import com.lordatix.communityclient.utils.Utils;
import com.lordatix.communityclient.widget.NoSlideViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页
 */
public class MainActivity extends BaseFragmentActivity implements
        View.OnClickListener {
    private MainPagerAdapter adapter;
    private LinearLayout home_page, mine_page, run_page, merchant_page, order_page;
    private ImageView mHomeIv, mOrderIv, mMineIv, mRunIv, mMerchantIv;
    private TextView mHomeTv, mOrderTv, mMineTv, mRunTv, mMerchantTv;
    NoSlideViewPager viewPager;
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * Index of the last requested tab, 0 to 4, in pager order.
     */
    private int CUR = 0;
    /**
     * Set to this activity in onCreate and kept in a static field for outside access.
     */
    public static Context instance;
    public AMapLocationClient mLocationClient = null;
    public AMapLocationClientOption mLocationOption = null;
    LatLonPoint point;
    /**
     * Time of the last back press in milliseconds; 0 means no earlier press.
     */
    private long time = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so initView can already use it to read preferences.
        instance = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Paired with the unregister call in onDestroy.
        EventBus.getDefault().register(this);//EventBus注册

        initView();


    }

    @Override
    protected void initView() {
        // An empty default leaves Global.token empty, which the run and order tabs treat as logged
        // out.
        Global.token = (String) SharedPreferencesUtil.getData(instance, "token", "");
        viewPager = (NoSlideViewPager) findViewById(R.id.viewPager);
        home_page = (LinearLayout) findViewById(R.id.home_page);
        order_page = (LinearLayout) findViewById(R.id.order_page);
        mine_page = (LinearLayout) findViewById(R.id.mine_page);
        run_page = (LinearLayout) findViewById(R.id.run_page);
        merchant_page = (LinearLayout) findViewById(R.id.merchant_page);


        mHomeIv = (ImageView) findViewById(R.id.img_home);
        mOrderIv = (ImageView) findViewById(R.id.img_order);
        mMineIv = (ImageView) findViewById(R.id.img_mine);
        mRunIv = (ImageView) findViewById(R.id.img_run);
        mMerchantIv = (ImageView) findViewById(R.id.img_merchant);

        mHomeTv = (TextView) findViewById(R.id.txt_home);
        mOrderTv = (TextView) findViewById(R.id.txt_order);
        mMineTv = (TextView) findViewById(R.id.txt_mine);
        mMerchantTv = (TextView) findViewById(R.id.txt_merchant);
        mRunTv = (TextView) findViewById(R.id.txt_run);


        viewPager = (NoSlideViewPager) findViewById(R.id.viewPager);
        // keep all five pages loaded
        viewPager.setOffscreenPageLimit(5);
        // List order fixes the indices used by show() and onClick: 0 home, 1 merchant, 2 xiaoqu
        // (the run_page tab), 3 order, 4 mine.
        fragments.add(new HomeFragment());
        fragments.add(new MerchantFragment());
        fragments.add(new XiaoQuHomeFragment());
        fragments.add(new OrderFragment());
        fragments.add(new MineFragment());
        adapter = new MainPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int num) {
                show(num);
            }

        });
        viewPager.setCurrentItem(CUR, false);
        // Selecting the page that is already current fires no onPageSelected, so the bar is
        // painted here directly.
        show(CUR);
        home_page.setOnClickListener(this);
        order_page.setOnClickListener(this);
        mine_page.setOnClickListener(this);
        run_page.setOnClickListener(this);
        merchant_page.setOnClickListener(this);
        // Both replies come back through onSuccesOperation, where the URL picks the branch.
        requestData("client/app/info");
        requestCityID();
    }

    /**
     * Highlights the tab at position and resets the other four; a position outside 0 to 4 leaves
     * all five plain.
     */
    private void show(int position) {
        mHomeIv.setImageResource(position == 0 ? R.mipmap.icon_home_press : R.mipmap.icon_home);
        mHomeTv.setTextColor(getResources().getColor(position == 0 ? R.color.themecolor : R.color.text_default));
        mMerchantIv.setImageResource(position == 1 ? R.mipmap.icon_merchant_press : R.mipmap.icon_merchant);
        mMerchantTv.setTextColor(getResources().getColor(position == 1 ? R.color.themecolor : R.color.text_default));
        mRunIv.setImageResource(position == 2 ? R.mipmap.icon_xiaoqupress : R.mipmap.icon_xiaoqu);
        mRunTv.setTextColor(getResources().getColor(position == 2 ? R.color.themecolor : R.color.text_default));
        mOrderIv.setImageResource(position == 3 ? R.mipmap.icon_order_press : R.mipmap.icon_order);
        mOrderTv.setTextColor(getResources().getColor(position == 3 ? R.color.themecolor : R.color.text_default));
        mMineIv.setImageResource(position == 4 ? R.mipmap.icon_mine_press : R.mipmap.icon_mine);
        mMineTv.setTextColor(getResources().getColor(position == 4 ? R.color.themecolor : R.color.text_default));

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.home_page:
                CUR = 0;
                viewPager.setCurrentItem(CUR, false);
                break;
            case R.id.merchant_page:
                CUR = 1;
                viewPager.setCurrentItem(CUR, false);
                break;
            case R.id.run_page:
                CUR = 2;
                // CUR changes even when the pager does not move, such as when the login page opens
                // instead.
                if (Utils.isEmpty(Global.token)) {
                    goLogin();
                } else {
                    // When Global.isUse is set, this tab opens ChooseXiaoquActivity rather than
                    // showing page 2.
                    if (Global.isUse) {
                        Intent i = new Intent();
                        i.setClass(MainActivity.this, ChooseXiaoquActivity.class);
                        startActivity(i);
                    } else {
                        viewPager.setCurrentItem(CUR, false);
                    }
                }
                break;
            case R.id.order_page:
                CUR = 3;
                if (Utils.isEmpty(Global.token)) {
                    goLogin();
                } else {
                    viewPager.setCurrentItem(CUR, false);
                }
                break;
            case R.id.mine_page:
                CUR = 4;
                viewPager.setCurrentItem(CUR, false);
                break;
            default:
                break;
        }

    }


    /**
     * 统一网络请求(参数)格式
     */
    public void requestData(String url) {
        cn.finalteam.okhttpfinal.RequestParams params = new cn.finalteam.okhttpfinal.RequestParams(this);
        HttpUtil.post(url, params, this);
    }

    public void requestCityID() {
        cn.finalteam.okhttpfinal.RequestParams params = new cn.finalteam.okhttpfinal.RequestParams(this);
        JSONObject object = new JSONObject();
        try {
            // The city code is wrapped in a JSON object and sent as the form field "data"; a code
            // of "0571" goes out as {"code":"0571"}.
            object.put("code", Global.city_code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = object.toString();
        params.addFormDataPart("data", data);
        HttpUtil.post("magic/citycode", params, this);
    }

    /**
     * 统一网络请求回调格式
     */
    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        super.onSuccesOperation(url, apiResponse);

        // The URL strings must match exactly the ones posted in requestData and requestCityID; an
        // error value of "0" counts as success.
        switch (url) {
            case "client/app/info":

                if (apiResponse.error.equals("0")) {

                    Global.clientPhone = apiResponse.data.phone;

                }
                break;


            case "magic/citycode":
                if (apiResponse.error.equals("0")) {
                    Global.city_id = apiResponse.data.city_id;
                    Global.cityName = apiResponse.data.city_name;
                    Log.e("22222222", "city_id=" + Global.city_id);
                }

                break;
        }

    }

    @Override
    public void onFailureOperation(String url, String msg, int code) {
        super.onFailureOperation(url, msg, code);

    }


/*****************************以上为网络访问接口和接口的解析方法*********************************/

    private void goLogin() {
        /** 跳转到登录页 */
        Intent intent = new Intent();
        intent.setClass(MainActivity.this, LoginActivity.class);
        startActivity(intent);
    }

    @Subscribe
    public void onEventMainThread(RefreshEvent event) {
        // Only an event with an empty message also sends Global.tags.
        if (event.getmMsg().equals("")) {
            JPushInterface.setAliasAndTags(getApplicationContext(), null, Global.tags, new TagAliasCallback() {
                @Override
                public void gotResult(int i, String s, Set<String> set) {

                }
            });
        }

        // Runs for every event, whatever its message; both callbacks ignore the result.
        JPushInterface.setAlias(getApplicationContext(),Global.uid, new TagAliasCallback() {
            @Override
            public void gotResult(int i, String s, Set<String> set) {

            }
        });

    }

    @Override
    protected void onResume() {

        super.onResume();
        JPushInterface.onResume(MainActivity.this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(MainActivity.this);
    }

    @Override
    public void onBackPressed() {
        // 点两次返回 退出app
        long temp = System.currentTimeMillis();
        // First press at 10000 ms stores it and shows the toast; a second at 11500 ms (1500 ms
        // later) finishes, while one at 12500 ms shows the toast again and restarts the window.
        if (time != 0 && temp - time <= 2000) {
            finish();
        } else {
            time = temp;
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);

    }

    /**
     * Calls show() itself because moving to the page already current gives no page callback.
     */
    public void switchFragment(int poistion) {
        viewPager.setCurrentItem(poistion, false);
        show(poistion);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // With no "page" extra the pager jumps to page 0 before the flags below are checked.
        int page = intent.getIntExtra("page", 0);
        viewPager.setCurrentItem(page, false);
        show(page);

        Log.e("+++++++++++++", "Tag=" + Global.Tag);
        Log.e("", "Tag=");
        // Checked in order: isHongBao, then isShopList, then Global.Tag; isHongBao is cleared
        // after use, while isShopList stays set.
        if (Global.isHongBao) {
            CUR = 4;
            switchFragment(CUR);
            Global.isHongBao = false;
        } else if (Global.isShopList) {
            CUR = 1;
            switchFragment(CUR);
        } else if (Global.Tag != null) {
            // A matched tag is reset to "" so it acts only once; other tag values are left as they
            // are.
            if (Global.Tag.equals("Order_Back")) {
                Global.Tag = "";
                CUR = 0;
                switchFragment(CUR);
            } else if (Global.Tag.equals("Group_Back")) {
                Global.Tag = "";
                CUR = 3;
                switchFragment(CUR);
            }
        }
    }
}
