/*
 * Lets the user pick a payment channel for an unpaid mall order and pay it within a 30-minute
 * window counted from the order's dateline. Alipay and WeChat go through the inherited pay method
 * with channel codes 1 and 2. Balance payment posts to client/payment/order and finishes in a
 * PayBalanceDialog built from the reply. Either successful path opens FoundOrderDetailActivity for
 * the same order and closes this page, and only the balance path marks it with from="pay". The
 * shared Global.Tag decides whether leaving this page returns to the caller or opens MallActivity.
 */
package com.lordatix.communityclient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;
import cn.iwgang.countdownview.CountdownView;

import com.lordatix.communityclient.R;
import com.lordatix.communityclient.dialog.PayBalanceDialog;
import com.lordatix.communityclient.model.PointResponse;
import com.lordatix.communityclient.utils.Global;
import com.lordatix.communityclient.utils.HttpUtil;
import com.lordatix.communityclient.utils.Utils;
import com.lordatix.communityclient.utils.WaiMaiPay;
import com.lordatix.communityclient.widget.ProgressHUD;

import org.json.JSONException;
import org.json.JSONObject;

//发现订单支付页
public class FoundOrderPayActivity extends PayActivity implements View.OnClickListener {
    /**
     * Filled from extras in onCreate; dateline must parse as a long count of seconds and
     * totalprice as a number.
     */
    String order_id;
    String dateline;
    String totalprice;
    /**
     * Selected channel, one of "alipay", "wxpay" or "money"; the radio rows set it and initView
     * defaults it to "alipay".
     */
    String paycode;
    /**
     * Parsed from totalprice just before each third-party payment.
     */
    float tmoney;
    /**
     * Seconds left to pay, computed once in initView.
     */
    long time;
    ImageView titleBack;
    TextView titleName;
    TextView orderId;
    TextView totalMoney;
    CountdownView countdown;
    LinearLayout aliPayLayout;
    LinearLayout moneyPayLayout;
    LinearLayout wechatPayLayout;
    ImageView alipayImg;
    ImageView wechatpayImg;
    ImageView moneypayImg;
    Button confirmPayBtn;
    String from;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_found_order_pay);
        // order_id, dateline and totalprice are passed by the pay button on the detail page.
        order_id = getIntent().getExtras().getString("order_id");
        dateline = getIntent().getExtras().getString("dateline");
        totalprice = getIntent().getExtras().getString("totalprice");
        initView();
    }

    @Override
    protected void initView() {
        countdown = (CountdownView) findViewById(R.id.countdown);
        titleBack = (ImageView) findViewById(R.id.title_back);
        titleName = (TextView) findViewById(R.id.title_name);
        orderId = (TextView) findViewById(R.id.order_id);
        totalMoney = (TextView) findViewById(R.id.total_money);
        aliPayLayout = (LinearLayout) findViewById(R.id.ali_pay_layout);
        moneyPayLayout = (LinearLayout) findViewById(R.id.money_pay_layout);
        wechatPayLayout = (LinearLayout) findViewById(R.id.wechat_pay_layout);
        confirmPayBtn = (Button) findViewById(R.id.confirm_pay_btn);
        alipayImg = (ImageView) findViewById(R.id.alipay_img);
        wechatpayImg = (ImageView) findViewById(R.id.wechatpay_img);
        moneypayImg = (ImageView) findViewById(R.id.moneypay_img);
        // Remaining seconds are dateline + 1800 - now. For example, a dateline of 1000 and a
        // current time of 2000 s give 1000 + 1800 - 2000 = 800 s, so the countdown starts at
        // 800000 ms. A null or non-numeric dateline makes parseLong throw.
        time = Long.parseLong(dateline) + 30 * 60 - (System.currentTimeMillis() / 1000);
        titleName.setText("确认支付");
        totalMoney.setText(getString(R.string.¥) + Utils.setFormat("#.##", "" + totalprice));
        // Alipay is the chosen channel even before any row is tapped.
        paycode = "alipay";
        orderId.setText(order_id);
        // CountdownView takes milliseconds and ignores an already expired window, which is told
        // at once instead.
        countdown.start(time * 1000);
        // When time runs out the listener only shows a notice; nothing else on the page changes.
        countdown.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
            @Override
            public void onEnd(CountdownView cv) {
                Toast.makeText(FoundOrderPayActivity.this, "该订单已取消", Toast.LENGTH_SHORT).show();
            }
        });
        if (time <= 0) {
            Toast.makeText(this, "该订单已取消", Toast.LENGTH_SHORT).show();
        }
        titleBack.setOnClickListener(this);
        aliPayLayout.setOnClickListener(this);
        wechatPayLayout.setOnClickListener(this);
        moneyPayLayout.setOnClickListener(this);
        confirmPayBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_back:
                // Global.Tag "order" means this page was opened from the order list, so back just
                // closes it. Otherwise (no Tag too) back goes to the mall screen.
                if ("order".equals(Global.Tag)) {
                    Global.Tag = "";
                    finish();
                } else {
                    Intent intent = new Intent();
                    intent.setClass(this, MallActivity.class);
                    startActivity(intent);
                    finish();
                }
                break;
            case R.id.ali_pay_layout:
                paycode = "alipay";
                // Each row first resets all three icons through reverseView and then checks its
                // own, so only one shows as selected.
                reverseView();
                alipayImg.setImageResource(R.mipmap.radio_checked);
                break;
            case R.id.wechat_pay_layout:
                paycode = "wxpay";
                reverseView();
                wechatpayImg.setImageResource(R.mipmap.radio_checked);
                break;
            case R.id.money_pay_layout:
                paycode = "money";
                reverseView();
                moneypayImg.setImageResource(R.mipmap.radio_checked);
                break;
            case R.id.confirm_pay_btn:
                if (paycode.equals("alipay")) {
                    // Global.Tag is left as it is, so back still knows where this page came from.
                    tmoney = Utils.toFloat(totalprice);
                    Pay(tmoney, 1);
                } else if (paycode.equals("wxpay")) {
                    tmoney = Utils.toFloat(totalprice);
                    Pay(tmoney, 2);
                } else {
                    // Any paycode other than the two third-party ones is treated as balance
                    // payment.
                    requestPayment("client/payment/order", "money");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes this page; the code after it repeats the back
        // arrow's navigation.
        super.onBackPressed();
        if ("order".equals(Global.Tag)) {
            Global.Tag = "";
            finish();
        } else {
            Intent intent = new Intent();
            intent.setClass(this, MallActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Posts order_id and the channel code; the reply is handled in onSuccesOperation under the
     * same URL.
     */
    public void requestPayment(String url, String code) {
        RequestParams params = new RequestParams(this);
        JSONObject object = new JSONObject();
        try {
            object.put("order_id", order_id);
            object.put("code", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = object.toString();
        params.addFormDataPart("data", data);
        //显示加载框
        ProgressHUD.showLoadingMessage(this, "请稍等...", false);
        HttpUtil.postPoint(url, params, this);
    }

    /**
     * On success the detail page is opened without a "from" extra, so its back arrow only closes
     * it.
     */
    private void Pay(float tmoney, int type) {
        pay(order_id, tmoney, type, new WaiMaiPay.OnPayListener() {

            @Override
            public void onFinish(boolean flag) {
                if (flag) {
                    Intent intent = new Intent();
                    intent.setClass(FoundOrderPayActivity.this, FoundOrderDetailActivity.class);
                    intent.putExtra("order_id", order_id);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    /**
     * Sets all three channel icons to the unselected image.
     */
    private void reverseView() {
        alipayImg.setImageResource(R.mipmap.report_nomal);
        wechatpayImg.setImageResource(R.mipmap.report_nomal);
        moneypayImg.setImageResource(R.mipmap.report_nomal);
    }

    @Override
    public void onSuccesOperation(String url, PointResponse apiResponse) {
        // The parent class receives every reply first; only the balance URL is handled here.
        super.onSuccesOperation(url, apiResponse);
        switch (url) {
            case "client/payment/order":
                ProgressHUD.dismiss();
                if (apiResponse.error.equals("0")) {
                    // The dialog is built from the reply's trade_no and amount and reports through
                    // its own listener whether the balance payment went through.
                    PayBalanceDialog payBalanceDialog = new PayBalanceDialog(this, order_id, apiResponse.data.trade_no, apiResponse.data.amount, new PayBalanceDialog.OnPayListener() {
                        @Override
                        public void onFinish(boolean flag) {
                            if (flag) {
                                Toast.makeText(FoundOrderPayActivity.this, "余额支付成功", Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent();
                                intent.setClass(FoundOrderPayActivity.this, FoundOrderDetailActivity.class);
                                intent.putExtra("order_id", order_id);
                                // from="pay" makes the detail page's back arrow open the mall
                                // screen, since this page is finished next.
                                intent.putExtra("from", "pay");
                                startActivity(intent);
                                finish();
                            }
                        }
                    });
                    payBalanceDialog.show();
                } else Utils.tipDialog(this, apiResponse.message);
                break;
        }
    }
}
