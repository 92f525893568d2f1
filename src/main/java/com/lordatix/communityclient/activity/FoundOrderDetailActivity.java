/*
 * Shows one mall order, fetched by its order_id, and lets the user cancel, pay, confirm receipt or
 * delete it depending on its status. Every request goes through HttpUtil.postPoint with this
 * activity as the callback. onSuccesOperation tells the replies apart by the URL string each
 * request was posted to. The detail reply fills the views and sets type, which onClick later reads
 * to decide what the bottom button does, so that button has no action before the first successful
 * load. A cancel or confirm reply triggers a fresh detail load, while a delete reply closes the
 * page.
 */
package com.lordatix.communityclient.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lordatix.communityclient.BaseActivity;
import com.lordatix.communityclient.R;
import com.lordatix.communityclient.adapter.FoundOrderDetailAdapter;
import com.lordatix.communityclient.dialog.CancelOrderDialog;
import com.lordatix.communityclient.model.PointItems;
import com.lordatix.communityclient.model.PointResponse;
import com.lordatix.communityclient.utils.Global;
import com.lordatix.communityclient.utils.HttpUtil;
import com.lordatix.communityclient.utils.Utils;
import com.lordatix.communityclient.widget.ListViewForScrollView;
import com.lordatix.communityclient.widget.ProgressHUD;

import org.json.JSONException;
import org.json.JSONObject;

//发现订单详情页
public class FoundOrderDetailActivity extends BaseActivity implements View.OnClickListener {

    ImageView mBackIv;
    TextView mTitleTv;
    TextView mRightTv;
    ImageView mDeleteIv;
    LinearLayout mBottomLl;
    TextView mStatusTv;
    TextView mDateTv;
    ListViewForScrollView mDetailLv;
    TextView mTotalpriceTv;
    TextView mNumberTv;
    TextView mContactTv;
    TextView mAddressTv;
    TextView mPaywayTv;
    TextView mCommitTv;
    PullToRefreshScrollView scrollview;
    /**
     * Key sent in every request; it is read once from the "order_id" extra and not reassigned
     * afterwards.
     */
    String order_id;
    FoundOrderDetailAdapter detailAdapter;
    /**
     * Last order loaded with error "0"; onClick reads its dateline and total_price when opening
     * the pay page, and it stays null until the first such reply.
     */
    PointItems detail;
    /**
     * The "from" extra; the value "pay", passed by the balance-payment flow in
     * FoundOrderPayActivity, makes the back arrow open MallActivity before closing.
     */
    String from;
    /**
     * Set from the loaded order status: 1 pending payment, 2 shipped, 3 completed; stays 0 for
     * paid-awaiting-shipment and cancelled orders. The bottom button pays (1) or confirms (2).
     */
    int type = 0;//1 待支付; 2 已发货; 3 已完成

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_found_order_detail);
        // getExtras() is used without a check, so the launching intent must carry extras, and
        // order_id is needed by every request this page sends.
        order_id = getIntent().getExtras().getString("order_id");
        from = getIntent().getExtras().getString("from");

        // initView also issues the first detail request, so the loading dialog appears as soon as
        // the page opens.
        initView();
    }

    @Override
    @TargetApi(16)
    protected void initView() {
        mBackIv = (ImageView) findViewById(R.id.title_back);
        mTitleTv = (TextView) findViewById(R.id.title_name);
        mRightTv = (TextView) findViewById(R.id.title_right_name);
        mDeleteIv = (ImageView) findViewById(R.id.order_delete_iv);
        mBottomLl = (LinearLayout) findViewById(R.id.order_bottom_ll);
        mStatusTv = (TextView) findViewById(R.id.order_status_tv);
        mDateTv = (TextView) findViewById(R.id.order_date_tv);
        mDetailLv = (ListViewForScrollView) findViewById(R.id.order_detail_lv);
        mTotalpriceTv = (TextView) findViewById(R.id.order_totalprice_tv);
        mNumberTv = (TextView) findViewById(R.id.order_number_tv);
        mContactTv = (TextView) findViewById(R.id.order_contact_tv);
        mAddressTv = (TextView) findViewById(R.id.order_address_tv);
        mPaywayTv = (TextView) findViewById(R.id.order_payway_tv);
        mCommitTv = (TextView) findViewById(R.id.order_commit_tv);
        scrollview = (PullToRefreshScrollView) findViewById(R.id.scrollview);
        mTitleTv.setText("订单详情");
        // The title bar's right-hand text becomes the cancel button; each detail load decides
        // whether it is visible.
        mRightTv.setText("取消订单");
        mRightTv.setTextColor(getResources().getColor(R.color.white));
        mRightTv.setBackground(getResources().getDrawable(R.drawable.bg_btn_white_theme));
        // setPadding takes raw pixels, not dp.
        mRightTv.setPadding(10, 5, 10, 5);
        mBackIv.setOnClickListener(this);
        mRightTv.setOnClickListener(this);
        mCommitTv.setOnClickListener(this);
        mDeleteIv.setOnClickListener(this);
        // Only pulling down does anything: it stamps the header with the current time and reloads
        // the same detail URL.
        scrollview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // The label is the current clock formatted with abbreviated date and time in the
                // device locale.
                String label = DateUtils.formatDateTime(
                        getApplicationContext(),
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy()
                        .setLastUpdatedLabel(label);
                requestDetail("client/mall/order/detail");
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

            }
        });
        // First load; its reply reaches onSuccesOperation under this same URL key.
        requestDetail("client/mall/order/detail");
    }

    /**
     * Posts {"order_id": ...} as a form field named "data"; the URL also serves as the key that
     * onSuccesOperation switches on, so it must match a case label exactly.
     */
    private void requestDetail(String url) {
        //显示加载框
        ProgressHUD.showLoadingMessage(this, "正在加载数据...", false);
        RequestParams params = new RequestParams(this);
        JSONObject obj = new JSONObject();
        try {
            obj.put("order_id", order_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If order_id is null, org.json drops the key and the body is just {}.
        String data = obj.toString();
        params.addFormDataPart("data", data);
        HttpUtil.postPoint(url, params, this);
    }

    @Override
    public void onSuccesOperation(String url, PointResponse apiResponse) {
        // A reply whose URL matches no case is ignored, so a new request URL needs its own case
        // here.
        switch (url) {
            case "client/mall/order/detail":
                ProgressHUD.dismiss();
                // Ends the pull-to-refresh animation on every reply, error or not.
                scrollview.onRefreshComplete();
                // error is compared as a string; any value other than "0" shows the server message
                // in a dialog and leaves the views as they were.
                if (apiResponse.error.equals("0")) {
                    detail = apiResponse.data.order;
                    // The leading dash is part of the shown text; dateline is formatted down to
                    // the minute.
                    mDateTv.setText("-" + Utils.convertDate(detail.dateline, "yyyy-MM-dd HH:mm"));
                    // A new adapter is built on every load, so a refresh replaces the product list
                    // instead of appending to it.
                    detailAdapter = new FoundOrderDetailAdapter(this);
                    detailAdapter.setProducts(detail.product_list);
                    mDetailLv.setAdapter(detailAdapter);
                    // The price is shown exactly as returned, prefixed with the currency string
                    // resource.
                    mTotalpriceTv.setText(getString(R.string.¥) + detail.total_price);
                    mNumberTv.setText(detail.order_id);
                    mContactTv.setText(detail.contact);
                    // Address and house are joined with no separator.
                    mAddressTv.setText(detail.addr + detail.house);
                    // A pay_code that matches none of these branches leaves the previous pay-way
                    // text in place.
                    if (Utils.isEmpty(detail.pay_code))
                        mPaywayTv.setText("未支付");
                    else if (detail.pay_code.equals("money"))
                        mPaywayTv.setText("余额支付");
                    else if (detail.pay_code.equals("alipay"))
                        mPaywayTv.setText("支付宝支付");
                    else if (detail.pay_code.equals("wechat"))
                        mPaywayTv.setText("微信支付");
                    // Status mapping: order 0 with pay 0 means unpaid, order 0 with pay 1 means
                    // paid and awaiting shipment, 3 means shipped, 8 means completed, -1 means
                    // cancelled. Other codes leave the previous status text. Cancel, the bottom
                    // bar and its action start hidden / shown / none on every load.
                    mRightTv.setVisibility(View.GONE);
                    mBottomLl.setVisibility(View.VISIBLE);
                    // Resetting type here means a status that matches no branch leaves the bottom
                    // button without an action.
                    type = 0;
                    if (detail.order_status.equals("0") && detail.pay_status.equals("0")) {//待支付
                        mStatusTv.setText("订单待支付");
                        // Cancel is available only while the order is unpaid or awaiting
                        // shipment.
                        mRightTv.setVisibility(View.VISIBLE);
                        mBottomLl.setBackgroundResource(R.color.orange);
                        mCommitTv.setText("支付订单");
                        type = 1;
                    } else if (detail.order_status.equals("0") && detail.pay_status.equals("1")) {//已支付，待发货
                        // The bottom bar is hidden in this state, so there is no commit action
                        // even though type stays 0.
                        mStatusTv.setText("订单待发货");
                        mRightTv.setVisibility(View.VISIBLE);
                        mBottomLl.setVisibility(View.GONE);
                    } else if (detail.order_status.equals("3")) {//已发货
                        // With type 2, onClick posts to the complete URL, and its success reloads
                        // this page.
                        mStatusTv.setText("订单已发货");
                        type = 2;
                        mBottomLl.setBackgroundResource(R.color.themecolor);
                        mCommitTv.setText("确认收货");
                    } else if (detail.order_status.equals("8")) {//订单已完成
                        // The delete icon is made visible only for completed and cancelled orders;
                        // type 3 has no branch in onClick, so the greyed button does nothing.
                        mStatusTv.setText("订单已完成");
                        mBottomLl.setBackgroundResource(R.color.white);
                        mDeleteIv.setVisibility(View.VISIBLE);
                        mCommitTv.setText("订单已完成");
                        mCommitTv.setTextColor(getResources().getColor(R.color.third_txt_color));
                        type = 3;
                    } else if (detail.order_status.equals("-1")) {//用户取消
                        // type stays 0 here, so the greyed bottom button does nothing.
                        mStatusTv.setText("订单已取消");
                        mBottomLl.setBackgroundResource(R.color.white);
                        mDeleteIv.setVisibility(View.VISIBLE);
                        mCommitTv.setText("订单已取消");
                        mCommitTv.setTextColor(getResources().getColor(R.color.third_txt_color));
                    }
                } else Utils.tipDialog(this, apiResponse.message);
                break;
            // The reload that follows success moves the status to cancelled; the toast shows while
            // that reload's loading dialog is up.
            case "client/mall/order/cancel":
                ProgressHUD.dismiss();
                if (apiResponse.error.equals("0")) {
                    requestDetail("client/mall/order/detail");
                    Toast.makeText(this, "订单已取消！", Toast.LENGTH_SHORT).show();
                } else Utils.tipDialog(this, apiResponse.message);
                break;
            // Confirm and delete share one branch and differ only in what happens after success.
            case "client/mall/order/complete":
            case "client/mall/order/delete":
                ProgressHUD.dismiss();
                if (apiResponse.error.equals("0")) {
                    // A confirmed order is reloaded; a deleted one closes the page.
                    Toast.makeText(this, apiResponse.message, Toast.LENGTH_SHORT).show();
                    if (url.equals("client/mall/order/delete")) finish();
                    else requestDetail("client/mall/order/detail");
                } else Utils.tipDialog(this, apiResponse.message);
                break;
        }

    }

    @Override
    public void onFailureOperation(String url, String msg, int code) {
        // Any failed request only dismisses the loading dialog and the refresh indicator; no
        // message is shown.
        ProgressHUD.dismiss();
        scrollview.onRefreshComplete();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                // The balance-payment flow finishes the pay page before opening this one, so the
                // mall screen is started explicitly before this page closes.
                if ("pay".equals(from)) {
                    Intent intent = new Intent();
                    intent.setClass(this, MallActivity.class);
                    startActivity(intent);
                }
                finish();
                break;
            case R.id.title_right_name:
                // The dialog hands back the reason the user gave, and cancellation is requested
                // only when its positive listener fires.
                CancelOrderDialog cancelDialog = new CancelOrderDialog(this);
                cancelDialog.setPositiveListener(new CancelOrderDialog.PositiveClickListener() {
                    @Override
                    public void onClick(String reason) {
                        requestCancle("client/mall/order/cancel", order_id, reason);
                    }
                });
                cancelDialog.show();
                break;
            case R.id.order_commit_tv:
                // Pays as the order list's pay button does, or confirms receipt.
                if (type == 1) {
                    // Tag "order" tells FoundOrderPayActivity that its back action should only
                    // close it, returning here.
                    Global.Tag = "order";
                    Intent intent = new Intent(this, FoundOrderPayActivity.class);
                    intent.putExtra("order_id", order_id);
                    // dateline drives the pay page's 30-minute countdown; totalprice sets its
                    // shown amount and the amount charged.
                    intent.putExtra("dateline", detail.dateline);
                    intent.putExtra("totalprice", detail.total_price);
                    startActivity(intent);
                } else if (type == 2) {
                    // Confirm receipt reuses the cancel request builder with no reason.
                    requestCancle("client/mall/order/complete", order_id, null);
                }
                break;
            case R.id.order_delete_iv:
                // Delete is sent at once, with no confirmation dialog.
                requestCancle("client/mall/order/delete", order_id, null);
                break;

            default:
                break;
        }
    }

    /**
     * 请求取消订单 (also confirm receipt and delete, with no reason)
     *
     * @param url
     */
    private void requestCancle(String url, String order_id, String reson) {
        //显示加载框
        ProgressHUD.showLoadingMessage(this, "正在加载数据...", false);
        RequestParams params = new RequestParams(this);
        JSONObject obj = new JSONObject();
        try {
            obj.put("order_id", order_id);
            // With a null reson, org.json removes the key, so confirm and delete send only
            // order_id.
            obj.put("reason", reson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = obj.toString();
        params.addFormDataPart("data", data);
        HttpUtil.postPoint(url, params, this);
    }
}
