/*
 * Shows the member's balance and a paged account log fetched from "client/member/log". The first
 * load shows a loading dialog. Pull-down resets pageNum to 1 and reloads, and pull-up increments
 * it and fetches the next page. When a response arrives, onSuccesOperation reads the shared
 * pageNum to decide whether to replace the list or append to it. FinishRefresh closes the pull
 * indicator right after each request is sent, not when its response returns.
 */
package com.lordatix.communityclient.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lordatix.communityclient.BaseActivity;
import com.lordatix.communityclient.R;
import com.lordatix.communityclient.adapter.BalanceAdapter;
import com.lordatix.communityclient.model.Data;
import com.lordatix.communityclient.utils.ApiResponse;
import com.lordatix.communityclient.utils.HttpUtil;
import com.lordatix.communityclient.widget.ProgressHUD;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的余额
 */

public class BalanceActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Wraps the ListView. Mode BOTH enables both pull-down and pull-up refreshes.
     */
    private PullToRefreshScrollView scrollView;
    private ListView listView;
    private BalanceAdapter adapter;
    private ImageView mBack;
    private Button mRecharge_button;
    private TextView mTitleName;
    private Button Recharge_button;
    private TextView mBalance;
    /**
     * Read by onSuccesOperation when a response arrives, so it decides whether that response
     * replaces the list (page 1) or is appended.
     */
    private int pageNum = 1;
    /**
     * Holds only the most recently received page, because it is reassigned on every successful
     * response.
     */
    private List<Data> datas = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balance);
        initView();
    }

    @Override
    protected void initView() {
        mBack = (ImageView) findViewById(R.id.title_back);
        mBack.setOnClickListener(this);
        mTitleName = (TextView) findViewById(R.id.title_name);
        mTitleName.setText("我的余额");
        mBalance = (TextView) findViewById(R.id.balance);
        mRecharge_button = (Button) findViewById(R.id.recharge_button);
        mRecharge_button.setOnClickListener(this);
        listView = (ListView) findViewById(R.id.listview);
        // Keeps the list, which sits inside the scroll view, from taking focus.
        listView.setFocusable(false);
        adapter = new BalanceAdapter(this);
        listView.setAdapter(adapter);
        scrollView = (PullToRefreshScrollView) findViewById(R.id.scrollView);
        scrollView.setMode(PullToRefreshBase.Mode.BOTH);
        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {

                // Shows the current time as the indicator's last-updated text.
                String label = DateUtils.formatDateTime(
                        getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);

                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy()
                        .setLastUpdatedLabel(label);
                // A pull-down always restarts from page 1, so its response replaces the adapter
                // contents.
                pageNum = 1;
                request("client/member/log", pageNum + "", false);
                // Ends the refresh animation at once instead of waiting for the network response.
                new FinishRefresh().execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

                // Increments before the request, so two pull-ups after the first load request page
                // 3.
                pageNum++;
                request("client/member/log", pageNum + "", false);
                new FinishRefresh().execute();
            }
        });
        // isFirst is true only here, so only the initial load shows the loading dialog.
        request("client/member/log", pageNum + "", true);
    }

    /**
     * Sends the page number as a string inside a JSON body, for example {"page":"2"}, in the form
     * field "data". The response comes back through onSuccesOperation or onFailureOperation, keyed
     * by url.
     */
    public void request(String url, String page, boolean isFirst) {
        RequestParams params = new RequestParams(this);
        JSONObject object = new JSONObject();
        try {
            object.put("page", page);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = object.toString();
        params.addFormDataPart("data", data);
        if (isFirst) {
            ProgressHUD.showLoadingMessage(this, "正在请求数据...", false);
        }
        HttpUtil.post(url, params, this);
    }

    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        switch (url) {
            case "client/member/log":
                // Dismisses the dialog even after a refresh, when none was shown.
                ProgressHUD.dismiss();
                // An error value of "0" means success. The balance text is refreshed from every
                // page's response, not only page 1.
                if (apiResponse.error.equals("0")) {
                    datas = apiResponse.data.items;
                    mBalance.setText(apiResponse.data.money);
                    // For example, after two pull-ups pageNum is 3, so the items are appended to
                    // the existing rows.
                    if (pageNum == 1) {
                        adapter.setDatas(datas);
                        adapter.notifyDataSetChanged();
                    } else {
                        adapter.appendDatas(datas);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(getContext(), apiResponse.message, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onFailureOperation(String url, String msg, int code) {
        super.onFailureOperation(url, msg, code);
        ProgressHUD.dismiss();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onClick(View v) {
        // Only used by the recharge branch.
        Intent i = new Intent();
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.recharge_button:
                i.setClass(this, RechargeActivity.class);
                startActivity(i);
                break;
        }
    }

    /**
     * doInBackground does nothing, so onPostExecute runs on the UI thread almost immediately and
     * closes the pull indicator.
     */
    public class FinishRefresh extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            scrollView.onRefreshComplete();
        }

    }
}
