/*
 * Pages through the member's red packets with pull-to-refresh and, when opened with type "order",
 * works as a picker. request() posts only the page number. onSuccesOperation replaces the rows on
 * page 1 and appends later pages, and both reply callbacks end the HUD and the pull indicator. In
 * picker mode a tap stores the packet in Global and finishes without an activity result, so the
 * caller must read Global after this screen closes; in any other mode a tap does nothing.
 */
package com.lordatix.communityclient.activity;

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
import com.lordatix.communityclient.utils.Global;
import com.lordatix.communityclient.utils.HttpUtil;
import com.lordatix.communityclient.utils.Utils;
import com.lordatix.communityclient.widget.ProgressHUD;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The member's red packets. With "type" "order" a tap hands the packet to ConfirmOrderActivity
 * through Global.isHongBao, hongbao_id, amount and hongbao_min.
 */
public class RedpaperActivity extends BaseActivity {
    PullToRefreshListView listView;
    ArrayAdapter<Data> adapter;
    /**
     * Only "order" enables picking; null or any other value makes the list view-only.
     */
    String type;
    /**
     * Reset to 1 by a pull-down and raised by a pull-up before request(); the reply handler reads
     * it to replace or append.
     */
    int pageNum = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redpaper);
        type = getIntent().getStringExtra("type");
        initView();
    }

    @Override
    protected void initView() {
        ((TextView) findViewById(R.id.title_name)).setText("我的红包");
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView = (PullToRefreshListView) findViewById(R.id.list_view);
        adapter = new ArrayAdapter<Data>(this, android.R.layout.simple_list_item_2, android.R.id.text1) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                Data item = getItem(position);
                ((TextView) view.findViewById(android.R.id.text1)).setText("¥" + item.amount + "  " + item.title);
                ((TextView) view.findViewById(android.R.id.text2)).setText("满" + item.min_amount + "元可用");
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
                // Calling equals on the literal keeps a null type from throwing.
                if ("order".equals(type)) {
                    // Read through parent.getAdapter(), the adapter the ListView holds, so any
                    // header rows are counted in position.
                    Data item = (Data) parent.getAdapter().getItem(position);
                    // The flag and the three values come from the same item and are all written
                    // before finish, so the caller never sees a partial choice.
                    Global.isHongBao = true;
                    Global.hongbao_id = item.hongbao_id;
                    Global.amount = item.amount;
                    Global.hongbao_min = item.min_amount;
                    finish();
                }
            }
        });
        // The HUD covers only the first load; pulls use the list's own indicator.
        ProgressHUD.showLoadingMessage(this, "正在加载数据...", false);
        request();
    }

    private void request() {
        RequestParams params = new RequestParams(this);
        JSONObject obj = new JSONObject();
        try {
            // Only the page is sent; type changes tap behaviour, not what the server returns.
            obj.put("page", "" + pageNum);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.addFormDataPart("data", obj.toString());
        HttpUtil.post("client/member/hongbao", params, this);
    }

    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        super.onSuccesOperation(url, apiResponse);
        ProgressHUD.dismiss();
        listView.onRefreshComplete();
        if (apiResponse.error.equals("0")) {
            // Page 1 replaces the rows; later pages are appended after them.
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
        // A failed request only closes the HUD and the pull indicator; no message is shown.
        ProgressHUD.dismiss();
        listView.onRefreshComplete();
    }
}
