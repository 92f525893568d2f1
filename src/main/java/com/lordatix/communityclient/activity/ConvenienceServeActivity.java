/*
 * Lists the convenience services for Global.yezhuID, one page per request to
 * client/xiaoqu/bianmin/items. Pulling down resets to page 1 and replaces the rows. Pulling up
 * asks for the next page and appends it. Only one URL is ever requested, so the success handler
 * does not check which call answered.
 */
package com.lordatix.communityclient.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.RequestParams;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordatix.communityclient.BaseActivity;
import com.lordatix.communityclient.R;
import com.lordatix.communityclient.adapter.ServerAdapter;
import com.lordatix.communityclient.utils.ApiResponse;
import com.lordatix.communityclient.utils.Global;
import com.lordatix.communityclient.utils.HttpUtil;
import com.lordatix.communityclient.utils.ToastUtil;
import com.lordatix.communityclient.widget.ProgressHUD;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 便民服务: the services of the chosen home's community; a row opens ServerDetailActivity.
 */
public class ConvenienceServeActivity extends BaseActivity {
    PullToRefreshListView listView;
    ServerAdapter adapter;
    /**
     * 1-based page; it decides in onSuccesOperation whether a reply replaces or extends the rows.
     */
    int pageNum = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_convenience_serve);
        initView();
    }

    @Override
    protected void initView() {
        ((TextView) findViewById(R.id.title_name)).setText("便民服务");
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView = (PullToRefreshListView) findViewById(R.id.list_view);
        adapter = new ServerAdapter(this);
        listView.setAdapter(adapter);
        // BOTH enables pull-down, which reloads from page 1, and pull-up, which loads the next
        // page.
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
        // The dialog only covers the first load; refreshes rely on the pull spinner, but every
        // reply still calls dismiss.
        ProgressHUD.showLoadingMessage(this, "正在加载", false);
        request();
    }

    private void request() {
        RequestParams params = new RequestParams(this);
        JSONObject object = new JSONObject();
        try {
            // The chosen home's id, so the list depends on which home is active in Global.
            object.put("yezhu_id", Global.yezhuID);
            object.put("page", pageNum);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.addFormDataPart("data", object.toString());
        // The body is the form field data, e.g. {"yezhu_id":"5","page":1}.
        HttpUtil.post("client/xiaoqu/bianmin/items", params, this);
    }

    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        super.onSuccesOperation(url, apiResponse);
        ProgressHUD.dismiss();
        listView.onRefreshComplete();
        if (apiResponse.error.equals("0")) {
            // A page-1 reply swaps the whole list, which is what a pull-down refresh needs; any
            // later page is appended.
            if (pageNum == 1) {
                adapter.setDatas(apiResponse.data.items);
            } else {
                adapter.appendDatas(apiResponse.data.items);
            }
        } else {
            ToastUtil.show(this, apiResponse.message);
        }
    }

    @Override
    public void onFailureOperation(String url, String msg, int code) {
        // super closes the loading dialog left open by the first load.
        super.onFailureOperation(url, msg, code);
        listView.onRefreshComplete();
        ToastUtil.show(this, msg);
    }
}
