/*
 * Shows a shop's photo album as three swipeable pages, labelled 全部, 环境 and 商品, each backed by its
 * own fragment. Tapping a header text moves the ViewPager. Every page change, whether from a tap
 * or a swipe, goes through onPageSelected to update the underline images and text colours, so the
 * pager alone holds the selected tab. The shop_id extra is kept and returned by getId.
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
import com.lordatix.communityclient.fragment.GoodsDetailsFragment;
import com.lordatix.communityclient.fragment.PhotoDishFragment;
import com.lordatix.communityclient.fragment.PhotoShopEnvFragment;

import java.util.ArrayList;
import java.util.List;

//商家相册页
public class GoodsDetailsActivity extends BaseFragmentActivity implements View.OnClickListener {


    private ImageView mTitleBack;
    private TextView mTitleName;
    TextView allText;
    TextView prePayText;
    TextView preSendText;
    ViewPager mViewPager;
    ImageView all_text_bottom;
    ImageView prepay_text_bottom;
    ImageView presend_text_bottom;
    /**
     * Fragments and titles share indices with the header texts and underline images: 0 is all, 1
     * environment, 2 goods.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();
    private List<String> titleList = new ArrayList<String>();
    PagerAdapter pagerAdapter;
    /**
     * Index of the page shown first.
     */
    private int NUM = 0;
    private String shop_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_details);
        initView();
    }

    @Override
    protected void initView() {
        // getStringExtra returns null when the intent has no shop_id.
        shop_id = getIntent().getStringExtra("shop_id");
        mTitleBack = (ImageView) findViewById(R.id.title_back);
        mTitleBack.setOnClickListener(this);
        mTitleName = (TextView) findViewById(R.id.title_name);
        mTitleName.setText("商家相册");
        allText = (TextView) findViewById(R.id.text1);
        prePayText = (TextView) findViewById(R.id.text2);
        preSendText = (TextView) findViewById(R.id.text3);
        all_text_bottom = (ImageView) findViewById(R.id.all_text_bottom);
        prepay_text_bottom = (ImageView) findViewById(R.id.prepay_text_bottom);
        presend_text_bottom = (ImageView) findViewById(R.id.presend_text_bottom);
        allText.setOnClickListener(new OnTitleClickListener(0));
        prePayText.setOnClickListener(new OnTitleClickListener(1));
        preSendText.setOnClickListener(new OnTitleClickListener(2));
        mViewPager = (ViewPager) findViewById(R.id.shop_viewpager);
        titleList.add("全部");
        titleList.add("环境");
        titleList.add("商品");
        fragments.add(new GoodsDetailsFragment());
        fragments.add(new PhotoShopEnvFragment());
        fragments.add(new PhotoDishFragment());
        pagerAdapter = new PagerAdapter(getSupportFragmentManager(),
                fragments, titleList);
        mViewPager.setAdapter(pagerAdapter);
        // A limit of 3 exceeds the two neighbours any of the three pages can have, so every
        // fragment stays created while the user swipes.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                show(position);
                setTabTitleColor(position);
            }
        });
        // Styling for the first page is applied directly instead of waiting for a page-selected
        // callback.
        mViewPager.setCurrentItem(NUM);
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
     * The array order must match the page indices: text1 for page 0, text2 for 1 and text3 for 2.
     */
    private void setTabTitleColor(int selected) {
        TextView[] t = {allText, prePayText,
                preSendText};
        for (int i = 0; i < t.length; i++) {
            t[i].setTextColor(getResources().getColor(
                    selected == i ? R.color.themecolor : R.color.black));
        }
    }

    /**
     * Each header text gets its own listener holding the page index to jump to; the page change
     * that follows then updates the styling.
     */
    public class OnTitleClickListener implements View.OnClickListener {

        private int index = 0;

        public OnTitleClickListener(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            mViewPager.setCurrentItem(index);
        }
    }

    /**
     * Only the selected index shows its underline; the others are INVISIBLE rather than GONE, so
     * they keep their space and the header does not shift.
     */
    private void show(int position) {
        all_text_bottom.setVisibility(position == 0 ? View.VISIBLE : View.INVISIBLE);
        prepay_text_bottom.setVisibility(position == 1 ? View.VISIBLE : View.INVISIBLE);
        presend_text_bottom.setVisibility(position == 2 ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Returns the shop_id extra read in initView, or null if none was passed.
     */
    public String getId() {
        return shop_id;
    }
}
