/*
 * Lists market shops near Global.point with pull-to-refresh paging and opens a shop's menu on tap.
 * Each request sends the point's coordinates, tmpl_type "market" and pageNum. The response handler
 * replaces the adapter's rows for page 1 and appends them for later pages. The tap handler
 * forwards the shop's id, title and both status fields that MarketDetailsActivity reads, plus
 * cate_id.
 */
package com.lordatix.communityclient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.RequestParams;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordatix.communityclient.BaseActivity;
import com.lordatix.communityclient.R;
import com.lordatix.communityclient.adapter.ShopAdapter;
import com.lordatix.communityclient.model.Data;
import com.lordatix.communityclient.utils.ApiResponse;
import com.lordatix.communityclient.utils.Global;
import com.lordatix.communityclient.utils.HttpUtil;
import com.lordatix.communityclient.utils.Utils;
import com.lordatix.communityclient.widget.ProgressHUD;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Market (shangchao) shops near Global.point; a row opens MarketDetailsActivity.
 */
public class MarketListActivity extends BaseActivity {
    PullToRefreshListView listView;
    ShopAdapter adapter;
    /**
     * Page requested next: a pull down resets it to 1, and a pull up advances it before the
     * request.
     */
    int pageNum = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_market_list);
        initView();
    }

    @Override
    protected void initView() {
        ((TextView) findViewById(R.id.title_name)).setText("商超");
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView = (PullToRefreshListView) findViewById(R.id.list_view);
        adapter = new ShopAdapter(this);
        listView.setAdapter(adapter);
        // BOTH enables a pull down to reload and a pull up to fetch the next page.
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
                // The row's Data is read through parent.getAdapter() at the position the list
                // reports.
                Data item = (Data) parent.getAdapter().getItem(position);
                Intent intent = new Intent(MarketListActivity.this, MarketDetailsActivity.class);
                intent.putExtra("shop_id", item.shop_id);
                intent.putExtra("cate_id", item.cate_id);
                intent.putExtra("title", item.title);
                // The two statuses decide whether the details screen shows its closed-shop dialog.
                intent.putExtra("yy_status", item.yy_status);
                intent.putExtra("yysj_status", item.yysj_status);
                startActivity(intent);
            }
        });
        // Only the first load shows the indicator; pulls rely on the list's own refresh animation.
        ProgressHUD.showLoadingMessage(this, "正在加载数据...", false);
        request();
    }

    private void request() {
        RequestParams params = new RequestParams(this);
        JSONObject obj = new JSONObject();
        try {
            // Global.point must already hold a location; its coordinates are sent as strings,
            // while page is put as a number.
            obj.put("lat", "" + Global.point.getLatitude());
            obj.put("lng", "" + Global.point.getLongitude());
            obj.put("tmpl_type", "market");
            obj.put("page", pageNum);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.addFormDataPart("data", obj.toString());
        HttpUtil.post("client/waimai/shop/items", params, this);
    }

    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        super.onSuccesOperation(url, apiResponse);
        ProgressHUD.dismiss();
        listView.onRefreshComplete();
        if (apiResponse.error.equals("0")) {
            // Page 1 replaces the rows through setDatas; any later page goes through appendDatas.
            if (pageNum == 1) {
                adapter.setDatas(apiResponse.data.items);
            } else {
                adapter.appendDatas(apiResponse.data.items);
            }
        } else {
            // A server error opens a tip dialog and leaves the current rows in place.
            Utils.tipDialog(this, apiResponse.message);
        }
    }

    @Override
    public void onFailureOperation(String url, String msg, int code) {
        super.onFailureOperation(url, msg, code);
        // A failure clears both the indicator and the pull animation without showing a message.
        ProgressHUD.dismiss();
        listView.onRefreshComplete();
    }
}
