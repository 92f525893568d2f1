/*
 * Lists the member's coupons page by page in a pull-to-refresh list; tapping a row opens the group
 * order details for that coupon's order_id. The first page loads with a progress overlay.
 * Pull-down resets page to 1 and replaces the rows, and pull-up requests the next page and appends
 * its rows. The pull handlers and the reply callbacks share the page field: an error reply or a
 * failed request rolls it back, so the next pull-up asks for the same page again. FinishRefresh
 * does no work in the background; its only job is to end the refresh spinner.
 */
package com.lordatix.communityclient.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.RequestParams;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordatix.communityclient.BaseActivity;
import com.lordatix.communityclient.R;
import com.lordatix.communityclient.adapter.TicketAdapter;
import com.lordatix.communityclient.model.Data;
import com.lordatix.communityclient.utils.ApiResponse;
import com.lordatix.communityclient.utils.HttpUtil;
import com.lordatix.communityclient.widget.ProgressHUD;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WaitUseActivity extends BaseActivity implements View.OnClickListener{

    private ImageView mBack;
    private TextView mTitleName;
    private PullToRefreshListView listView;
    private ImageView mEmptyIv;

    private TicketAdapter adapter;
    private List<Data> items = new ArrayList<Data>();
    /**
     * One-based page number, sent as a string in the request body; a value of 1 also tells the
     * reply handler to replace rather than append.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wait_use);
        initView();
    }

    @Override
    protected void initView() {
        mBack = (ImageView) findViewById(R.id.title_back);
        mBack.setOnClickListener(this);
        mTitleName = (TextView) findViewById(R.id.title_name);
        mTitleName.setText("券");
        listView = (PullToRefreshListView) findViewById(R.id.list_view);
        mEmptyIv = (ImageView) findViewById(R.id.iv_empty);
        // The empty-state image is shown whenever the adapter has no rows.
        listView.setEmptyView(mEmptyIv);
        adapter = new TicketAdapter(getContext());
        listView.setAdapter(adapter);
        /**
         * listview的点击事件
         */
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position counts the list's header row, so the row comes from the list's own adapter.
                Data item = (Data) parent.getAdapter().getItem(position);
                Intent i = new Intent(WaitUseActivity.this, GroupOrderDetailsActivity.class);
                // The coupon's order_id is what the details screen receives.
                i.putExtra("order_id", item.order_id);
                startActivity(i);
            }
        });
        /**
         * listview的刷新
         */
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getContext(),
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);

                refreshView.getLoadingLayoutProxy()
                        .setLastUpdatedLabel(label);
                // Resetting to 1 makes the reply replace the list instead of appending to it.
                page = 1;
                request("client/member/coupon","" + page, false);
                // The spinner is closed after an empty background task, not when the reply
                // arrives, so rows may update after the spinner is gone.
                new FinishRefresh().execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // page is raised before the reply arrives and put back if the request fails, so a
                // later pull-up asks for that page again.
                page = page + 1;
                request("client/member/coupon","" + page, false);
                new FinishRefresh().execute();
            }
        });
        // Only this first load shows the progress overlay; pulls rely on the list's own spinner.
        request("client/member/coupon","" + page, true);
    }

    //接口：券列表
    public void request(String url, String pageNum, boolean pro){
        RequestParams params = new RequestParams(this);
        String data;
        JSONObject object = new JSONObject();
        try {
            object.put("page", pageNum);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        data = object.toString();
        params.addFormDataPart("data", data);
        if(pro){
            ProgressHUD.showLoadingMessage(WaitUseActivity.this, "正在加载数据...",false);
        }
        HttpUtil.post(url, params, this);
    }

    @Override
    public void onSuccesOperation(String urlString, ApiResponse r) {
        super.onSuccesOperation(urlString, r);
        switch (urlString) {
            case "client/member/coupon":
                // Dismissed on every reply, including those from pulls that never showed the
                // overlay.
                ProgressHUD.dismiss();
                if(r.error.equals("0")){
                    items = r.data.items;
                    // Page 1 replaces the rows; later pages are appended, so after pull-ups to
                    // page 3 the list holds pages 1, 2 and 3 in order.
                    if (page == 1) {
                        adapter.setDatas(items);
                        adapter.notifyDataSetChanged();
                    } else {
                        adapter.appendDatas(items);
                        adapter.notifyDataSetChanged();
                    }
                } else if (page > 1) {
                    page = page - 1;
                }
                break;
        }
    }

    @Override
    public void onFailureOperation(String methodName, String msg, int errorno) {
        super.onFailureOperation(methodName, msg, errorno);
        ProgressHUD.dismiss();
        // For example, if the request for page 2 fails, page returns to 1 and the next pull-up
        // asks for page 2 again.
        if (page > 1) {
            page = page - 1;
        }
    }

    /**
     * doInBackground returns at once; onPostExecute then runs on the main thread, where the
     * refresh view can be updated.
     */
    public class FinishRefresh extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            listView.onRefreshComplete();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.title_back:
                finish();
                break;
        }
    }
}
