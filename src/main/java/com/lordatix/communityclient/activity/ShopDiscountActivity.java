/*
 * Shows a shop's pay-at-store discount. initView titles the screen from the "title" extra, shows a
 * loading indicator and posts the "shop_id" extra to client/shop/detail. onSuccesOperation writes
 * the shop name and then either the discount title and info or a no-discount message. The loading
 * indicator is dismissed on both success and failure.
 */
package com.lordatix.communityclient.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.RequestParams;

import com.lordatix.communityclient.BaseActivity;
import com.lordatix.communityclient.R;
import com.lordatix.communityclient.model.Detail;
import com.lordatix.communityclient.utils.ApiResponse;
import com.lordatix.communityclient.utils.HttpUtil;
import com.lordatix.communityclient.utils.ToastUtil;
import com.lordatix.communityclient.widget.ProgressHUD;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商家买单优惠：显示商家 shop_id 的优惠信息
 */
public class ShopDiscountActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Shop name, discount title and discount description, filled only after the detail response
     * arrives.
     */
    private TextView mShopTv, mYouhuiTv, mInfoTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_discount);
        initView();
    }

    @Override
    protected void initView() {
        mTitleBack = (ImageView) findViewById(R.id.title_back);
        mTitleName = (TextView) findViewById(R.id.title_name);
        mTitleName.setText(getIntent().getStringExtra("title"));
        mTitleBack.setOnClickListener(this);
        mShopTv = (TextView) findViewById(R.id.discount_title_tv);
        mYouhuiTv = (TextView) findViewById(R.id.discount_youhui_tv);
        mInfoTv = (TextView) findViewById(R.id.discount_info_tv);
        RequestParams params = new RequestParams(this);
        JSONObject obj = new JSONObject();
        try {
            obj.put("shop_id", getIntent().getStringExtra("shop_id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.addFormDataPart("data", obj.toString());
        ProgressHUD.showLoadingMessage(this, "正在加载数据...", false);
        HttpUtil.post("client/shop/detail", params, this);
    }

    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        super.onSuccesOperation(url, apiResponse);
        // Switches on url so only the detail response updates the views, even though it is the
        // only request sent here.
        switch (url) {
            case "client/shop/detail":
                ProgressHUD.dismiss();
                if (apiResponse.error.equals("0")) {
                    Detail detail = apiResponse.data.detail;
                    mShopTv.setText(detail.title);
                    // Both conditions are needed. have_maidan must be the string "1" and
                    // maidan_detail must be present, otherwise its fields would be read from null.
                    // Writing "1".equals also tolerates a null have_maidan.
                    if ("1".equals(detail.have_maidan) && detail.maidan_detail != null) {
                        mYouhuiTv.setText(detail.maidan_detail.youhui_title);
                        mInfoTv.setText(detail.maidan_detail.info);
                    } else {
                        mYouhuiTv.setText("该商家暂无买单优惠");
                        // With no discount the description row is hidden rather than left blank.
                        mInfoTv.setVisibility(View.GONE);
                    }
                } else {
                    ToastUtil.show(this, apiResponse.message);
                }
                break;
        }
    }

    @Override
    public void onFailureOperation(String url, String msg, int code) {
        super.onFailureOperation(url, msg, code);
        ProgressHUD.dismiss();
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
