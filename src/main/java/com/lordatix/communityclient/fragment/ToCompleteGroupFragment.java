/*
 * Lists the user's group-buy orders in a pull-to-refresh list, fetched page by page from the
 * order-items endpoint with from "tuan" and type "0". The shared pageNum decides which page is
 * requested and, when the reply arrives, whether the adapter data is replaced (page 1) or appended
 * (later pages). Pull-down resets to page 1, pull-up moves to the next page, and a failed request
 * moves the counter back. The first load waits until the views are bound and the fragment is
 * visible, and payment or detail-refresh events reload page 1. Tapping a row opens the detail
 * screen for that order.
 */
package com.lordatix.communityclient.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordatix.communityclient.CustomerBaseFragment;
import com.lordatix.communityclient.R;
import com.lordatix.communityclient.activity.GroupOrderDetailsActivity;
import com.lordatix.communityclient.adapter.GroupOderAdapter;
import com.lordatix.communityclient.model.Data;
import com.lordatix.communityclient.model.RefreshEvent;
import com.lordatix.communityclient.utils.ApiResponse;
import com.lordatix.communityclient.utils.HttpUtil;
import com.lordatix.communityclient.widget.ProgressHUD;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 待完成团购订单fragment
 *
 */

public class ToCompleteGroupFragment extends CustomerBaseFragment {
    PullToRefreshListView listview;
    private GroupOderAdapter adapter;

    private List<Data> datas = new ArrayList<>();
    /**
     * Page of the most recent request, starting at 1. onSuccesOperation reads it to choose between
     * replace and append, so it must be set before request is called.
     */
    int pageNum = 1;

    private boolean isPrepared = false;
    /**
     * Set only by a successful items reply, so lazyLoad retries after a failed first load.
     */
    private boolean mHasLoadedOnce = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_market,null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        listview = (PullToRefreshListView)view.findViewById(R.id.list_view);
        ImageView emptyview = (ImageView)view.findViewById(R.id.iv_empty);
        // The list shows this image when the adapter has no rows.
        listview.setEmptyView(emptyview);
        adapter = new GroupOderAdapter(getContext());
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position counts the refresh header that PullToRefreshListView puts above the
                // rows, so adapter row n arrives as n + 1.
                Data data = adapter.getDatas().get(position - 1);
                Intent i = new Intent(getContext(), GroupOrderDetailsActivity.class);
                i.putExtra("order_id", data.order_id);
                startActivity(i);
            }
        });
         listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
             @Override
             public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                 String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                         DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                 | DateUtils.FORMAT_ABBREV_ALL);
                 refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                 // Back to page 1 so the reply replaces the list instead of being appended, e.g.
                 // after the user has paged to 3.
                 pageNum = 1;
                 request("client/member/order/items","tuan","0", pageNum+"",false);
                 // Closes the pull header right after this callback returns, without waiting for
                 // the reply.
                 new FinishRefresh().execute();
             }

             @Override
             public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                 // Incremented before the request and put back if it fails, so a later pull-up asks
                 // for that page again; an empty page still advances the counter.
                 pageNum++;
                 request("client/member/order/items","tuan","0", pageNum+"",false);

                 new FinishRefresh().execute();
             }
         });

        isPrepared = true;
        lazyLoad();
    }

    /**
     * Builds the JSON for the data form field, e.g. {"from":"tuan","type":"0","page":"2"}, with
     * page sent as a string. isFirst only decides whether the loading HUD is shown.
     */
    public void request(String url,String from,String type,String page,boolean isFirst) {
        RequestParams params = new RequestParams(this);
        JSONObject object = new JSONObject();
        try {
            object.put("from",from);
            object.put("type",type);
            object.put("page",page);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String data = object.toString();

        params.addFormDataPart("data",data);

        if (isFirst) {
            ProgressHUD.showLoadingMessage(getActivity(), "正在加载数据...", false);
        }

        HttpUtil.post(url,params,this);
    }

    @Override
    protected void lazyLoad() {
        if (isVisible && !mHasLoadedOnce && isPrepared) {
            // Uses the current pageNum, which is 1 unless pulls happened before the first load
            // succeeded.
            request("client/member/order/items","tuan","0", pageNum+"",true);
        }
    }



    //刷新订单
    @Subscribe
    public void onEventMainThread(RefreshEvent event) {
        String msg = event.getmMsg();
        if (msg.equals("order_pay_refresh") || msg.equals("market_detail_order_refresh")) {
            // Reloads from page 1, where a just-paid order is.
            pageNum = 1;
            // Passing true shows the HUD, unlike the pull-to-refresh requests.
            request("client/member/order/items","tuan","0", pageNum+"",true);
        }
    }

    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        super.onSuccesOperation(url, apiResponse);
        switch (url) {
            case "client/member/order/items" :
                ProgressHUD.dismiss();
                if (apiResponse.error.equals("0")) {
                    datas = apiResponse.data.items;
                    // After a pull-up to page 2, the reply is added under page 1's rows; a reply
                    // while pageNum is 1 replaces everything.
                    if (pageNum == 1) {
                        adapter.setDatas(datas);
                        adapter.notifyDataSetChanged();
                    } else {
                        adapter.appendDatas(datas);
                        adapter.notifyDataSetChanged();
                    }
                    mHasLoadedOnce = true;
                } else {
                    // Never goes below 1, so after a failed page-1 load the next reply still
                    // replaces the list.
                    if (pageNum > 1) pageNum--;
                    Toast.makeText(getContext(),apiResponse.message,Toast.LENGTH_SHORT).show();
                }

                break;
        }
    }

    @Override
    public void onFailureOperation(String url, String msg, int code) {
        super.onFailureOperation(url, msg, code);
        ProgressHUD.dismiss();
        // Same step back as for an error reply. Codes other than 1003, 1001 and 1004 show no
        // message here.
        if (pageNum > 1) pageNum--;

        if (code == 1003) {
            Toast.makeText(getContext(),"网络可能异常,请检查网络",Toast.LENGTH_SHORT).show();
        } else if (code == 1001 || code == 1004) {
            Toast.makeText(getContext()," 服务器繁忙",Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Empty background work; onPostExecute runs on the main thread after the refresh callback has
     * returned and closes the pull header.
     */
    public class FinishRefresh extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            listview.onRefreshComplete();
        }
    }
}
