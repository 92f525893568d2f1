/*
 * Shows a shop's evaluations in a list nested inside a scroll view that can only be pulled from
 * its bottom end. initView fills the adapter with nine newly constructed Data objects before
 * calling requestEva for page 1. Each pull-up then raises pageNum by one and passes it to
 * requestEva.
 */
package com.lordatix.communityclient.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lordatix.communityclient.BaseFragment;
import com.lordatix.communityclient.R;
import com.lordatix.communityclient.adapter.MarketEvaluationAdapter;
import com.lordatix.communityclient.model.Data;
import com.lordatix.communityclient.widget.ListViewForScrollView;

import java.util.ArrayList;
import java.util.List;

public class WaimaiEvaluationFragment extends BaseFragment {

    ListViewForScrollView mEvaluationLv;
    RatingBar mFoodRb;
    RatingBar mServerRb;
    TextView mPercentTv;
    TextView mTipsTv;
    PullToRefreshScrollView scrollView;
    MarketEvaluationAdapter adapter;
    int pageNum = 1;
    int shop_id;
    String praise;
    int j;
    List<Data> items = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_waimai_evaluation, null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        mFoodRb = (RatingBar) view.findViewById(R.id.evaluation_ratingbar_kw);
        mEvaluationLv = (ListViewForScrollView) view.findViewById(R.id.evaluation_lv);
        mTipsTv = (TextView) view.findViewById(R.id.evaluation_tips);
        scrollView = (PullToRefreshScrollView) view.findViewById(R.id.evalution_scroll);
        // Keeps the nested list from taking focus, which would make the enclosing scroll view jump
        // to it when laid out.
        mEvaluationLv.setFocusable(false);
        // Only pull-from-end gestures are allowed, so onPullDownToRefresh is never triggered.
        scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // pageNum starts at 1, so the first pull-up asks for page 2; nothing here lowers
                // or resets it.
                pageNum += 1;
                requestEva(pageNum);
            }
        });
        adapter = new MarketEvaluationAdapter(getActivity());
        List<Data> datas = new ArrayList<>();
        Data data = null;
        // Nine default Data objects give the list nine rows before any reply.
        for (int i = 0; i < 9; i++) {
            data = new Data();
            datas.add(data);
        }
        adapter.setDatas(datas);
        mEvaluationLv.setAdapter(adapter);
        requestEva(pageNum);
    }

    private void requestEva(int page) {

    }
}
