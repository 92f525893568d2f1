/*
 * Lists the member's mall orders page by page and runs cancel, confirm-receipt and delete on them.
 * initView wires three things: the adapter, whose listener maps an action type and row position to
 * one of three order endpoints; pull-to-refresh paging; and the row click. onResume loads page 1.
 * onSuccesOperation tells the two kinds of reply apart by URL. A list reply fills or extends
 * items, and a successful action shows the server's message and reloads page 1.
 */
package com.lordatix.communityclient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordatix.communityclient.BaseActivity;
import com.lordatix.communityclient.R;
import com.lordatix.communityclient.adapter.FoundOrderAdapter;
import com.lordatix.communityclient.model.PointItems;
import com.lordatix.communityclient.model.PointResponse;
import com.lordatix.communityclient.utils.HttpUtil;
import com.lordatix.communityclient.utils.Utils;
import com.lordatix.communityclient.widget.ProgressHUD;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The member's mall orders; the rows' cancel / confirm-receipt / delete act through the adapter's
 * listener, a row opens FoundOrderDetailActivity.
 */
public class FoundOrderActivity extends BaseActivity {
    PullToRefreshListView listView;
    FoundOrderAdapter adapter;
    List<PointItems> items = new ArrayList<>();
    /**
     * Page to request. A page 1 reply replaces items, and later pages are appended.
     */
    int pageNum = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_found_order);
        initView();
    }

    @Override
    protected void initView() {
        ((TextView) findViewById(R.id.title_name)).setText("我的订单");
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView = (PullToRefreshListView) findViewById(R.id.list_view);
        adapter = new FoundOrderAdapter(this, new FoundOrderAdapter.OnDeleteListener() {
            @Override
            public void delete(String type, int position, String reason) {
                // The position indexes items directly, which is the list the adapter was given, so
                // it must be a row of the current list.
                String order_id = items.get(position).order_id;
                // The type strings must match exactly what FoundOrderAdapter passes; an unknown
                // type sends nothing. Only cancel passes a reason, and the other two pass null so
                // no "reason" key is written.
                if (type.equals("cancle")) {
                    requestAction("client/mall/order/cancel", order_id, reason);
                } else if (type.equals("complete")) {
                    requestAction("client/mall/order/complete", order_id, null);
                } else if (type.equals("delete")) {
                    requestAction("client/mall/order/delete", order_id, null);
                }
            }
        });
        adapter.setItems(items);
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
                Intent intent = new Intent(FoundOrderActivity.this, FoundOrderDetailActivity.class);
                // The order is read through the list view's own adapter at the clicked position,
                // not from items.
                intent.putExtra("order_id", ((PointItems) parent.getAdapter().getItem(position)).order_id);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every return, so paying or cancelling elsewhere shows here.
        pageNum = 1;
        ProgressHUD.showLoadingMessage(this, "正在加载数据...", false);
        request();
    }

    private void request() {
        RequestParams params = new RequestParams(this);
        JSONObject obj = new JSONObject();
        try {
            obj.put("page", "" + pageNum);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.addFormDataPart("data", obj.toString());
        HttpUtil.postPoint("client/mall/order/items", params, this);
    }

    /**
     * All three actions share this request shape: the order id is always sent, and the reason only
     * when one is given.
     */
    private void requestAction(String url, String order_id, String reason) {
        RequestParams params = new RequestParams(this);
        JSONObject obj = new JSONObject();
        try {
            obj.put("order_id", order_id);
            if (reason != null) {
                obj.put("reason", reason);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.addFormDataPart("data", obj.toString());
        ProgressHUD.showLoadingMessage(this, "请稍等...", false);
        HttpUtil.postPoint(url, params, this);
    }

    @Override
    public void onSuccesOperation(String url, PointResponse apiResponse) {
        ProgressHUD.dismiss();
        // Only the list reply ends the pull indicator and changes items; action replies go to the
        // branches below.
        if (url.equals("client/mall/order/items")) {
            listView.onRefreshComplete();
            if (apiResponse.error.equals("0")) {
                if (pageNum == 1) {
                    items.clear();
                }
                items.addAll(apiResponse.data.items);
                adapter.notifyDataSetChanged();
            } else {
                Utils.tipDialog(this, apiResponse.message);
            }
        } else if (apiResponse.error.equals("0")) {
            Toast.makeText(this, apiResponse.message, Toast.LENGTH_SHORT).show();
            // After a successful action the list restarts from page 1, so the changed or deleted
            // order shows its new state.
            pageNum = 1;
            request();
        } else {
            Utils.tipDialog(this, apiResponse.message);
        }
    }

    @Override
    public void onFailureOperation(String url, String msg, int code) {
        super.onFailureOperation(url, msg, code);
        ProgressHUD.dismiss();
        // This handler runs for list and action failures alike, so it ends the pull indicator even
        // when no pull was running.
        listView.onRefreshComplete();
    }
}
