/*
 * Shows the user's own xiaoqu list from client/xiaoqu/yezhu/items. It reloads the list on swipe
 * refresh, on every onResume, and when a broadcast with message yes arrives. The right-hand title
 * text toggles Global.isManage, after which the adapter is refreshed, and that text also holds the
 * toggle's state. A broadcast receiver is registered in initView and unregistered in onDestroy, so
 * it lives for the activity's whole life. Back either finishes or, when Global.isXiaoQuWrong is
 * set, updates the Global flags and starts MainActivity on page 0.
 */
package com.lordatix.communityclient.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.lordatix.communityclient.BaseActivity;
import com.lordatix.communityclient.MainActivity;
import com.lordatix.communityclient.R;
import com.lordatix.communityclient.adapter.ChooseXiaoquAdapter;
import com.lordatix.communityclient.model.Data;
import com.lordatix.communityclient.utils.ApiResponse;
import com.lordatix.communityclient.utils.Global;
import com.lordatix.communityclient.utils.HttpUtil;
import com.lordatix.communityclient.widget.ProgressHUD;

import java.util.List;

public class ChooseXiaoquActivity extends BaseActivity implements View.OnClickListener {
    //用于接收消息广播
    public static final String MESSAGE_RECEIVED_ACTION = "jianghuCommunity.MESSAGE_RECEIVED_ACTION";
    public static final String KEY_MESSAGE = "message";

    private ImageView mTitleback;
    private TextView mMiddlename, mRightname;
    private RelativeLayout mAdd_address_ly;
    /**
     * Null until the first successful reply, then replaced by each later one.
     */
    private List<Data> items;
    private ChooseXiaoquAdapter xiaoquAdapter;
    private ListView mchoose_xiaoqu_lv;
    private SwipeRefreshLayout mRefresh_layout;

    private MessageReceiver mMessageReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_xiaoqu);
        initView();

    }

    @Override
    protected void initView() {
        // Every new instance starts outside manage mode, which matches the right text being set to
        // 管理 below.
        Global.isManage = false;
        mTitleback = (ImageView) findViewById(R.id.title_back);
        mMiddlename = (TextView) findViewById(R.id.title_name);
        mRightname = (TextView) findViewById(R.id.title_right_name);
        mchoose_xiaoqu_lv = (ListView) findViewById(R.id.choose_xiaoqu_lv);

        //添加刷新事件
        mRefresh_layout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        mRefresh_layout.setColorSchemeColors(getResources().getColor(R.color.green));

        //注册消息广播
        registerMessageReceiver();
        mRefresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                resquestXiaoqu("client/xiaoqu/yezhu/items");
            }
        });

        mMiddlename.setVisibility(View.VISIBLE);
        mRightname.setVisibility(View.VISIBLE);
        mMiddlename.setText("我的小区");
        mRightname.setText("管理");
        mAdd_address_ly = (RelativeLayout) findViewById(R.id.add_address_ly);
        mTitleback.setOnClickListener(this);
        mAdd_address_ly.setOnClickListener(this);
        mRightname.setOnClickListener(this);

        // First load. onResume sends the same request again right after onCreate.
        resquestXiaoqu("client/xiaoqu/yezhu/items");

        //仅在列表滚动到顶部时启用下拉刷新
        mchoose_xiaoqu_lv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                boolean enable = false;
                // With no child views, as in an empty list, enable stays false and swipe refresh
                // is off.
                if (mchoose_xiaoqu_lv != null && mchoose_xiaoqu_lv.getChildCount() > 0) {
                    // check if the first item of the list is visible
                    boolean firstItemVisible = mchoose_xiaoqu_lv.getFirstVisiblePosition() == 0;
                    // check if the top of the first item is visible
                    boolean topOfFirstItemVisible = mchoose_xiaoqu_lv.getChildAt(0).getTop() == 0;
                    // enabling or disabling the refresh layout
                    enable = firstItemVisible && topOfFirstItemVisible;
                }
                // For example, if the first row is scrolled up by 10 px its top is -10, so refresh
                // stays off until the top is back at 0.
                mRefresh_layout.setEnabled(enable);
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                // Global.isXiaoQuWrong sends the user to MainActivity's first page instead of the
                // previous screen. The flag is cleared, so the next back press just finishes.
                if (Global.isXiaoQuWrong) {
                    Intent ii = new Intent(this, MainActivity.class);
                    ii.putExtra("page", 0);
                    Global.isUse = true;
                    Global.isXiaoQuWrong = false;
                    startActivity(ii);
                } else {
                    finish();
                }

                break;
            case R.id.add_address_ly:
                Intent i = new Intent();
                i.setClass(this, EnteringXiaoQuActivity.class);
                i.putExtra("type", "1");

                startActivity(i);
                break;
            // The right text is the toggle state. 管理 means manage mode is off and a tap turns it
            // on; 取消 means it is on and a tap turns it off. Any other text does nothing.
            case R.id.title_right_name:
                //管理
                if (mRightname.getText().toString().equals("管理")) {
                    Global.isManage = true;
                    mRightname.setText("取消");
                    // No adapter before a list loaded; the one made then reads the mode.
                    if (xiaoquAdapter != null) {
                        xiaoquAdapter.notifyDataSetChanged();
                    }
                } else if (mRightname.getText().toString().equals("取消")) {
                    Global.isManage = false;
                    mRightname.setText("管理");
                    if (xiaoquAdapter != null) {
                        xiaoquAdapter.notifyDataSetChanged();
                    }
                }

                break;

        }
    }

    private void resquestXiaoqu(String url) {
        ProgressHUD.showLoadingMessage(this, "正在加载", false);
        // No form fields are added, so the request carries only what RequestParams(this) sets up.
        RequestParams params = new RequestParams(this);
        HttpUtil.post(url, params, this);
    }

    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        super.onSuccesOperation(url, apiResponse);
        switch (url) {

            case "client/xiaoqu/yezhu/items":
                // Dialog dismissal happens in this case only, so a reply for any other url leaves
                // the dialog up.
                ProgressHUD.dismiss();
                // The spinner stops on any reply.
                mRefresh_layout.setRefreshing(false);
                if (apiResponse.error.equals("0")) {
                    items = apiResponse.data.items;
                    xiaoquAdapter = new ChooseXiaoquAdapter(this, items);
                    mchoose_xiaoqu_lv.setAdapter(xiaoquAdapter);
                } else {
                    Toast.makeText(this, apiResponse.message, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onFailureOperation(String url, String msg, int code) {
        super.onFailureOperation(url, msg, code);
        ProgressHUD.dismiss();
        // Any failure clears both the dialog and the swipe spinner, and the list keeps its last
        // adapter.
        mRefresh_layout.setRefreshing(false);
        Toast.makeText(getContext(), "哎呀。。。服务器出了点小问题", Toast.LENGTH_SHORT).show();
        Log.e("wwwwwwwwwwwass", "msg=" + msg);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads each time the screen comes to the front, including right after onCreate and
        // after returning from screens opened here.
        resquestXiaoqu("client/xiaoqu/yezhu/items");

    }


    //注册消息广播
    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        // A high priority only makes this receiver run earlier for ordered broadcasts of this
        // action.
        filter.setPriority(android.content.IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        registerReceiver(mMessageReceiver, filter);
    }

    class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                String messge = intent.getStringExtra(KEY_MESSAGE);
                // Global.choosename decides between closing this screen and reloading the list in
                // place.
                if (messge.equals("yes")) {
                    if (Global.choosename) {
                        finish();

                    } else {
                        resquestXiaoqu("client/xiaoqu/yezhu/items");
                    }

                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerMessageReceiver from initView, so each instance registers once and
        // unregisters once.
        unregisterReceiver(mMessageReceiver);
    }
}
