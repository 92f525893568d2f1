/*
 * Searches shops by keyword near the current location and pages through the results. A tap on the
 * search button stores the trimmed keyword, resets to page 1 and calls request(). Pulling up from
 * the list end increments pageNum and calls request() again with the same stored keyword.
 * onSuccesOperation replaces the adapter's list for page 1 and appends for later pages, then turns
 * pull-up on or off depending on whether the page was full. Tapping a result opens
 * ShopDetailsActivity with the shop's id and title.
 */
package com.lordatix.communityclient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.RequestParams;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordatix.communityclient.BaseActivity;
import com.lordatix.communityclient.R;
import com.lordatix.communityclient.adapter.SearchAdapter;
import com.lordatix.communityclient.model.Data;
import com.lordatix.communityclient.utils.ApiResponse;
import com.lordatix.communityclient.utils.Global;
import com.lordatix.communityclient.utils.HttpUtil;
import com.lordatix.communityclient.utils.ToastUtil;
import com.lordatix.communityclient.utils.Utils;
import com.lordatix.communityclient.widget.ProgressHUD;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索商家：按关键字查找附近商家，点击进入商家详情
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener {
    private EditText mSearchEt;
    private PullToRefreshListView mListView;
    private SearchAdapter adapter;
    /**
     * Keyword of the last accepted search. Paging reuses it, so editing the text box does not
     * change later pages until the button is pressed again.
     */
    private String keyword;
    /**
     * 1-based page index sent to the server. onSuccesOperation compares it with 1 to decide
     * between replacing and appending.
     */
    private int pageNum = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        initView();
    }

    @Override
    protected void initView() {
        mTitleBack = (ImageView) findViewById(R.id.title_back);
        mTitleBack.setOnClickListener(this);
        mSearchEt = (EditText) findViewById(R.id.search_et);
        findViewById(R.id.search_btn).setOnClickListener(this);
        mListView = (PullToRefreshListView) findViewById(R.id.search_lv);
        // Pull-to-refresh stays off until a first full page arrives, so an empty list cannot
        // trigger paging.
        mListView.setMode(PullToRefreshBase.Mode.DISABLED);
        adapter = new SearchAdapter(this);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the item through parent.getAdapter() rather than the field, so the
                // position is resolved by whatever adapter the list actually uses. The cast
                // assumes every item is a Data.
                Data shop = (Data) parent.getAdapter().getItem(position);
                Intent intent = new Intent(SearchActivity.this, ShopDetailsActivity.class);
                intent.putExtra("shop_id", shop.shop_id);
                intent.putExtra("title", shop.title);
                startActivity(intent);
            }
        });
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Advances before requesting, so the request carries the next page; the response
                // handler then appends because pageNum is above 1.
                pageNum++;
                request();
            }
        });
    }

    /**
     * Builds one JSON object with keyword, coordinates and page, and sends it as the single "data"
     * form field. The result comes back through onSuccesOperation or onFailureOperation, keyed by
     * the same url string.
     */
    private void request() {
        RequestParams params = new RequestParams(this);
        JSONObject obj = new JSONObject();
        try {
            obj.put("keyword", keyword);
            // Coordinates are sent as strings by appending an empty string; Global.point must
            // already be set.
            obj.put("lat", Global.point.getLatitude() + "");
            obj.put("lng", Global.point.getLongitude() + "");
            obj.put("page", pageNum);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.addFormDataPart("data", obj.toString());
        HttpUtil.post("client/shop/search", params, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.search_btn:
                // Trimmed, so input made only of spaces counts as empty and is refused with a
                // toast before any request.
                keyword = mSearchEt.getText().toString().trim();
                if (Utils.isEmpty(keyword)) {
                    ToastUtil.show(this, "请输入搜索内容");
                    return;
                }
                // A new search always restarts at the first page, so its results replace the old
                // list instead of being appended.
                pageNum = 1;
                ProgressHUD.showLoadingMessage(this, "正在搜索...", false);
                request();
                break;
        }
    }

    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        super.onSuccesOperation(url, apiResponse);
        switch (url) {
            case "client/shop/search":
                ProgressHUD.dismiss();
                mListView.onRefreshComplete();
                // Success is the string "0" in error. Any other value shows the server message and
                // leaves the list untouched.
                if (apiResponse.error.equals("0")) {
                    if (pageNum == 1) {
                        adapter.setDatas(apiResponse.data.items);
                        if (apiResponse.data.items.isEmpty()) {
                            ToastUtil.show(this, "没有找到相关商家");
                        }
                    } else {
                        adapter.appendDatas(apiResponse.data.items);
                    }
                    // A page shorter than Global.PAGESIZE is taken as the last one and disables
                    // pull-up; a full page enables pull-from-end for the next page.
                    mListView.setMode(apiResponse.data.items.size() < Global.PAGESIZE
                            ? PullToRefreshBase.Mode.DISABLED : PullToRefreshBase.Mode.PULL_FROM_END);
                } else {
                    ToastUtil.show(this, apiResponse.message);
                }
                break;
        }
    }

    @Override
    public void onFailureOperation(String url, String msg, int code) {
        super.onFailureOperation(url, msg, code);
        ProgressHUD.dismiss();
        mListView.onRefreshComplete();
        ToastUtil.show(this, msg);
    }
}
