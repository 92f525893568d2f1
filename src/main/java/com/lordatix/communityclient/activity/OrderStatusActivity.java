/*
 * Lists the member's orders filtered by the "status" extra, which is sent as the request's "type"
 * and also picks the title. Loading is driven from onResume, so the list is fetched on first
 * display and again each time the screen returns to the front. Pulls reuse the same request() with
 * pageNum reset or advanced. Replies replace the rows on page 1 and append otherwise, and a tap
 * routes the order to one of three detail screens by its "from" field, passing only order_id.
 */
package com.lordatix.communityclient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.RequestParams;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordatix.communityclient.BaseActivity;
import com.lordatix.communityclient.R;
import com.lordatix.communityclient.model.Data;
import com.lordatix.communityclient.utils.ApiResponse;
import com.lordatix.communityclient.utils.HttpUtil;
import com.lordatix.communityclient.utils.Utils;
import com.lordatix.communityclient.widget.ProgressHUD;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The member's orders in one state: "status" is "wait" (unpaid), "evaluate" or "cancle". A row
 * opens the detail screen of its kind of order.
 */
public class OrderStatusActivity extends BaseActivity {
    PullToRefreshListView listView;
    ArrayAdapter<Data> adapter;
    /**
     * Read once in onCreate; any value other than "wait" or "evaluate", null included, titles the
     * screen as cancelled.
     */
    String status;
    int pageNum = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_status);
        status = getIntent().getStringExtra("status");
        initView();
    }

    @Override
    protected void initView() {
        ((TextView) findViewById(R.id.title_name)).setText(
                "wait".equals(status) ? "待付款" : "evaluate".equals(status) ? "待评价" : "已取消");
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView = (PullToRefreshListView) findViewById(R.id.list_view);
        // The first line holds the title and status label, e.g. title "A" with label "B" shows "A
        // B"; the second holds the amount after a ¥ sign.
        adapter = new ArrayAdapter<Data>(this, android.R.layout.simple_list_item_2, android.R.id.text1) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                Data item = getItem(position);
                ((TextView) view.findViewById(android.R.id.text1)).setText(item.title + "  " + item.order_status_label);
                ((TextView) view.findViewById(android.R.id.text2)).setText("¥" + item.amount);
                return view;
            }
        };
        listView.setAdapter(adapter);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageNum = 1;
                request();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageNum++;
                request();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row is read through parent.getAdapter(), the adapter the ListView actually
                // holds, whose positions include any header rows the pull-to-refresh list adds.
                Data item = (Data) parent.getAdapter().getItem(position);
                Intent i = new Intent();
                // "paotui" opens RunOrderDetailsActivity and "tuan" opens
                // GroupOrderDetailsActivity; any other value, null included, opens
                // MarketOrderDetails.
                if ("paotui".equals(item.from)) {
                    i.setClass(OrderStatusActivity.this, RunOrderDetailsActivity.class);
                } else if ("tuan".equals(item.from)) {
                    i.setClass(OrderStatusActivity.this, GroupOrderDetailsActivity.class);
                } else {
                    i.setClass(OrderStatusActivity.this, MarketOrderDetails.class);
                }
                i.putExtra("order_id", item.order_id);
                startActivity(i);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every return, so a paid, rated or cancelled order leaves the list.
        pageNum = 1;
        // The HUD shows on every resume, not only the first load.
        ProgressHUD.showLoadingMessage(this, "正在加载数据...", false);
        request();
    }

    private void request() {
        RequestParams params = new RequestParams(this);
        JSONObject obj = new JSONObject();
        try {
            // type carries the status filter; the page goes as a string, e.g. "3" after two
            // pull-ups.
            obj.put("type", status);
            obj.put("page", "" + pageNum);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.addFormDataPart("data", obj.toString());
        HttpUtil.post("client/member/order/items", params, this);
    }

    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        super.onSuccesOperation(url, apiResponse);
        ProgressHUD.dismiss();
        listView.onRefreshComplete();
        if (apiResponse.error.equals("0")) {
            // Page 1 replaces the rows, so a reload in onResume drops orders that no longer match;
            // later pages are appended.
            if (pageNum == 1) {
                adapter.clear();
            }
            adapter.addAll(apiResponse.data.items);
        } else {
            // Errors show in a dialog and leave the previous rows in place.
            Utils.tipDialog(this, apiResponse.message);
        }
    }

    @Override
    public void onFailureOperation(String url, String msg, int code) {
        super.onFailureOperation(url, msg, code);
        // A failed request only closes the HUD and the pull indicator; no message is shown here.
        ProgressHUD.dismiss();
        listView.onRefreshComplete();
    }
}
