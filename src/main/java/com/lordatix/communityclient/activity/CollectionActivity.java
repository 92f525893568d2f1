/*
 * Shows the user's saved shops and people as two fragment pages of a NoSlideViewPager, switched by
 * tapping two header texts. text2 moves the pager to page 0 (shops), and text3 moves it to page 1
 * (people). Every page change, whatever caused it, goes through onPageSelected, which recolours
 * the headers and shows only the selected page's marker image. initView applies the starting page
 * NUM by hand as well, since the listener does not supply that first state.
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
import com.lordatix.communityclient.fragment.CollectionPeopleFragment;
import com.lordatix.communityclient.fragment.CollectionShopFragment;
import com.lordatix.communityclient.widget.NoSlideViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏
 */
public class CollectionActivity extends BaseFragmentActivity implements View.OnClickListener {

    private ImageView mBack;
    private TextView mTitleName;
    private NoSlideViewPager mViewPager;
    private TextView mPeopleTv;
    private TextView mShopTv;
    private ImageView mShopImage;
    private ImageView mPeopleImage;

    /**
     * fragments and titleList are parallel: index 0 is shops and 1 is people, and these indices
     * must match those passed to OnTitleClickListener and those tested in show and
     * setTabTitleColor.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private List<String> titleList = new ArrayList<>();
    PagerAdapter pagerAdapter;

    /**
     * The page shown at start; 0 opens on the shops tab.
     */
    private int NUM = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection);
        initView();
    }

    @Override
    protected void initView() {
        mBack = (ImageView) findViewById(R.id.title_back);
        mBack.setOnClickListener(this);
        mTitleName = (TextView) findViewById(R.id.title_name);
        mTitleName.setText("我的收藏");
        mShopTv = (TextView) findViewById(R.id.text2);
        mShopTv.setOnClickListener(new OnTitleClickListener(0));
        mPeopleTv = (TextView) findViewById(R.id.text3);
        mPeopleTv.setOnClickListener(new OnTitleClickListener(1));
        mShopImage = (ImageView) findViewById(R.id.shop_image);
        mPeopleImage = (ImageView) findViewById(R.id.people_image);

        mViewPager = (NoSlideViewPager) findViewById(R.id.collection_viewpager);

        titleList.add("商家");
        titleList.add("人员");

        fragments.add(new CollectionShopFragment());
        fragments.add(new CollectionPeopleFragment());

        pagerAdapter = new PagerAdapter(getSupportFragmentManager(), fragments, titleList);
        mViewPager.setAdapter(pagerAdapter);

        // With only two pages, a limit of 2 keeps both fragments alive, so switching tabs does not
        // rebuild either one.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                show(position);
                setTabTitleColor(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The pager already sits on page 0, so setting it to NUM=0 may not fire onPageSelected;
        // the colours and marker are therefore set directly on the next two lines.
        mViewPager.setCurrentItem(NUM);
        setTabTitleColor(NUM);
        show(NUM);
    }

    private void setTabTitleColor(int selected) {
        // Array order must follow page indices, so the header at i turns themecolor only when i
        // equals the selected page and every other header turns black.
        TextView[] t = {mShopTv, mPeopleTv};

        for (int i = 0; i < t.length; i++) {
            t[i].setTextColor(getResources().getColor(
                    selected == i ? R.color.themecolor : R.color.black));
        }
    }

    private void show(int position){
        // INVISIBLE rather than GONE keeps each marker's space, so the headers do not shift when
        // the selection moves.
        mShopImage.setVisibility(position == 0 ? View.VISIBLE :View.INVISIBLE);
        mPeopleImage.setVisibility(position == 1 ? View.VISIBLE :View.INVISIBLE);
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
     * Only moves the pager; the header styling follows from the page-change listener, so taps and
     * programmatic moves look the same.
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
