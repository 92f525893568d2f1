/*
 * Takes an amount typed by the user and starts a top-up through the inherited pay(), with the
 * channel chosen by the WeChat radio button. The screen closes only after pay() reports success;
 * any other result leaves the form open for another try.
 */
package com.lordatix.communityclient.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lordatix.communityclient.R;
import com.lordatix.communityclient.utils.ToastUtil;
import com.lordatix.communityclient.utils.WaiMaiPay;

/**
 * 余额充值: an amount paid through Alipay (8) or WeChat (9), as CoinActivity hands them to pay().
 */
public class RechargeActivity extends PayActivity implements View.OnClickListener {
    EditText mAmountEt;
    RadioButton mWechatRb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        initView();
    }

    @Override
    protected void initView() {
        ((TextView) findViewById(R.id.title_name)).setText("余额充值");
        findViewById(R.id.title_back).setOnClickListener(this);
        findViewById(R.id.recharge_pay).setOnClickListener(this);
        mAmountEt = (EditText) findViewById(R.id.recharge_amount);
        mWechatRb = (RadioButton) findViewById(R.id.recharge_wechat);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.recharge_pay:
                // 0 is the fallback when the text does not parse, so the check below rejects it
                // along with zero and negative input, e.g. "abc" and "-5" are refused while "12.5"
                // goes through.
                float money = 0;
                try {
                    money = Float.parseFloat(mAmountEt.getText().toString());
                } catch (NumberFormatException e) {
                    // empty or "." : no amount
                }
                if (money <= 0) {
                    ToastUtil.show(this, "请输入充值金额");
                    break;
                }
                // An empty order id is passed because a top-up belongs to no order; an unchecked
                // WeChat button means the Alipay code, even when neither option is checked.
                pay("", money, mWechatRb.isChecked() ? 9 : 8, new WaiMaiPay.OnPayListener() {
                    @Override
                    public void onFinish(boolean success) {
                        if (success) {
                            ToastUtil.show(RechargeActivity.this, "充值成功");
                            finish();
                        }
                    }
                });
                break;
        }
    }
}
