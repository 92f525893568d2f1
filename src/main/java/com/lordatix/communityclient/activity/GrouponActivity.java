/*
 * Lists group-buy deals near the stored location, page by page, optionally limited to one shop.
 * initView reads "shop_id" and "title" from the Intent, sets the title, wires pull-to-refresh and
 * row clicks, and loads page 1. Each request sends the shop id, Global.point's latitude and
 * longitude, and the page. A reply with error "0" replaces the adapter's rows on page 1 and
 * appends them on later pages. A page shorter than Global.PAGESIZE turns off pull-up until the
 * next pull-down.
 */
package com.lordatix.communityclient.activity;

import android.content.Intent;
import android.os.Bundle;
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
import com.lordatix.communityclient.adapter.CashAdapter;
import com.lordatix.communityclient.model.Data;
import com.lordatix.communityclient.utils.ApiResponse;
import com.lordatix.communityclient.utils.Global;
import com.lordatix.communityclient.utils.HttpUtil;
import com.lordatix.communityclient.utils.ToastUtil;
import com.lordatix.communityclient.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 团购列表（附近全部；GroupGoodsActivity 带 "shop_id" 时只列该商家），点击进入团购详情
 */
public class GrouponActivity extends BaseActivity implements View.OnClickListener {
    private PullToRefreshListView mListView;
    private CashAdapter adapter;
    /**
     * Null when the screen opens without the extra; org.json's put then drops the key, so the
     * request carries no shop field.
     */
    private String shop_id;
    /**
     * Next page to ask for.
     */
    private int pageNum = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_groupon);
        initView();
    }

    @Override
    protected void initView() {
        shop_id = getIntent().getStringExtra("shop_id");
        String title = getIntent().getStringExtra("title");
        mTitleBack = (ImageView) findViewById(R.id.title_back);
        mTitleName = (TextView) findViewById(R.id.title_name);
        // When Utils.isEmpty accepts the title, the screen shows plain "团购"; a title "X" gives
        // "X-团购".
        mTitleName.setText(Utils.isEmpty(title) ? "团购" : title + "-团购");
        mTitleBack.setOnClickListener(this);
        mListView = (PullToRefreshListView) findViewById(R.id.groupon_lv);
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        adapter = new CashAdapter(this);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Data item = (Data) parent.getAdapter().getItem(position);
                Intent intent = new Intent(GrouponActivity.this, GroupDetailsActivity.class);
                // The row's Data item supplies tuan_id, and the detail screen is opened with type
                // "group".
                intent.putExtra("tuan_id", item.tuan_id);
                intent.putExtra("type", "group");
                startActivity(intent);
            }
        });
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageNum = 1;
                // Pull-down restores both directions, undoing the PULL_FROM_START mode set after a
                // short last page.
                mListView.setMode(PullToRefreshBase.Mode.BOTH);
                request();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageNum++;
                request();
            }
        });
        request();
    }

    private void request() {
        RequestParams params = new RequestParams(this);
        JSONObject obj = new JSONObject();
        try {
            obj.put("shop_id", shop_id);
            // Global.point must be set before this screen loads. The coordinates go as strings,
            // while the page is put as a number.
            obj.put("lat", Global.point.getLatitude() + "");
            obj.put("lng", Global.point.getLongitude() + "");
            obj.put("page", pageNum);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.addFormDataPart("data", obj.toString());
        HttpUtil.post("client/tuan/items", params, this);
    }

    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        super.onSuccesOperation(url, apiResponse);
        switch (url) {
            case "client/tuan/items":
                mListView.onRefreshComplete();
                if (apiResponse.error.equals("0")) {
                    if (pageNum == 1) {
                        adapter.setDatas(apiResponse.data.items);
                    } else {
                        adapter.appendDatas(apiResponse.data.items);
                    }
                    // A page shorter than PAGESIZE, including an empty one, is taken as the last,
                    // so pull-up is switched off. A full page leaves pull-up on.
                    if (apiResponse.data.items.size() < Global.PAGESIZE) {
                        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                } else {
                    ToastUtil.show(this, apiResponse.message);
                }
                break;
        }
    }

    @Override
    public void onFailureOperation(String url, String msg, int code) {
        super.onFailureOperation(url, msg, code);
        // Only the pull indicator is ended; the rows already shown stay, and the message appears
        // as a toast.
        mListView.onRefreshComplete();
        ToastUtil.show(this, msg);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
        }
    }
}
