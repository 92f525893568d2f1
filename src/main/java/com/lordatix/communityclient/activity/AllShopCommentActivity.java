/*
 * Shows every review of one shop, whose shop_id comes in the intent. It asks
 * client/shop/comment/items for one page at a time, starting at page 1. Pulling up past the end
 * asks for the next page, and each page is added to the items list. Paging stops for good once a
 * page comes back with fewer rows than Global.PAGESIZE.
 */
package com.lordatix.communityclient.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.RequestParams;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordatix.communityclient.BaseActivity;
import com.lordatix.communityclient.R;
import com.lordatix.communityclient.adapter.MarketEvaluationAdapter;
import com.lordatix.communityclient.model.Data;
import com.lordatix.communityclient.utils.ApiResponse;
import com.lordatix.communityclient.utils.Global;
import com.lordatix.communityclient.utils.HttpUtil;
import com.lordatix.communityclient.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 商家全部评价，上拉加载下一页
 */
public class AllShopCommentActivity extends BaseActivity implements View.OnClickListener {
    private PullToRefreshListView mListView;
    private MarketEvaluationAdapter adapter;
    /**
     * Holds every page loaded so far; after the first reply the adapter works on this same list.
     */
    private List<Data> items = new ArrayList<>();
    private String shop_id;
    /**
     * 1-based page counter, raised before each pull-up request and never reset.
     */
    private int pageNum = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_shop_comment);
        shop_id = getIntent().getStringExtra("shop_id");
        initView();
    }

    @Override
    protected void initView() {
        mTitleBack = (ImageView) findViewById(R.id.title_back);
        mTitleName = (TextView) findViewById(R.id.title_name);
        mTitleName.setText("全部评价");
        mTitleBack.setOnClickListener(this);
        mListView = (PullToRefreshListView) findViewById(R.id.comment_lv);
        // Only pull-up is allowed, so the empty pull-down handler never fires.
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        adapter = new MarketEvaluationAdapter(this);
        mListView.setAdapter(adapter);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageNum++;
                request();
            }
        });
        // Loads the first page with pageNum still 1; no loading dialog is shown for it.
        request();
    }

    /**
     * Sends one form field, data, holding JSON such as {"shop_id":"12","page":2} for the second
     * page.
     */
    private void request() {
        RequestParams params = new RequestParams(this);
        JSONObject obj = new JSONObject();
        try {
            obj.put("shop_id", shop_id);
            obj.put("page", pageNum);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.addFormDataPart("data", obj.toString());
        HttpUtil.post("client/shop/comment/items", params, this);
    }

    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        super.onSuccesOperation(url, apiResponse);
        switch (url) {
            case "client/shop/comment/items":
                // Stops the pull spinner before the error check, so it also stops when the server
                // rejects the call.
                mListView.onRefreshComplete();
                if (apiResponse.error.equals("0")) {
                    items.addAll(apiResponse.data.items);
                    // setDatas stores items itself and already calls notifyDataSetChanged, so the
                    // adapter and this screen share one list.
                    adapter.setDatas(items);
                    adapter.notifyDataSetChanged();
                    // With a PAGESIZE of 10, a page of 7 rows means nothing is left. Turning the
                    // mode off removes the pull-up gesture, so no further request is made.
                    if (apiResponse.data.items.size() < Global.PAGESIZE) {
                        mListView.setMode(PullToRefreshBase.Mode.DISABLED);
                    }
                } else {
                    ToastUtil.show(this, apiResponse.message);
                }
                break;
        }
    }

    @Override
    public void onFailureOperation(String url, String msg, int code) {
        // super closes any ProgressHUD; the pull spinner still has to be stopped here.
        super.onFailureOperation(url, msg, code);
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
