/*
 * Pays one community bill by one of three methods, chosen with radio buttons that the code itself
 * keeps mutually exclusive. Each radio button sets code. On submit, codes 0 and 1 go to the
 * inherited pay() with pay types 4 and 5, passing the bill id as order_id. Code 2 posts a
 * balance-payment request to "client/payment/yzbill". If that succeeds, a PayBalanceDialog opens
 * with the returned order and trade numbers. A successful balance payment closes this screen and
 * opens XiaoQuPaymentActivity.
 */
package com.lordatix.communityclient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.RequestParams;

import com.lordatix.communityclient.R;
import com.lordatix.communityclient.dialog.PayBalanceDialog;
import com.lordatix.communityclient.utils.ApiResponse;
import com.lordatix.communityclient.utils.Global;
import com.lordatix.communityclient.utils.HttpUtil;
import com.lordatix.communityclient.utils.ToastUtil;
import com.lordatix.communityclient.utils.Utils;
import com.lordatix.communityclient.utils.WaiMaiPay;
import com.lordatix.communityclient.widget.ProgressHUD;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账单订单支付
 */

public class BillPaymentActivity extends PayActivity implements View.OnClickListener {
    private ImageView title_back;
    private TextView title_name, bill_rate;
    private RadioButton radio1, radio2, radio3;
    private Button commit;
    /**
     * code starts at 0, so the first method applies even if no radio button was ever tapped.
     * bill_id is -1 when the extra is missing.
     */
    int code, bill_id;// 支付方式，2是余额支付
    /**
     * order_id is bill_id as text, so 57 becomes "57". billrate is the total string passed from
     * the bill details screen.
     */
    String order_id, billrate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_payment);
        initView();
    }

    @Override
    protected void initView() {
        title_back = (ImageView) findViewById(R.id.title_back);
        title_name = (TextView) findViewById(R.id.title_name);
        bill_rate = (TextView) findViewById(R.id.bill_rate);
        radio1 = (RadioButton) findViewById(R.id.radio1);
        radio2 = (RadioButton) findViewById(R.id.radio2);
        radio3 = (RadioButton) findViewById(R.id.radio3);
        commit = (Button) findViewById(R.id.commit);

        // Unchecking the other two buttons fires their listeners with isChecked false, and those
        // do nothing, so the listeners do not call each other in a loop.
        radio1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    radio2.setChecked(false);
                    radio3.setChecked(false);
                    code = 0;
                }
            }
        });
        radio2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    radio1.setChecked(false);
                    radio3.setChecked(false);
                    code = 1;
                }
            }
        });
        radio3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    radio2.setChecked(false);
                    radio1.setChecked(false);
                    code = 2;
                }
            }
        });
        title_name.setText("缴费");
        title_back.setOnClickListener(this);
        commit.setOnClickListener(this);

        bill_id = getIntent().getIntExtra("bill_id", -1);
        order_id = String.valueOf(bill_id);
        Log.e("2saddada", "order_id=" + order_id);
        // Can be null if the caller did not send "bill_rate". The parse in onClick depends on this
        // value.
        billrate = getIntent().getStringExtra("bill_rate");
        // For example, "120.00" is shown as "¥ 120.00".
        bill_rate.setText("¥ " + billrate);
    }

    /**
     * Sends order_id, the parsed amount and the pay type to the inherited pay().
     */
    private void Pay(float tmoney, int paytype) {
        pay(order_id, tmoney, paytype, new WaiMaiPay.OnPayListener() {
            @Override
            public void onFinish(boolean isSuccess) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.commit:
                if (code == 0) {
                    // Float.parseFloat turns "120.00" into 120.0f. A null or non-numeric billrate
                    // throws here.
                    Pay(Float.parseFloat(billrate), 4);
                } else if (code == 1) {
                    Pay(Float.parseFloat(billrate), 5);
                } else if (code == 2) {
                    requestNum();
                }
                break;
        }
    }


    /**
     * Sends the bill id as a JSON number and the method "money", for example
     * {"order_id":57,"code":"money"}, in the form field "data".
     */
    private void requestNum() {
        RequestParams params = new RequestParams(this);
        JSONObject object = new JSONObject();
        try {
            object.put("order_id", bill_id);
            object.put("code", "money");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = object.toString();
        params.addFormDataPart("data", data);
        ProgressHUD.showLoadingMessage(this, "请稍等...", false);
        HttpUtil.post("client/payment/yzbill", params, this);
    }

    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        super.onSuccesOperation(url, apiResponse);
        // The dialog is dismissed for any url before the switch, and again inside the case.
        ProgressHUD.dismiss();
        switch (url) {
            case "client/payment/yzbill":
                ProgressHUD.dismiss();
                if (apiResponse.error.equals("0")) {
                    // Sets the shared Global.isXQ flag before the balance dialog opens.
                    Global.isXQ = true;
                    // The dialog takes the server's order_id and trade_no and the displayed total
                    // string, not bill_id.
                    final PayBalanceDialog payBalanceDialog = new PayBalanceDialog(this, apiResponse.data.order_id, apiResponse.data.trade_no, billrate, new PayBalanceDialog.OnPayListener() {
                        @Override
                        public void onFinish(boolean isSuccess) {
                            // Only a successful payment leaves this screen. On failure the dialog
                            // result is ignored and the user can pick again.
                            if (isSuccess) {
                                ToastUtil.show(BillPaymentActivity.this, "余额支付成功");
                                finish();
                                Intent i = new Intent(BillPaymentActivity.this, XiaoQuPaymentActivity.class);
                                startActivity(i);

                            }
                        }
                    }
                    );
                    payBalanceDialog.show();
                } else {
                    // A non-zero error is shown in a dialog with the server's message.
                    Utils.tipDialog(this, apiResponse.message);
                }
                break;
        }
    }

    @Override
    public void onFailureOperation(String url, String msg, int code) {
        super.onFailureOperation(url, msg, code);
        ProgressHUD.dismiss();
        ToastUtil.show(this, "哎呀。。服务器出了点问题");
    }
}
