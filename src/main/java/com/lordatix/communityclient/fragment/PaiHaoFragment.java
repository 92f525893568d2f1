/*
 * Lists the member's queue tickets, a page at a time, inside a pull-to-refresh scroll view. The
 * list is reloaded from page 1 in onResume and extended by pull-up. Responses fill the items list
 * in place, and row taps read the ticket id from it by position.
 */
package com.lordatix.communityclient.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ScrollView;

import cn.finalteam.okhttpfinal.RequestParams;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lordatix.communityclient.BaseFragment;
import com.lordatix.communityclient.R;
import com.lordatix.communityclient.activity.PaiHaoDetailActivity;
import com.lordatix.communityclient.adapter.PaiHaoAdapter;
import com.lordatix.communityclient.model.Data;
import com.lordatix.communityclient.utils.ApiResponse;
import com.lordatix.communityclient.utils.Global;
import com.lordatix.communityclient.utils.HttpUtil;
import com.lordatix.communityclient.widget.ListViewForScrollView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The member's queue tickets (page "排队" of BookActivity); a row opens the ticket's detail.
 */
public class PaiHaoFragment extends BaseFragment {
    PullToRefreshScrollView scrollView;
    ListViewForScrollView mPaihaoLv;
    int pageNum = 1;
    PaiHaoAdapter paiHaoAdapter;
    /**
     * Filled in place by onSuccesOperation and read by row clicks; the adapter is given this same
     * list and notified after changes.
     */
    List<Data> items = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout also named for table booking; only the scroll view and list ids are
        // used.
        View view = inflater.inflate(R.layout.fragment_dingzuo, null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        scrollView = (PullToRefreshScrollView) view.findViewById(R.id.scrollview);
        mPaihaoLv = (ListViewForScrollView) view.findViewById(R.id.dingzuo_lv);
        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                pageNum = 1;
                // Pull-down restarts at page 1 so the response replaces the list.
                requestPaidui("client/yuyue/paidui/items");
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                pageNum++;
                requestPaidui("client/yuyue/paidui/items");
            }
        });

        // The adapter gets the list before any data arrives, so it starts empty.
        paiHaoAdapter = new PaiHaoAdapter(getActivity());
        paiHaoAdapter.setItems(items);
        mPaihaoLv.setAdapter(paiHaoAdapter);
        mPaihaoLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), PaiHaoDetailActivity.class);
                intent.putExtra("from", "book");
                // The position is used directly as the index into items, together with "book" as
                // the origin.
                intent.putExtra("paidui_id", items.get(position).paidui_id);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every return, so a ticket cancelled or deleted in its detail shows at once.
        pageNum = 1;
        // onResume runs after onCreateView, so this is also the first load; there is no load in
        // onCreateView.
        requestPaidui("client/yuyue/paidui/items");
    }

    /**
     * The endpoint is passed in, and onSuccesOperation matches responses on that same string.
     */
    private void requestPaidui(String api) {
        RequestParams params = new RequestParams(this);
        JSONObject obj = new JSONObject();
        try {
            obj.put("page", pageNum);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.addFormDataPart("data", obj.toString());
        HttpUtil.post(api, params, this);
    }

    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        super.onSuccesOperation(url, apiResponse);
        switch (url) {
            case "client/yuyue/paidui/items":
                if (apiResponse.error.equals("0")) {
                    // Page 1 clears the old tickets so the response replaces them; later pages
                    // append.
                    if (pageNum == 1) {
                        items.clear();
                    }
                    items.addAll(apiResponse.data.items);
                    // fewer than a full page means there is nothing more to load
                    scrollView.setMode(apiResponse.data.items.size() < Global.PAGESIZE
                            ? PullToRefreshBase.Mode.PULL_FROM_START : PullToRefreshBase.Mode.BOTH);
                    paiHaoAdapter.notifyDataSetChanged();
                }
                // Runs for error responses too, so the pull indicator always stops.
                scrollView.onRefreshComplete();
                break;
        }
    }

    @Override
    public void onFailureOperation(String url, String msg, int code) {
        super.onFailureOperation(url, msg, code);
        // Failures only stop the pull indicator; nothing is shown to the user.
        scrollView.onRefreshComplete();
    }
}
