/*
 * Lists the member's orders of every type, a page at a time, in a pull-to-refresh list. The first
 * request waits until the fragment is both built and visible, through lazyLoad. Later loads come
 * from pulling down (page 1, replacing rows), pulling up (next page, appending) or an
 * order-related RefreshEvent. A tap opens the details screen that matches the order's origin.
 */
package com.lordatix.communityclient.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.finalteam.okhttpfinal.RequestParams;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordatix.communityclient.CustomerBaseFragment;
import com.lordatix.communityclient.R;
import com.lordatix.communityclient.activity.GroupOrderDetailsActivity;
import com.lordatix.communityclient.activity.MarketOrderDetails;
import com.lordatix.communityclient.activity.RunOrderDetailsActivity;
import com.lordatix.communityclient.adapter.GroupOderAdapter;
import com.lordatix.communityclient.model.Data;
import com.lordatix.communityclient.model.RefreshEvent;
import com.lordatix.communityclient.utils.ApiResponse;
import com.lordatix.communityclient.utils.Global;
import com.lordatix.communityclient.utils.HttpUtil;
import com.lordatix.communityclient.utils.Utils;
import com.lordatix.communityclient.widget.ProgressHUD;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 全部订单（所有类型、所有状态，分页），点击按订单类型进入对应的详情页
 */
public class AllOrderFragment extends CustomerBaseFragment {

    private PullToRefreshListView listview;
    private GroupOderAdapter adapter;
    /**
     * Page sent with the next request; onSuccesOperation compares it with 1 to decide between
     * replacing and appending rows.
     */
    private int pageNum = 1;
    /**
     * Set once the view exists, so lazyLoad cannot request before listview and adapter are built.
     */
    private boolean isPrepared = false;
    /**
     * Becomes true only after a successful response; it blocks repeat lazy loads and lets
     * RefreshEvents reload.
     */
    private boolean mHasLoadedOnce = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so events reach this fragment only while
        // it exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /** An order paid, cancelled or confirmed elsewhere: the shown list reloads from page 1. */
    @Subscribe
    public void onEventMainThread(RefreshEvent event) {
        // Ignored until the first load succeeds and unless the message contains "order_"; the list
        // then restarts at page 1 without the loading overlay.
        if (mHasLoadedOnce && event.getmMsg().contains("order_")) {
            pageNum = 1;
            request(false);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_market, null);
        listview = (PullToRefreshListView) view.findViewById(R.id.list_view);
        listview.setEmptyView(view.findViewById(R.id.iv_empty));
        adapter = new GroupOderAdapter(getActivity());
        listview.setAdapter(adapter);
        listview.setMode(PullToRefreshBase.Mode.BOTH);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is read through the list's own adapter rather than the field, so
                // position maps correctly even when the pull-to-refresh list counts header rows.
                Data item = (Data) parent.getAdapter().getItem(position);
                Intent i = new Intent();
                // "paotui" opens the errand details, "tuan" the group-buy details, and anything
                // else, including a null origin, the market order details.
                if ("paotui".equals(item.from)) {
                    i.setClass(getActivity(), RunOrderDetailsActivity.class);
                } else if ("tuan".equals(item.from)) {
                    i.setClass(getActivity(), GroupOrderDetailsActivity.class);
                } else {
                    i.setClass(getActivity(), MarketOrderDetails.class);
                }
                i.putExtra("order_id", item.order_id);
                startActivity(i);
            }
        });
        listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageNum = 1;
                request(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageNum++;
                request(false);
            }
        });
        // The flag must be set before lazyLoad, which returns early without it.
        isPrepared = true;
        lazyLoad();
        return view;
    }

    private void request(boolean isFirst) {
        RequestParams params = new RequestParams(this);
        JSONObject object = new JSONObject();
        try {
            // The page goes out as a string inside the JSON sent as form field "data".
            object.put("page", pageNum + "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.addFormDataPart("data", object.toString());
        // Only the first load shows the blocking overlay; pulls show the list's own refresh
        // indicator.
        if (isFirst) {
            ProgressHUD.showLoadingMessage(getActivity(), "正在加载数据...", false);
        }
        HttpUtil.post("client/member/order/items", params, this);
    }

    @Override
    protected void lazyLoad() {
        if (isVisible && !mHasLoadedOnce && isPrepared) {
            request(true);
        }
    }

    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        super.onSuccesOperation(url, apiResponse);
        ProgressHUD.dismiss();
        // Ends the pull animation whatever the result.
        listview.onRefreshComplete();
        if (apiResponse.error.equals("0")) {
            if (pageNum == 1) {
                adapter.setDatas(apiResponse.data.items);
            } else {
                adapter.appendDatas(apiResponse.data.items);
            }
            // A page shorter than Global.PAGESIZE means the last page was reached, so pull-up is
            // turned off; a full page turns it back on.
            listview.setMode(apiResponse.data.items.size() < Global.PAGESIZE ? PullToRefreshBase.Mode.PULL_FROM_START : PullToRefreshBase.Mode.BOTH);
            mHasLoadedOnce = true;
        } else {
            Utils.tipDialog(getActivity(), apiResponse.message);
        }
    }

    @Override
    public void onFailureOperation(String url, String msg, int code) {
        super.onFailureOperation(url, msg, code);
        ProgressHUD.dismiss();
        listview.onRefreshComplete();
        // Code 1003 gets the check-your-network message; any other code gets the server-busy one.
        Utils.tipDialog(getActivity(), code == 1003 ? "网络可能异常,请检查网络" : "服务器繁忙");
    }
}
