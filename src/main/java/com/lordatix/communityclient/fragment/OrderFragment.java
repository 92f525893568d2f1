/*
 * Order tab page with two sub-tabs, "全部" and "按分类", each backed by its own child fragment in a
 * NoSlideViewPager. Tapping a title moves the pager, and the pager's page-selected callback
 * updates the title colors and indicator images. initView also applies the starting state itself,
 * because the callback is not yet registered when the first page is set.
 */
package com.lordatix.communityclient.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordatix.communityclient.BaseFragment;
import com.lordatix.communityclient.R;
import com.lordatix.communityclient.adapter.PagerAdapter;
import com.lordatix.communityclient.widget.NoSlideViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单页：包含“全部”和“按分类”两个标签页
 */
public class OrderFragment extends BaseFragment {
    private ImageView mBack;
    private TextView mTitleName;
    private NoSlideViewPager mViewPager;
    /**
     * fragments and titleList are kept in step by index: position 0 is all orders and position 1
     * is by category, matching the order used in setTabTitleColor and show.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();
    PagerAdapter pagerAdapter;
    private List<String> titleList = new ArrayList<String>();
    private ImageView mAllImage, mCategoryImage;
    private TextView mAllTv, mCategoryTv;

    /**
     * Starting tab index; 0 opens on the all-orders page.
     */
    private int NUM = 0;
    View view;
    public OrderFragment() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated root is kept in the view field as well as being returned.
        view=inflater.inflate(R.layout.fragment_order,null);
        initView(view);
        return view;
    }

    /**
     * Both lists are cleared before filling, so running this again when the view is recreated
     * leaves two pages rather than four.
     */
    private void initView(View view) {
        mBack = (ImageView) view.findViewById(R.id.title_back);
        mBack.setVisibility(View.GONE);
        //订单信息
        mTitleName = (TextView) view.findViewById(R.id.title_name);
        mTitleName.setText("订单");

        mAllImage = (ImageView) view.findViewById(R.id.order_all_image);
        mCategoryImage = (ImageView) view.findViewById(R.id.order_category_image);

        //标题
        mAllTv = (TextView) view.findViewById(R.id.tv_all);
        mCategoryTv = (TextView) view.findViewById(R.id.tv_category);
        //设置点击事件
        mAllTv.setOnClickListener(new OnTitleClickListener(0));
        mCategoryTv.setOnClickListener(new OnTitleClickListener(1));

        //分别把两个订单的标题保存到list集合
        titleList.clear();
        fragments.clear();
        titleList.add("全部");
        titleList.add("按分类");

        //全部订单
        fragments.add(new AllOrderFragment());
        //按分类订单
        fragments.add(new CategoryOrderFragment());

        pagerAdapter = new PagerAdapter(getChildFragmentManager(), fragments, titleList);
        mViewPager = (NoSlideViewPager) view.findViewById(R.id.order_viewpager);
        // With only two pages, a limit of 1 keeps both child fragments alive, so switching tabs
        // does not rebuild the hidden page.
        mViewPager.setOffscreenPageLimit(1);
        mViewPager.setAdapter(pagerAdapter);

        // This runs before the page-change listener is registered, so it fires no callback; the
        // initial colors and indicator are applied explicitly at the end of this method.
        mViewPager.setCurrentItem(NUM);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            /**
             * 根据每个选择的标题位置设置标题颜色
             */
            @Override
            public void onPageSelected(int position) {

                // The indicator and title color are updated from the pager's callback, so taps on
                // the titles and any other page change both land here.
                show(position);
                setTabTitleColor(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Without these two calls the starting tab would show no indicator image and default title
        // colors until the first page change.
        setTabTitleColor(NUM);
        show(NUM);
    }

    /**
     * Each instance holds the pager index of one title; 0 is for the "全部" title and 1 for the
     * "按分类" title.
     */
    public class OnTitleClickListener implements View.OnClickListener {
        private int index = 0;

        public OnTitleClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            // Visual state is updated only through onPageSelected; tapping the already selected
            // title does not change the page and so triggers no callback.
            mViewPager.setCurrentItem(index);
        }
    }



    /**
     * The selected index gets the theme color and every other title gets black; the array order
     * must match the pager order, so 0 is mAllTv and 1 is mCategoryTv.
     */
    private void setTabTitleColor(int selected) {
        TextView[] tabArray = new TextView[]{mAllTv, mCategoryTv};
        for (int i = 0; i < tabArray.length; i++) {
            tabArray[i].setTextColor(getResources().getColor(selected == i ? R.color.themecolor : R.color.black));
        }
    }

    /**
     * Uses INVISIBLE rather than GONE so the hidden indicator keeps its space and the title row
     * does not shift when tabs change.
     */
    private void show(int position) {
        mAllImage.setVisibility(position == 0 ? View.VISIBLE : View.INVISIBLE);
        mCategoryImage.setVisibility(position == 1 ? View.VISIBLE : View.INVISIBLE);

    }

}
