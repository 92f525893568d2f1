/*
 * Shows two order pages, group buy and errand, in a pager, with two text tabs above it. Tapping a
 * tab switches the pager, and every page change recolors the tabs, so the highlight follows the
 * pager however it moved.
 */
package com.lordatix.communityclient.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lordatix.communityclient.BaseFragment;
import com.lordatix.communityclient.R;
import com.lordatix.communityclient.adapter.PagerAdapter;
import com.lordatix.communityclient.widget.NoSlideViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单“按分类”：团购订单、跑腿订单两个标签
 */
public class CategoryOrderFragment extends BaseFragment {

    private NoSlideViewPager mViewPager;
    private TextView[] tabs;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_category_order, null);
        // Tab order must match the fragment order below, because tab i selects page i.
        tabs = new TextView[]{(TextView) view.findViewById(R.id.tv_group), (TextView) view.findViewById(R.id.tv_run)};
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(new ToCompleteGroupFragment());
        fragments.add(new ToCompleteRunFragment());
        List<String> titleList = new ArrayList<>();
        titleList.add("团购");
        titleList.add("跑腿");
        mViewPager = (NoSlideViewPager) view.findViewById(R.id.category_viewpager);
        // A limit of 1 keeps the other page alive, so with two pages neither is destroyed when
        // switching.
        mViewPager.setOffscreenPageLimit(1);
        mViewPager.setAdapter(new PagerAdapter(getChildFragmentManager(), fragments, titleList));
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setTabTitleColor(position);
            }
        });
        for (int i = 0; i < tabs.length; i++) {
            // The loop index is copied into a final local so the anonymous listener can capture
            // it.
            final int index = i;
            tabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(index);
                }
            });
        }
        // Colors the initial page by hand; the listener above fires only on later changes.
        setTabTitleColor(0);
        return view;
    }

    private void setTabTitleColor(int selected) {
        for (int i = 0; i < tabs.length; i++) {
            // The selected tab uses the theme color and the rest are black.
            tabs[i].setTextColor(getResources().getColor(selected == i ? R.color.themecolor : R.color.black));
        }
    }
}
