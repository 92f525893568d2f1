/*
 * Loads one mall product by its "product_id" extra and shows its picture, title, combined
 * price-and-points line and description. The request goes through HttpUtil.postPoint, and its
 * reply arrives as a PointResponse in the matching onSuccesOperation overload, not the ApiResponse
 * one the other screens override.
 */
package com.lordatix.communityclient.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.RequestParams;

import com.lordatix.communityclient.BaseActivity;
import com.lordatix.communityclient.R;
import com.lordatix.communityclient.model.Api;
import com.lordatix.communityclient.model.PointItems;
import com.lordatix.communityclient.model.PointResponse;
import com.lordatix.communityclient.utils.HttpUtil;
import com.lordatix.communityclient.utils.Utils;
import com.lordatix.communityclient.widget.ProgressHUD;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One mall product ("product_id"): picture, title, price and points, description.
 */
public class MallProductDetailsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mall_product_details);
        initView();
    }

    @Override
    protected void initView() {
        ((TextView) findViewById(R.id.title_name)).setText("商品详情");
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        RequestParams params = new RequestParams(this);
        JSONObject obj = new JSONObject();
        try {
            obj.put("product_id", getIntent().getStringExtra("product_id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.addFormDataPart("data", obj.toString());
        ProgressHUD.showLoadingMessage(this, "正在加载数据...", false);
        // Unlike HttpUtil.post, this call's reply type is PointResponse.
        HttpUtil.postPoint("client/mall/product/detail", params, this);
    }

    @Override
    public void onSuccesOperation(String url, PointResponse apiResponse) {
        // Dismissed before the error check, so the indicator also clears when the server reports
        // an error.
        ProgressHUD.dismiss();
        if (apiResponse.error.equals("0")) {
            // All the fields shown come from the single detail object in the reply.
            PointItems detail = apiResponse.data.detail;
            // The photo path is appended to Api.IMAGE_ADDRESS to form the image URL. The price
            // line that follows uses the "#" pattern on jifen, which drops fraction digits: a
            // price of 12.5 with jifen 100 reads as the currency string, 12.5, " + ", 100 and then
            // the points string.
            Utils.displayImage(Api.IMAGE_ADDRESS + detail.photo, (ImageView) findViewById(R.id.product_pic_iv));
            ((TextView) findViewById(R.id.product_title_tv)).setText(detail.title);
            ((TextView) findViewById(R.id.product_price_tv)).setText(getString(R.string.¥) + detail.price
                    + " + " + Utils.setFormat("#", "" + detail.jifen) + getString(R.string.积分));
            ((TextView) findViewById(R.id.product_info_tv)).setText(detail.info);
        } else {
            // A server error leaves the views empty and opens a tip dialog with the message.
            Utils.tipDialog(this, apiResponse.message);
        }
    }
}
