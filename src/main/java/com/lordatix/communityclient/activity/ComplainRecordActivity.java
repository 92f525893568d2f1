/*
 * Lists the current owner's complaint or repair records in a pull-to-refresh list, one page per
 * request. The type extra chooses the endpoint: "1" reads report/items, and any other value reads
 * baoxiu/items; it is also copied to Global.type. Pulling down reloads page 1 and replaces the
 * list, while pulling up fetches the next page and appends it; isRefresh tells the reply handler
 * which of the two is in progress. A broadcast receiver, registered in initView and unregistered
 * in onDestroy, reloads page 1 when a message of "yes" arrives. Whether pulling up stays enabled
 * depends on each reply's size compared with Global.PAGESIZE.
 */
package com.lordatix.communityclient.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.RequestParams;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordatix.communityclient.BaseActivity;
import com.lordatix.communityclient.R;
import com.lordatix.communityclient.adapter.ComplainRecordAdapter;
import com.lordatix.communityclient.model.Data;
import com.lordatix.communityclient.utils.ApiResponse;
import com.lordatix.communityclient.utils.Global;
import com.lordatix.communityclient.utils.HttpUtil;
import com.lordatix.communityclient.utils.ToastUtil;
import com.lordatix.communityclient.widget.ProgressHUD;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 投诉/报修记录查询
 */
public class ComplainRecordActivity extends BaseActivity implements View.OnClickListener {

    private PullToRefreshListView complain_record_lv;
    private ImageView title_back;
    private TextView title_name;
    private ComplainRecordAdapter adapter;
    private List<Data> items;
    String type;
    /**
     * Number of records in the latest successful reply, used to tell whether more pages may
     * follow.
     */
    int itemCount;
    int pageNum = 1;
    /**
     * true means the next reply replaces the list and false means it is appended; each request
     * path sets it before calling RequestRecord.
     */
    boolean isRefresh = true;
    private MessageReceiver mMessageReceiver;
    /**
     * A broadcast reaches this screen's receiver only if its action equals this string.
     */
    public static final String MESSAGE_RECEIVED_ACTION = "jianghuCommunity." + "MESSAGE_RECEIVED_ACTION";
    public static final String KEY_MESSAGE = "message";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complain_record);
        type = getIntent().getStringExtra("type");
        // Copies the type into the shared Global.type before the view is built.
        Global.type = type;
        initView();
        // Runs after initView so the list and receiver are in place before the first reply
        // arrives.
        RequestRecord(pageNum);
    }

    @Override
    protected void initView() {
        complain_record_lv = (PullToRefreshListView) findViewById(R.id.complain_record_lv);
        title_back = (ImageView) findViewById(R.id.title_back);
        title_back.setOnClickListener(this);
        title_name = (TextView) findViewById(R.id.title_name);
        title_name.setText("查询");
        registerMessageReceiver();
        complain_record_lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(ComplainRecordActivity.this,
                        System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Resets to the first page and re-enables both pull directions, since a short
                // earlier page may have left the list in PULL_FROM_START mode.
                pageNum = 1;
                isRefresh = true;
                complain_record_lv.setMode(PullToRefreshBase.Mode.BOTH);
                RequestRecord(pageNum);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // pageNum is raised before the request and put back when the load fails.
                pageNum++;
                isRefresh = false;
                RequestRecord(pageNum);
            }
        });
    }

    private void RequestRecord(int page) {
        RequestParams params = new RequestParams(this);
        JSONObject object = new JSONObject();
        try {
            // The owner id comes from Global and is sent with the page number, for example
            // {"yezhu_id":"…","page":2}, as the form field data.
            object.put("yezhu_id", Global.yezhuID);
            object.put("page", page);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String data = object.toString();
        params.addFormDataPart("data", data);

        ProgressHUD.showLoadingMessage(this, "请稍等...", false);
        // Only the exact string "1" picks complaint records; every other type value loads repair
        // records.
        if (type.equals("1")) {
            HttpUtil.post("client/xiaoqu/report/items", params, this);
        } else {
            HttpUtil.post("client/xiaoqu/baoxiu/items", params, this);
        }
    }

    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        super.onSuccesOperation(url, apiResponse);
        ProgressHUD.dismiss();
        if (!apiResponse.error.equals("0")) {
            // An error reply carries no items: its message is shown and the list is kept.
            if (!isRefresh) {
                pageNum--;
            }
            complain_record_lv.onRefreshComplete();
            ToastUtil.show(this, apiResponse.message);
            return;
        }
        switch (url) {
            case "client/xiaoqu/report/items":// 项目投诉记录
                if (apiResponse.error.equals("0") && items == null) {
                    items = new ArrayList<Data>();
                }
                // The items loop appends this reply in order, after items.clear() on a refresh, so
                // a pull-up keeps the earlier pages above the new one.
                itemCount = apiResponse.data.items.size();
                if (isRefresh) {
                    items.clear();
                }
                for (int i = 0; i < itemCount; i++) {
                    items.add(apiResponse.data.items.get(i));
                }

                // A page size other than PAGESIZE means no more pages; for example, if PAGESIZE
                // were 10, a 7-row reply leaves only pull-down, and a 10-row reply allows pull-up
                // again.
                if (itemCount != Global.PAGESIZE) {
                    complain_record_lv
                            .setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                } else {
                    complain_record_lv
                            .setMode(PullToRefreshBase.Mode.BOTH);
                }

                // The adapter is set once and shows the combined items, so a further page keeps
                // the list where it was.
                if (adapter == null) {
                    adapter = new ComplainRecordAdapter(ComplainRecordActivity.this,
                            items);
                    complain_record_lv.setAdapter(adapter);
                }
                adapter.notifyDataSetChanged();
                complain_record_lv.onRefreshComplete();
                break;
            // Same handling as complaint records: replace or append, set the pull mode from the
            // page size, and create the adapter once.
            case "client/xiaoqu/baoxiu/items":// 项目报修记录
                if (apiResponse.error.equals("0") && items == null) {
                    items = new ArrayList<Data>();
                }
                itemCount = apiResponse.data.items.size();
                if (isRefresh) {
                    items.clear();
                }
                for (int i = 0; i < itemCount; i++) {
                    items.add(apiResponse.data.items.get(i));
                }

                if (itemCount != Global.PAGESIZE) {
                    complain_record_lv
                            .setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                } else {
                    complain_record_lv
                            .setMode(PullToRefreshBase.Mode.BOTH);
                }
                if (adapter == null) {
                    adapter = new ComplainRecordAdapter(ComplainRecordActivity.this,
                            items);
                    complain_record_lv.setAdapter(adapter);
                }
                adapter.notifyDataSetChanged();
                complain_record_lv.onRefreshComplete();
                break;

        }


    }

    @Override
    public void onFailureOperation(String url, String msg, int code) {
        super.onFailureOperation(url, msg, code);
        // Also ends the pull spinner and loading indicator on failure, so the list does not stay
        // stuck refreshing; a failed pull-up puts its page back.
        if (!isRefresh) {
            pageNum--;
        }
        complain_record_lv.onRefreshComplete();
        ProgressHUD.dismiss();
        ToastUtil.show(ComplainRecordActivity.this, "哎呀..服务器出了点小问题");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;

        }
    }

    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        // The high priority places this receiver early among receivers of an ordered broadcast for
        // this action.
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        registerReceiver(mMessageReceiver, filter);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initView; without it the receiver would stay registered
        // after the screen is gone.
        unregisterReceiver(mMessageReceiver);
    }

    class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                // Only the value "yes" triggers a reload; other values of the message extra are
                // ignored.
                String message = intent.getStringExtra(KEY_MESSAGE);
                // 监听的消息 和处理
                if (message.equals("yes")) {
                    // Reloads from the first page, replacing the list.
                    pageNum = 1;
                    isRefresh = true;
                    RequestRecord(pageNum);
                }
            }
        }
    }
}
