/*
 * Shows the member's points balance and a paged log of point entries in a pull-to-refresh list.
 * initView builds the adapter and the refresh listener, shows a loading indicator and sends the
 * first request; every later request comes from a pull gesture. pageNum is shared between the
 * listener and the response handler. A pull down resets it to 1 so the response replaces the rows,
 * and a pull up increments it so the response appends. Both outcomes end the refresh animation so
 * the list can be pulled again.
 */
package com.lordatix.communityclient.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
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
import com.lordatix.communityclient.utils.ToastUtil;
import com.lordatix.communityclient.utils.Utils;
import com.lordatix.communityclient.widget.ProgressHUD;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的积分: the member's points and their log. "type" "mine" is the member's own account (the
 * only caller, MineFragment).
 */
public class IntegralActivity extends BaseActivity {
    PullToRefreshListView listView;
    ArrayAdapter<Data> adapter;
    TextView mJifenTv;
    String type;
    /**
     * Page of the log requested next; 1 means the response replaces the rows instead of adding to
     * them.
     */
    int pageNum = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_integral);
        // The extra only picks the title here; the request does not send it.
        type = getIntent().getStringExtra("type");
        initView();
    }

    @Override
    protected void initView() {
        ((TextView) findViewById(R.id.title_name)).setText("mine".equals(type) ? "我的积分" : "积分");
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mJifenTv = (TextView) findViewById(R.id.integral_jifen);
        listView = (PullToRefreshListView) findViewById(R.id.list_view);
        // Uses the platform two-line row, filling text1 and text2 from each Data item.
        adapter = new ArrayAdapter<Data>(this, android.R.layout.simple_list_item_2, android.R.id.text1) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // super.getView binds the item's default text to text1, and the two setText calls
                // below replace it. For example, an entry titled Sign-in with amount 5 reads
                // "Sign-in  5", with the date line underneath.
                View view = super.getView(position, convertView, parent);
                Data item = getItem(position);
                ((TextView) view.findViewById(android.R.id.text1)).setText(item.title + "  " + item.amount);
                ((TextView) view.findViewById(android.R.id.text2)).setText(
                        Utils.convertDate(item.dateline, "yyyy-MM-dd HH:mm"));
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
                // Pull up asks for the following page; for example, after pages 1 and 2 have
                // loaded it requests page 3 and the response is appended.
                pageNum++;
                request();
            }
        });
        ProgressHUD.showLoadingMessage(this, "正在加载数据...", false);
        request();
    }

    private void request() {
        RequestParams params = new RequestParams(this);
        JSONObject object = new JSONObject();
        try {
            // The page is sent as a string inside a JSON object, and that object travels as the
            // single form field "data".
            object.put("page", pageNum + "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.addFormDataPart("data", object.toString());
        HttpUtil.post("client/member/jifen/log", params, this);
    }

    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        super.onSuccesOperation(url, apiResponse);
        ProgressHUD.dismiss();
        listView.onRefreshComplete();
        // An error of "0" means success. The balance label is rewritten on every page, so it shows
        // the value from the latest response.
        if (apiResponse.error.equals("0")) {
            mJifenTv.setText("当前积分：" + apiResponse.data.jifen);
            // On page 1 the old rows are cleared first, so a pull-down reload does not duplicate
            // entries.
            if (pageNum == 1) {
                adapter.clear();
            }
            adapter.addAll(apiResponse.data.items);
        } else {
            ToastUtil.show(this, apiResponse.message);
        }
    }

    @Override
    public void onFailureOperation(String url, String msg, int code) {
        super.onFailureOperation(url, msg, code);
        // Ends the pull animation and shows the failure text; rows already loaded stay in the
        // list.
        listView.onRefreshComplete();
        ToastUtil.show(this, msg);
    }
}
