/*
 * Shows a paged, pull-to-refresh list of messages loaded by POST, built so that a subclass can
 * reuse it by assigning the protected title, url, datePattern and loading fields or by overriding
 * putParams. pageNum is shared by the refresh listener, request() and the reply handler. A
 * pull-down resets it to 1 and a pull-up raises it before posting, and the reply either replaces
 * the adapter contents (page 1) or appends to them.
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
 * 我的消息: the member's messages. XiaoQuNotifyActivity is the same list over the home's notices.
 */
public class MessageActivity extends BaseActivity {
    PullToRefreshListView listView;
    ArrayAdapter<Data> adapter;
    /**
     * Page to ask for next; the reply handler reads it to choose between replace and append, so it
     * must be set before request() is called.
     */
    int pageNum = 1;
    /**
     * Protected so a subclass can supply other values. initView reads them from onCreate, which
     * runs after construction, so subclass field initializers are already in place by then.
     */
    protected String title = "我的消息", url = "client/member/msg/items", datePattern = "yyyy-MM-dd HH:mm", loading = "正在加载数据...";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        initView();
    }

    @Override
    protected void initView() {
        ((TextView) findViewById(R.id.title_name)).setText(title);
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView = (PullToRefreshListView) findViewById(R.id.list_view);
        // simple_list_item_2 with text1 as the adapter's field. getView lets the base class
        // inflate or recycle the row, then overwrites text1 with the title and text2 with the
        // converted date, two spaces and the content.
        adapter = new ArrayAdapter<Data>(this, android.R.layout.simple_list_item_2, android.R.id.text1) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                Data item = getItem(position);
                ((TextView) view.findViewById(android.R.id.text1)).setText(item.title);
                ((TextView) view.findViewById(android.R.id.text2)).setText(
                        Utils.convertDate(item.dateline, datePattern) + "  " + item.content);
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
        // The HUD is shown only for the first load; pulls rely on the list's own refresh
        // indicator.
        ProgressHUD.showLoadingMessage(this, loading, false);
        request();
    }

    private void request() {
        RequestParams params = new RequestParams(this);
        JSONObject object = new JSONObject();
        try {
            // putParams is the hook that fills the body. A JSONException there is only printed,
            // and the request still goes out with whatever was added.
            putParams(object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.addFormDataPart("data", object.toString());
        HttpUtil.post(url, params, this);
    }

    protected void putParams(JSONObject object) throws JSONException {
        // Sent as a string, e.g. "2" after one pull-up.
        object.put("page", pageNum + "");
    }

    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        super.onSuccesOperation(url, apiResponse);
        ProgressHUD.dismiss();
        // Ends the pull indicator whatever the error code.
        listView.onRefreshComplete();
        if (apiResponse.error.equals("0")) {
            // Page 1 (first load or pull-down) replaces the rows; later pages are appended, e.g.
            // page 2's items go after page 1's.
            if (pageNum == 1) {
                adapter.clear();
            }
            adapter.addAll(apiResponse.data.items);
        } else {
            // Errors here appear as a toast rather than a dialog.
            ToastUtil.show(this, apiResponse.message);
        }
    }

    @Override
    public void onFailureOperation(String url, String msg, int code) {
        super.onFailureOperation(url, msg, code);
        // A failed request ends the pull animation and toasts the message.
        listView.onRefreshComplete();
        ToastUtil.show(this, msg);
    }
}
