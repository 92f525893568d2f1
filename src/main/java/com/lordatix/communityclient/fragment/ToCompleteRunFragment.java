/*
 * Shows the user's errand orders (from "paotui", type "0") in a pull-to-refresh list, loaded page
 * by page from "client/member/order/items". initView wires the list and then calls lazyLoad, which
 * sends the first request with a loading dialog once the inherited isVisible flag, isPrepared and
 * a not-yet-successful load allow it. request posts a JSON body through HttpUtil with this
 * fragment as callback. onSuccesOperation either replaces the adapter's rows (pageNum 1) or
 * appends them. Pull-down, pull-up and EventBus refresh messages reuse request, and the EventBus
 * registration made in onCreate is undone in onDestroy.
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

import cn.finalteam.okhttpfinal.RequestParams;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordatix.communityclient.CustomerBaseFragment;
import com.lordatix.communityclient.R;
import com.lordatix.communityclient.activity.RunOrderDetailsActivity;
import com.lordatix.communityclient.adapter.RunOderAdapter;
import com.lordatix.communityclient.model.Data;
import com.lordatix.communityclient.model.RefreshEvent;
import com.lordatix.communityclient.utils.ApiResponse;
import com.lordatix.communityclient.utils.HttpUtil;
import com.lordatix.communityclient.utils.Utils;
import com.lordatix.communityclient.widget.ProgressHUD;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class ToCompleteRunFragment extends CustomerBaseFragment {

    /**
     * Holds only the items of the last successful page; the adapter keeps the accumulated rows.
     */
    private List<Data> datas = new ArrayList<>();
    private RunOderAdapter adapter;
    PullToRefreshListView listview;
    /**
     * One-based page counter: pull-down and event refreshes reset it to 1, pull-up adds 1.
     */
    int pageNum = 1;
    private ImageView mEmptyView;

    /**
     * Set at the end of initView so lazyLoad never sends a request before listview and adapter
     * exist.
     */
    private boolean isPrepared = false;
    /**
     * Becomes true only after a successful page, so a failed first load lets a later lazyLoad call
     * try again.
     */
    private boolean mHasLoadedOnce = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_market, null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        listview = (PullToRefreshListView) view.findViewById(R.id.list_view);
        mEmptyView = (ImageView) view.findViewById(R.id.iv_empty);
        listview.setEmptyView(mEmptyView);

        adapter = new RunOderAdapter(getActivity());
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(getContext(), RunOrderDetailsActivity.class);
                // The list's header row comes first.
                i.putExtra("order_id", adapter.getDatas().get(position - 1).order_id);
                startActivity(i);
            }
        });
        listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(
                        getActivity(),
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                pageNum = 1;
                request("client/member/order/items", "paotui", "0", "" + pageNum, false);
                // Closes the pull indicator right after sending, not when the reply arrives.
                new FinishRefresh().execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page is advanced before the response and put back if the request fails; an
                // empty page still leaves pageNum one higher.
                pageNum += 1;
                request("client/member/order/items", "paotui", "0", "" + pageNum, false);
                new FinishRefresh().execute();

            }
        });
        isPrepared = true;
        lazyLoad();
    }

    /**
     * Exists only to call onRefreshComplete from onPostExecute, which runs on the main thread
     * after an empty doInBackground.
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

    /**
     * Builds {"from","type","page"} as a JSON string in the form field "data"; a JSONException is
     * only logged, leaving those keys out. isFirst is true only from lazyLoad, so only the first
     * load shows the loading dialog, which both callbacks dismiss.
     */
    public void request(String url, String from, String type, String page, boolean isFirst) {
        RequestParams params = new RequestParams(this);
        JSONObject object = new JSONObject();
        try {
            object.put("from", from);
            object.put("type", type);
            object.put("page", page);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = object.toString();
        params.addFormDataPart("data", data);
        if (isFirst) {
            ProgressHUD.showLoadingMessage(getActivity(), "正在加载数据...", false);
        }

        HttpUtil.post(url, params, this);
    }

    @Override
    protected void lazyLoad() {
        // After the first success mHasLoadedOnce blocks further calls; later pages come only from
        // the pull handlers and refresh events.
        if (!isVisible || mHasLoadedOnce || !isPrepared) {
            return;
        }
        request("client/member/order/items", "paotui", "0", "" + pageNum, true);

    }

    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        super.onSuccesOperation(url, apiResponse);
        switch (url) {
            case "client/member/order/items":
                ProgressHUD.dismiss();
                // An error value of "0" marks success; any other value shows the server's message
                // instead.
                if (apiResponse.error.equals("0")) {
                    datas = apiResponse.data.items;
                    // pageNum 1 replaces the rows and any higher page appends; e.g. if pages 1 and
                    // 2 each bring ten items, the adapter holds twenty.
                    if (pageNum == 1) {
                        adapter.setDatas(datas);
                        adapter.notifyDataSetChanged();
                    } else {
                        adapter.appendDatas(datas);
                        adapter.notifyDataSetChanged();
                    }
                    mHasLoadedOnce = true;
                } else {
                    // Puts back the page a pull-up advanced, e.g. 3 back to 2, so the next pull-up
                    // asks for page 3 again; page 1 is never lowered.
                    if (pageNum > 1) pageNum -= 1;
                    Utils.tipDialog(getActivity(), apiResponse.message);
                }
                break;
        }
    }

    @Override
    public void onFailureOperation(String url, String msg, int code) {
        super.onFailureOperation(url, msg, code);
        ProgressHUD.dismiss();
        // Same page rollback as an error reply. Code 1003 shows a network-check tip, 1001 and 1004
        // a server-busy tip, and any other code shows no dialog.
        if (pageNum > 1) pageNum -= 1;
        if(code==1003){
            Utils.tipDialog(getActivity(), "网络可能异常,请检查网络");
        }else if(code==1001||code==1004){
            Utils.tipDialog(getActivity(), "服务器繁忙");
        }
    }
    @Subscribe
    public void onEventMainThread(RefreshEvent event) {
        String msg = event.getmMsg();
        // Reloads from page 1, replacing the list.
        if (msg.equals("run_detail_order_refresh") || msg.equals("order_pay_refresh") ) {
            pageNum = 1;
            request("client/member/order/items", "paotui", "0", "" + pageNum, false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate so the bus stops delivering events to this
        // fragment once it is destroyed.
        EventBus.getDefault().unregister(this);
    }
}
