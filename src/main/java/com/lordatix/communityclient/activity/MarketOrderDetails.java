/*
 * Fetches one order by the order_id extra and fills read-only text views from the reply. initView
 * wraps the id in JSON, sends it as the single "data" form field to client/member/order/detail
 * with this activity as the callback, and shows a loading HUD first. onSuccesOperation dismisses
 * that HUD. On error "0" it writes status, number, formatted date, the address when present, one
 * line per product and the total; any other code only opens a dialog.
 */
package com.lordatix.communityclient.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.RequestParams;

import com.lordatix.communityclient.BaseActivity;
import com.lordatix.communityclient.R;
import com.lordatix.communityclient.model.DataInfos;
import com.lordatix.communityclient.model.ShopMenuInfos;
import com.lordatix.communityclient.utils.ApiResponse;
import com.lordatix.communityclient.utils.HttpUtil;
import com.lordatix.communityclient.utils.Utils;
import com.lordatix.communityclient.widget.ProgressHUD;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A take-away / market order ("order_id"): status, address (unless picked up), products and amount.
 */
public class MarketOrderDetails extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_market_order_details);
        initView();
    }

    @Override
    protected void initView() {
        ((TextView) findViewById(R.id.title_name)).setText("订单详情");
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        RequestParams params = new RequestParams(this);
        JSONObject obj = new JSONObject();
        try {
            // getStringExtra gives null when the extra is absent, and JSONObject.put with a null
            // value removes the key, so the request then goes out without order_id.
            obj.put("order_id", getIntent().getStringExtra("order_id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The server reads the whole request from this one "data" part; every HttpUtil.post in
        // these screens uses the same JSON-in-a-form-field shape.
        params.addFormDataPart("data", obj.toString());
        ProgressHUD.showLoadingMessage(this, "正在加载数据...", false);
        HttpUtil.post("client/member/order/detail", params, this);
    }

    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        super.onSuccesOperation(url, apiResponse);
        ProgressHUD.dismiss();
        // Any code other than "0" shows the server message in a dialog and leaves every view with
        // its layout defaults.
        if (apiResponse.error.equals("0")) {
            DataInfos data = apiResponse.data;
            ((TextView) findViewById(R.id.order_status_tv)).setText(data.order_status_label);
            ((TextView) findViewById(R.id.order_id_tv)).setText("订单号：" + data.order_id);
            ((TextView) findViewById(R.id.order_date_tv)).setText("下单时间：" + Utils.convertDate(data.dateline, "yyyy-MM-dd HH:mm"));
            // The address view is switched to visible only when the reply has an addr object;
            // otherwise it keeps the visibility the layout gives it.
            if (data.addr != null) {
                TextView addr = (TextView) findViewById(R.id.order_addr_tv);
                addr.setText(data.addr.contact + "  " + data.addr.mobile + "\n" + data.addr.addr + data.addr.house);
                addr.setVisibility(View.VISIBLE);
            }
            // Builds one line per product, e.g. title "Rice", number 2 and price 3.50 give "Rice
            // x2  ¥3.50"; the trim below drops the newline after the last line, and an empty list
            // leaves the view blank.
            StringBuilder products = new StringBuilder();
            for (ShopMenuInfos item : data.products) {
                products.append(item.title).append("  x").append(item.number).append("  ¥").append(item.price).append('\n');
            }
            ((TextView) findViewById(R.id.order_products_tv)).setText(products.toString().trim());
            ((TextView) findViewById(R.id.order_amount_tv)).setText("合计：¥" + data.amount);
        } else {
            Utils.tipDialog(this, apiResponse.message);
        }
    }
}
