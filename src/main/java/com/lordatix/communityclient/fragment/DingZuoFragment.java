/*
 * Shows a paged list of dingzuo items inside a pull-to-refresh scroll view and opens a detail
 * screen for a tapped item. Every load posts the current page number to one endpoint. Pull-down
 * resets to page 1 and flags the next success to replace the list, while pull-up moves to the next
 * page and appends. The success and failure callbacks share pageNum, isRefresh and items with the
 * listeners, and a failed later page rolls pageNum back.
 */
package com.lordatix.communityclient.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.format.DateUtils;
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
import com.lordatix.communityclient.activity.DingZuoDetailActivity;
import com.lordatix.communityclient.adapter.DingZuoAdapter;
import com.lordatix.communityclient.model.Data;
import com.lordatix.communityclient.utils.ApiResponse;
import com.lordatix.communityclient.utils.Global;
import com.lordatix.communityclient.utils.HttpUtil;
import com.lordatix.communityclient.widget.ListViewForScrollView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DingZuoFragment extends BaseFragment {
    PullToRefreshScrollView scrollView;
    ListViewForScrollView mDingzuoLv;
    /**
     * 1-based page sent to the server; it is reset before a pull-down request and advanced before
     * a pull-up one.
     */
    int pageNum = 1;
    /**
     * Pull-down sets this so the next successful response clears items before adding and then
     * clears the flag; pull-up and the first load leave it false, so their results are appended.
     */
    boolean isRefresh = false;
    int itemCount;
    DingZuoAdapter dingZuoAdapter;
    /**
     * All items loaded so far across pages, in server order; the click handler indexes it by list
     * position, so it must stay in step with what the adapter shows.
     */
    List<Data> items = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dingzuo, null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        scrollView = (PullToRefreshScrollView) view.findViewById(R.id.scrollview);
        mDingzuoLv = (ListViewForScrollView) view.findViewById(R.id.dingzuo_lv);
        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Restarting at page 1 and setting BOTH again undoes a PULL_FROM_START left by an
                // earlier short page, so pull-up works again after a refresh.
                pageNum = 1;
                isRefresh = true;
                scrollView.setMode(PullToRefreshBase.Mode.BOTH);
                requestDingzuo("client/yuyue/dingzuo/items");
            }


            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Incremented before the request; if the request fails, the callbacks decrement
                // it, e.g. a failed page 3 returns pageNum to 2, so the next pull-up asks for page
                // 3 again.
                pageNum++;
                isRefresh = false;
                requestDingzuo("client/yuyue/dingzuo/items");
            }

        });

        dingZuoAdapter = new DingZuoAdapter(getActivity());
        mDingzuoLv.setAdapter(dingZuoAdapter);
        mDingzuoLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list view position indexes items directly because the adapter was given this
                // same list in onSuccesOperation.
                String dingzuo_id = items.get(position).dingzuo_id;
                Intent intent = new Intent();
                intent.setClass(getActivity(), DingZuoDetailActivity.class);
                intent.putExtra("from", "book");
                intent.putExtra("dingzuo_id", dingzuo_id);
                startActivity(intent);
            }
        });

        // First load: pageNum is 1 and isRefresh is false, so the result is appended to the
        // still-empty list.
        requestDingzuo("client/yuyue/dingzuo/items");
    }

    private void requestDingzuo(String api) {
        // The page goes as JSON, e.g. {"page":2}, in a single form field named data; the reply
        // comes back through onSuccesOperation with the same api string as its url.
        RequestParams params=new RequestParams(this);
        JSONObject obj=new JSONObject();
        try {
            obj.put("page", pageNum);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data=obj.toString();
        params.addFormDataPart("data",data);
        HttpUtil.post(api,params,this);
    }

    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        super.onSuccesOperation(url, apiResponse);
        switch (url) {
            case "client/yuyue/dingzuo/items":
                if (apiResponse.error.equals("0")) {
                    // Any error value other than "0" leaves the list untouched.
                    itemCount = apiResponse.data.items.size();
                    if(isRefresh) {
                        items.clear();
                        isRefresh=false;
                    }
                    for(int i = 0; i<itemCount;i++) {
                        items.add(apiResponse.data.items.get(i));
                    }
                    // fewer than a full page means there is nothing more to load
                    if(itemCount<Global.PAGESIZE){
                        // Once pull-up is disabled here, only the next pull-down turns it back on
                        // by restoring BOTH.
                        scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                    dingZuoAdapter.setItems(items);
                    dingZuoAdapter.notifyDataSetChanged();
                } else if (pageNum > 1) {
                    // a failed pull-up asks for the same page next time
                    pageNum--;
                }
                // Runs after both a good reply and a server error, so the refresh indicator always
                // stops.
                scrollView.onRefreshComplete();
            break;
        }
    }

    @Override
    public void onFailureOperation(String url, String msg, int code) {
        super.onFailureOperation(url, msg, code);
        // Page 1 is never decremented, so pageNum stays at 1 or above.
        if (pageNum > 1) {
            pageNum--;
        }
        scrollView.onRefreshComplete();
    }
}
