/*
 * Loads one community bill, using the "billid" intent extra, from "client/xiaoqu/bill/detail",
 * then fills in the owner, house, property office and each fee line. The total row and the pay
 * button are revealed only when the response marks the bill unpaid. That same branch stores the
 * total in bill_rate. The pay button opens BillPaymentActivity with the bill id and that total.
 */
package com.lordatix.communityclient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.RequestParams;

import com.lordatix.communityclient.BaseActivity;
import com.lordatix.communityclient.R;
import com.lordatix.communityclient.utils.ApiResponse;
import com.lordatix.communityclient.utils.HttpUtil;
import com.lordatix.communityclient.utils.ToastUtil;
import com.lordatix.communityclient.widget.ProgressHUD;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账单详情
 */

public class BillDatailsActivity extends BaseActivity implements View.OnClickListener {
    private ImageView title_back;
    private TextView title_name;
    private TextView bill_date, name, payment_name, paymen_danwei, wuye_rate, water_rate, electricity_rate, gas_rate, car_rate, rate;
    private Button commit_bill;
    private RelativeLayout rate_rl;
    /**
     * Comes from the "billid" extra, or -1 when the extra is absent. It is sent to the server
     * unchanged.
     */
    int billid;
    /**
     * Assigned only for unpaid bills, in the same branch that makes commit_bill visible. Otherwise
     * it stays null.
     */
    String bill_rate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_details);
        initView();
    }

    @Override
    protected void initView() {
        title_back = (ImageView) findViewById(R.id.title_back);
        title_name = (TextView) findViewById(R.id.title_name);
        bill_date = (TextView) findViewById(R.id.bill_date);
        name = (TextView) findViewById(R.id.name);
        payment_name = (TextView) findViewById(R.id.payment_name);
        paymen_danwei = (TextView) findViewById(R.id.paymen_danwei);
        wuye_rate = (TextView) findViewById(R.id.wuye_rate);
        water_rate = (TextView) findViewById(R.id.water_rate);
        electricity_rate = (TextView) findViewById(R.id.electricity_rate);
        gas_rate = (TextView) findViewById(R.id.gas_rate);
        car_rate = (TextView) findViewById(R.id.car_rate);
        rate = (TextView) findViewById(R.id.rate);
        commit_bill = (Button) findViewById(R.id.commit_bill);
        rate_rl = (RelativeLayout) findViewById(R.id.rate_rl);
        title_name.setVisibility(View.VISIBLE);
        title_name.setText("账单详情");
        title_back.setOnClickListener(this);
        commit_bill.setOnClickListener(this);
        billid = getIntent().getIntExtra("billid", -1);
        RequestData(billid);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.commit_bill:
                Intent intent = new Intent(this, BillPaymentActivity.class);
                // These extra names must match the keys BillPaymentActivity reads: "bill_id" and
                // "bill_rate".
                intent.putExtra("bill_id", billid);
                intent.putExtra("bill_rate", bill_rate);
                startActivity(intent);
                break;
        }
    }

    /**
     * Sends the id as a JSON number, for example {"bill_id":57}, in the form field "data". The
     * loading dialog stays up until either callback dismisses it.
     */
    private void RequestData(int billid) {
        ProgressHUD.showLoadingMessage(BillDatailsActivity.this, "正在加载", false);
        RequestParams params = new RequestParams();
        JSONObject object = new JSONObject();
        try {
            object.put("bill_id", billid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = object.toString();
        params.addFormDataPart("data", data);
        HttpUtil.post("client/xiaoqu/bill/detail", params, this);
    }

    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        super.onSuccesOperation(url, apiResponse);
        // The dialog is dismissed before the url check, so every success response clears it.
        ProgressHUD.dismiss();
        if (url.equals("client/xiaoqu/bill/detail")) {
            if (apiResponse.error.equals("0")) {
                bill_date.setText(apiResponse.data.bill_title);
                name.setText(apiResponse.data.yezhu_name);
                payment_name.setText(apiResponse.data.yezhu_house);
                paymen_danwei.setText(apiResponse.data.wuye_name);
                // Each fee gets the "元" suffix, so "120.00" shows as "120.00元". The total below is
                // shown without the suffix.
                wuye_rate.setText(apiResponse.data.wuye_price + "元");
                water_rate.setText(apiResponse.data.shui_price + "元");
                electricity_rate.setText(apiResponse.data.dian_price + "元");
                gas_rate.setText(apiResponse.data.ranqi_price + "元");
                car_rate.setText(apiResponse.data.chewei_price + "元");
                // Any pay_status other than "0" leaves the total row and the pay button in their
                // layout state.
                if (apiResponse.data.pay_status.equals("0")) {//判断账单是否支付
                    rate_rl.setVisibility(View.VISIBLE);
                    commit_bill.setVisibility(View.VISIBLE);
                    rate.setText(apiResponse.data.total_price);
                    bill_rate = apiResponse.data.total_price;
                }

            } else {
                ToastUtil.show(this, apiResponse.message);
            }
        }
    }

    @Override
    public void onFailureOperation(String url, String msg, int code) {
        super.onFailureOperation(url, msg, code);
        ProgressHUD.dismiss();
        // Every failure shows the same generic server-error toast, whatever msg and code hold.
        ToastUtil.show(this, "哎呀。。服务器出了点问题");
    }
}
