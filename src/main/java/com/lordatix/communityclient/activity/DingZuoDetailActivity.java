/*
 * Shows one table booking, loaded by the dingzuo_id from the intent. Both the detail load and the
 * cancel go through request(), which posts the id and shows a loading dialog. Every reply closes
 * that dialog and shows a toast instead when error is not "0". A successful cancel reloads the
 * detail, so the status text and the cancel button update from the server. The cancel button shows
 * only while order_status is "0", and the shop name links to ShopDetailsActivity once the detail
 * has arrived.
 */
package com.lordatix.communityclient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.RequestParams;

import com.lordatix.communityclient.BaseActivity;
import com.lordatix.communityclient.R;
import com.lordatix.communityclient.dialog.ConfirmDialog;
import com.lordatix.communityclient.model.DataInfos;
import com.lordatix.communityclient.utils.ApiResponse;
import com.lordatix.communityclient.utils.HttpUtil;
import com.lordatix.communityclient.utils.ToastUtil;
import com.lordatix.communityclient.widget.ProgressHUD;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订座详情：按 dingzuo_id 加载，未处理的订座可以取消
 */
public class DingZuoDetailActivity extends BaseActivity implements View.OnClickListener {
    TextView mStatusTv;
    TextView mShopNameTv;
    TextView mTimeTv;
    TextView mNumberTv;
    TextView mContactTv;
    Button mCancleBtn;
    /**
     * The last loaded detail; null until the first detail reply, which the shop-name tap checks
     * for.
     */
    DataInfos dataInfos;
    String dingzuo_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dingzuo_detail);
        // Requires extras on the intent; getExtras() returns null when there are none.
        dingzuo_id = getIntent().getExtras().getString("dingzuo_id");
        initView();
    }

    @Override
    protected void initView() {
        mTitleBack = (ImageView) findViewById(R.id.title_back);
        mTitleName = (TextView) findViewById(R.id.title_name);
        mStatusTv = (TextView) findViewById(R.id.status_tv);
        mShopNameTv = (TextView) findViewById(R.id.shop_name_tv);
        mTimeTv = (TextView) findViewById(R.id.time_tv);
        mNumberTv = (TextView) findViewById(R.id.number_tv);
        mContactTv = (TextView) findViewById(R.id.contact_tv);
        mCancleBtn = (Button) findViewById(R.id.cancle_btn);
        mTitleName.setText("订座详情");
        // Hidden until the detail reply shows whether the booking can still be cancelled.
        mCancleBtn.setVisibility(View.GONE);
        mTitleBack.setOnClickListener(this);
        mShopNameTv.setOnClickListener(this);
        mCancleBtn.setOnClickListener(this);
        request("client/yuyue/dingzuo/detail");
    }

    /**
     * The body {"dingzuo_id":...} is the same for the detail and the cancel, so only the URL
     * differs.
     */
    private void request(String api) {
        RequestParams params = new RequestParams(this);
        JSONObject obj = new JSONObject();
        try {
            obj.put("dingzuo_id", dingzuo_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.addFormDataPart("data", obj.toString());
        // The dialog opens for both calls and is closed in either callback.
        ProgressHUD.showLoadingMessage(this, "正在加载数据...", false);
        HttpUtil.post(api, params, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.shop_name_tv:
                // Before the detail arrives a tap does nothing, since shop_detail is not yet
                // known.
                if (dataInfos != null) {
                    Intent intent = new Intent(this, ShopDetailsActivity.class);
                    intent.putExtra("shop_id", dataInfos.shop_detail.shop_id);
                    intent.putExtra("title", dataInfos.shop_detail.title);
                    startActivity(intent);
                }
                break;
            case R.id.cancle_btn:
                final ConfirmDialog confirmDialog = new ConfirmDialog(this);
                confirmDialog.setCaption("温馨提示")
                        .setMessage("您确定要取消订座吗？")
                        .setPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The confirm button does not close the dialog itself; it only
                                // starts the cancel request.
                                request("client/yuyue/dingzuo/cancel");
                            }
                        }).setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        confirmDialog.dismiss();
                    }
                });
                confirmDialog.show();
                break;
        }
    }

    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        super.onSuccesOperation(url, apiResponse);
        ProgressHUD.dismiss();
        // An error reply stops here, so a failed cancel does not reload the detail.
        if (!apiResponse.error.equals("0")) {
            ToastUtil.show(this, apiResponse.message);
            return;
        }
        switch (url) {
            case "client/yuyue/dingzuo/detail":
                dataInfos = apiResponse.data;
                mStatusTv.setText(dataInfos.order_status_label);
                mShopNameTv.setText(dataInfos.shop_detail.title);
                mTimeTv.setText("到店时间：" + dataInfos.yuyue_time);
                mNumberTv.setText("就餐人数：" + dataInfos.yuyue_number + "人");
                mContactTv.setText("联系人：" + dataInfos.contact + " " + dataInfos.mobile);
                // Comparing from the literal side gives GONE for a null status. Only status "0"
                // keeps the booking cancellable.
                mCancleBtn.setVisibility("0".equals(dataInfos.order_status) ? View.VISIBLE : View.GONE);
                break;
            case "client/yuyue/dingzuo/cancel":
                // Reloading after a cancel refreshes the status text and hides the button if the
                // status has left "0".
                request("client/yuyue/dingzuo/detail");
                break;
        }
    }

    @Override
    public void onFailureOperation(String url, String msg, int code) {
        super.onFailureOperation(url, msg, code);
        // super already closed the dialog; this call repeats that.
        ProgressHUD.dismiss();
        ToastUtil.show(this, msg);
    }
}
