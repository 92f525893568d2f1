/*
 * Shows one queue ticket, identified by the paidui_id extra. It loads the ticket with a detail
 * request at start and on each pull-down, and lets the user cancel an active ticket or delete one
 * in another state. Every request posts a JSON string in the form part data, and each reply is
 * dispatched by endpoint path in onSuccesOperation. A successful detail reply fills dataInfos,
 * which the shop, map and phone taps read, and sets isCancle, which decides what the bottom button
 * does. When from is "paidui", leaving through back or the title arrow opens BookActivity and sets
 * Global.Tag to "Book".
 */
package com.lordatix.communityclient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.RequestParams;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lordatix.communityclient.BaseActivity;
import com.lordatix.communityclient.R;
import com.lordatix.communityclient.dialog.CancleDialog;
import com.lordatix.communityclient.dialog.ConfirmDialog;
import com.lordatix.communityclient.model.DataInfos;
import com.lordatix.communityclient.utils.ApiResponse;
import com.lordatix.communityclient.utils.Global;
import com.lordatix.communityclient.utils.HttpUtil;
import com.lordatix.communityclient.utils.ToastUtil;
import com.lordatix.communityclient.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class PaiHaoDetailActivity extends BaseActivity implements View.OnClickListener{
    ImageView mBackIv;
    ImageView mPhoneIv;
    TextView mTitleTv;
    TextView mShopNameTv;
    TextView mTimeTv;
    TextView mStatusTv;
    TextView mWaitTimeTv;
    TextView mZhuoHaoNumTv;
    TextView mZhuoHaoTipTv;
    TextView mZhuoHaoCateTv;

    LinearLayout mEmptyLl;
    LinearLayout mShopLocateLl;
    RelativeLayout mDataRl;

    Button mCancleBtn;
    DataInfos dataInfos;
    /**
     * When false, the button opens the cancel-reason dialog; when true, it asks to confirm
     * deletion. It is set by each detail reply and after a successful cancel.
     */
    boolean isCancle;
    String paidui_id;
    /**
     * Holds "paidui" when this screen is opened right after taking a number, which changes where
     * leaving it leads; it may be null for other callers, so the checks use TextUtils.isEmpty
     * first.
     */
    String from;

    PullToRefreshScrollView scrollView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paihao_detail);
        // The Intent must carry extras with paidui_id, because every request sends it.
        paidui_id = getIntent().getExtras().getString("paidui_id");
        from = getIntent().getExtras().getString("from");
        initView();
    }

    @Override
    protected void initView() {
        mBackIv = (ImageView) findViewById(R.id.title_back);
        mTitleTv = (TextView) findViewById(R.id.title_name);
        mPhoneIv = (ImageView) findViewById(R.id.title_right_search);
        mStatusTv = (TextView) findViewById(R.id.status_tv);
        mShopNameTv = (TextView) findViewById(R.id.shop_name_tv);
        mTimeTv = (TextView) findViewById(R.id.time_tv);
        mWaitTimeTv = (TextView) findViewById(R.id.wait_time_tv);
        mZhuoHaoNumTv = (TextView) findViewById(R.id.zhuohao_num_tv);
        mZhuoHaoTipTv = (TextView) findViewById(R.id.zhuohao_tip_tv);
        mZhuoHaoCateTv = (TextView) findViewById(R.id.zhuohao_tv);

        mDataRl = (RelativeLayout) findViewById(R.id.data_ll);
        mEmptyLl = (LinearLayout) findViewById(R.id.empty_ll);
        mShopLocateLl = (LinearLayout) findViewById(R.id.shop_position_ll);

        mCancleBtn = (Button) findViewById(R.id.cancle_btn);
        scrollView = (PullToRefreshScrollView) findViewById(R.id.scrollview);
        // Only pulling from the start is enabled, so onPullDownToRefresh is the callback expected
        // to fire.
        scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // A pull refresh re-runs the detail request; any reply or failure stops the
                // spinner.
                requestPaidui("client/yuyue/paidui/detail");
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

            }
        });

        mPhoneIv.setVisibility(View.VISIBLE);
        mPhoneIv.setImageResource(R.mipmap.icon_mobile);
        mTitleTv.setText("号单详情");

        // The first load is sent after scrollView is assigned, because every detail reply calls
        // scrollView.onRefreshComplete.
        requestPaidui("client/yuyue/paidui/detail");

        mCancleBtn.setOnClickListener(this);
        mShopNameTv.setOnClickListener(this);
        mShopLocateLl.setOnClickListener(this);
        mBackIv.setOnClickListener(this);
        mPhoneIv.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // One Intent is built per tap but is used only by the back, shop and map cases.
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.title_back:
                // A just-created ticket goes back to BookActivity rather than to the form, which
                // PaiHaoActivity already closed. The same branch runs in onBackPressed.
                if (!TextUtils.isEmpty(from) && from.equals("paidui")) {
                    intent.setClass(this, BookActivity.class);
                    startActivity(intent);
                    Global.Tag = "Book";
                }
                finish();
                break;
            case R.id.cancle_btn:
                if (!isCancle) {
                    // The dialog hands back the reason text for the cancel request. The button
                    // switches to delete only once the cancel reply reports error "0".
                    CancleDialog cancleDialog = new CancleDialog(this, "paidui", new CancleDialog.OnCancleDialogListener() {
                        @Override
                        public void cancle(String reason) {
                            Log.e("+++++++++++++", "reason=====" + reason);
                            requestCancle("client/yuyue/paidui/cancel", reason);
                        }
                    });
                    cancleDialog.show();
                } else {
                    // Confirming sends the delete request, and the screen closes only when that
                    // reply succeeds; cancelling just dismisses the dialog.
                    final ConfirmDialog confirmDialog = new ConfirmDialog(this);
                    confirmDialog.setCaption("温馨提示")
                            .setMessage("删除后排号信息无法恢复，您确定要删除吗？")
                            .setPositiveButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    requestDelete("client/yuyue/paidui/delete");
                                }
                            }).setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            confirmDialog.dismiss();
                        }
                    });
                    confirmDialog.show();
                }
                break;
            case R.id.shop_name_tv:
                intent.setClass(this, ShopDetailsActivity.class);
                // dataInfos is filled only after a successful detail reply; until then a tap on
                // shop, map or phone does nothing.
                if (dataInfos == null) {
                    break;
                }
                intent.putExtra("shop_id", dataInfos.shop_detail.shop_id);
                intent.putExtra("title", dataInfos.shop_detail.title);
                startActivity(intent);
                break;
            case R.id.shop_position_ll:
                if (dataInfos == null) {
                    break;
                }
                intent.setClass(this, ShopMapActivity.class);
                intent.putExtra("title", "商家地址");
                // lat and lng are passed exactly as stored in shop_detail from the last detail
                // reply.
                intent.putExtra("lat", dataInfos.shop_detail.lat);
                intent.putExtra("lng", dataInfos.shop_detail.lng);
                startActivity(intent);
                break;
            case R.id.title_right_search: //打电话
                if (dataInfos == null) {
                    break;
                }
                // Utils.dialPhone receives a confirmation prompt and the shop phone from the last
                // detail reply.
                Utils.dialPhone(this, "您确定要拨打商家电话么？", dataInfos.shop_detail.phone);
                break;

            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Same navigation as the title_back case, so both ways out return to BookActivity after a
        // fresh ticket.
        if (!TextUtils.isEmpty(from) && from.equals("paidui")) {
            Intent intent = new Intent();
            intent.setClass(this, BookActivity.class);
            startActivity(intent);
            Global.Tag = "Book";
        }
        finish();
    }

    /**
     * Sends only the ticket id, to the fixed delete path that onSuccesOperation matches.
     */
    private void requestDelete(String url) {
        RequestParams params = new RequestParams(this);
        JSONObject obj = new JSONObject();
        try {
            obj.put("paidui_id", paidui_id);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        String data = obj.toString();
        params.addFormDataPart("data", data);
        HttpUtil.post("client/yuyue/paidui/delete", params, this);
    }

    /**
     * Sends the ticket id and the chosen reason to the fixed cancel path.
     */
    private void requestCancle(String url,String reason) {
        RequestParams params = new RequestParams(this);
        JSONObject obj = new JSONObject();
        try {
            obj.put("paidui_id", paidui_id);
            obj.put("reason", reason);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String data = obj.toString();
        params.addFormDataPart("data", data);
        HttpUtil.post("client/yuyue/paidui/cancel", params, this);
    }

    /**
     * Sends only the ticket id to the fixed detail path; both the first load and every pull-down
     * refresh use it.
     */
    private void requestPaidui(String api) {
        RequestParams params = new RequestParams(this);
        JSONObject obj = new JSONObject();
        try {
            obj.put("paidui_id", paidui_id);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        String data = obj.toString();
        params.addFormDataPart("data", data);
        HttpUtil.post("client/yuyue/paidui/detail", params, this);
    }

    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        super.onSuccesOperation(url, apiResponse);
        switch (url) {
            case "client/yuyue/paidui/detail":
                // Error "0" fills the screen and keeps the reply in dataInfos for later taps. Any
                // other value shows the server message and swaps the data area for the empty view.
                if (apiResponse.error.equals("0")) {
                    dataInfos = apiResponse.data;
                    mStatusTv.setText(dataInfos.order_status_label);
                    mShopNameTv.setText(dataInfos.shop_detail.title);
                    // For status "0" the time line ends with a fixed taken-number text; otherwise
                    // it ends with order_status_label. In both cases dateline is formatted as
                    // yyyy-MM-dd HH:mm.
                    if (dataInfos.order_status.equals("0")) {
                        mTimeTv.setText(Utils.convertDate(dataInfos.dateline, "yyyy-MM-dd HH:mm") + " 已取号");
                    } else {
                        mTimeTv.setText(Utils.convertDate(dataInfos.dateline, "yyyy-MM-dd HH:mm") + " " + dataInfos.order_status_label);
                    }
                    // An empty wait_time shows 0 minutes; otherwise the value gets the minute
                    // suffix, so "15" shows as 15分钟.
                    if (Utils.isEmpty(dataInfos.wait_time)) {
                        mWaitTimeTv.setText("0分钟");
                    } else {
                        mWaitTimeTv.setText(dataInfos.wait_time + "分钟");
                    }

                    // The waiting count is shown with a table unit, for example 3 becomes 3桌.
                    mZhuoHaoNumTv.setText(dataInfos.zhuo_wait_nums + "桌");
                    mZhuoHaoCateTv.setText(dataInfos.zhuohao_detail.zhuohao_cate_title);
                    mZhuoHaoTipTv.setText(dataInfos.zhuohao_detail.title);

                    // Statuses "-1" and "2" turn the button into delete, and a status that parses
                    // to 0 turns it into cancel. Any other status, such as "1" (parsed as 1.0),
                    // hides the button. order_status must parse as a number once it reaches the
                    // second test.
                    if (dataInfos.order_status.equals("-1") || dataInfos.order_status.equals("2")) {
                        isCancle = true;
                        mCancleBtn.setText("删除订单");
                    } else if (Float.parseFloat(dataInfos.order_status) == 0) {
                        isCancle = false;
                        mCancleBtn.setText("取消排队");
                    } else {
                        mCancleBtn.setVisibility(View.GONE);
                    }

                    scrollView.onRefreshComplete();
                } else {
                    // The refresh spinner is stopped in both branches, so a failed reload does not
                    // leave it running.
                    ToastUtil.show(this, apiResponse.message);
                    mDataRl.setVisibility(View.GONE);
                    mEmptyLl.setVisibility(View.VISIBLE);
                    scrollView.onRefreshComplete();
                }
                break;
            case "client/yuyue/paidui/cancel":
                if (apiResponse.error.equals("0")) {
                    // A successful cancel switches the button to delete at once, without reloading
                    // the detail.
                    isCancle = true;
                    mCancleBtn.setText("删除订单");
                }
                break;
            case "client/yuyue/paidui/delete":
                if (apiResponse.error.equals("0")) {
                    // The screen closes only after the server confirms the delete.
                    finish();
                }
                break;
        }
    }

    @Override
    public void onFailureOperation(String url, String msg, int code) {
        super.onFailureOperation(url, msg, code);
        scrollView.onRefreshComplete();
    }
}
