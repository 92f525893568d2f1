/*
 * Shows a two-page application screen, with the errand-runner form on page 0 and the merchant form
 * on page 1, in a NoSlideViewPager. Tapping either tab label only moves the pager. The page-change
 * listener then calls show() to set the header text and indicator images, and setTabTitleColor()
 * to highlight the active label. The start page is NUM, and its state is applied by hand at the
 * end of initView(), because the listener is registered only after the first setCurrentItem call.
 */
package com.lordatix.communityclient.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordatix.communityclient.BaseFragmentActivity;
import com.lordatix.communityclient.R;
import com.lordatix.communityclient.adapter.PagerAdapter;
import com.lordatix.communityclient.fragment.ApplyRunFragment;
import com.lordatix.communityclient.fragment.ApplyShopFragment;
import com.lordatix.communityclient.widget.NoSlideViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 申请跑腿小哥
 */

public class ApplyCooperationActivity extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * Built from the fragments and titleList lists, which are matched up by index.
     */
    PagerAdapter pagerAdapter;
    private ImageView mBack;
    private TextView mTitleName;
    private NoSlideViewPager mViewPager;
    private TextView mRunTv, mShopTv;
    private ImageView mRunImage,mShopImage;
    private int NUM = 0;// 初始页面（0是跑腿小哥 1 是商家）
    /**
     * The order of these fragments fixes the page indices that OnTitleClickListener, show() and
     * setTabTitleColor() all assume: 0 is the runner form and 1 is the merchant form.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();
    private List<String> titleList = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_cooperation);
        initView();
    }

    @Override
    protected void initView() {
        mBack = (ImageView) findViewById(R.id.title_back);
        mBack.setOnClickListener(this);
        mTitleName = (TextView) findViewById(R.id.title_name);
        mRunImage = (ImageView) findViewById(R.id.run_image);
        mShopImage = (ImageView) findViewById(R.id.shop_image);
        mRunTv = (TextView) findViewById(R.id.tv_run);
        mShopTv = (TextView) findViewById(R.id.tv_shop);
        // Indices 0 and 1 must match the order in which the fragments are added below.
        mRunTv.setOnClickListener(new OnTitleClickListener(0));
        mShopTv.setOnClickListener(new OnTitleClickListener(1));
        titleList.add("申请跑退哥");
        titleList.add("申请商家");
        fragments.add(new ApplyRunFragment());
        fragments.add(new ApplyShopFragment());
        pagerAdapter = new PagerAdapter(getSupportFragmentManager(),
                fragments, titleList);
        mViewPager = (NoSlideViewPager) findViewById(R.id.apply_viewpager);
        mViewPager.setAdapter(pagerAdapter);
        // The listener is not yet registered, so this first selection does not trigger show() or
        // setTabTitleColor().
        mViewPager.setCurrentItem(NUM);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                show(position);
                setTabTitleColor(position);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // Applies the starting page's header, indicator and label colors, which the listener
        // missed.
        setTabTitleColor(NUM);
        show(NUM);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
        }
    }
    /**
     * The array order must match the page indices. For example, k = 1 turns mRunTv black and
     * mShopTv themecolor.
     */
    private void setTabTitleColor(int k) {
        TextView[] t = {mRunTv,mShopTv};
        for (int i = 0; i < t.length; i++) {
            t[i].setTextColor(getResources().getColor(k == i ? R.color.themecolor : R.color.black));
        }
    }
    /**
     * Any position other than 0 gets the merchant header text. INVISIBLE rather than GONE keeps
     * each indicator's layout space, so the tab row does not shift.
     */
    private void show(int position) {
        if (position == 0) {
            mTitleName.setText("申请跑腿小哥");
        } else {
            mTitleName.setText("申请商家");
        }

        mRunImage.setVisibility(position == 0 ? View.VISIBLE:View.INVISIBLE);
        mShopImage.setVisibility(position == 1 ? View.VISIBLE : View.INVISIBLE);
    }
    /**
     * Only changes the pager page. The header and label colors update through onPageSelected in
     * the pager listener.
     */
    public class OnTitleClickListener implements View.OnClickListener {
        private int index = 0;

        public OnTitleClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            mViewPager.setCurrentItem(index);
        }
    }
}
