/*
 * Pays the order from the intent by the option picked in a single-choice list. paySelect follows
 * the tapped row, starting on the preset first item. The pay button either posts to the balance
 * endpoint and completes the payment in PayBalanceDialog from the reply, or hands the order and
 * amount to the inherited pay(). Both success paths meet in paid(), which broadcasts the refresh
 * event, opens back_url in WebActivity when one is given and closes the screen.
 */
package com.lordatix.communityclient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.lordatix.communityclient.R;
import com.lordatix.communityclient.adapter.OrderPayAdapter;
import com.lordatix.communityclient.dialog.PayBalanceDialog;
import com.lordatix.communityclient.model.RefreshEvent;
import com.lordatix.communityclient.utils.ApiResponse;
import com.lordatix.communityclient.utils.HttpUtil;
import com.lordatix.communityclient.utils.Utils;
import com.lordatix.communityclient.utils.WaiMaiPay;
import com.lordatix.communityclient.widget.NoScrollListView;
import com.lordatix.communityclient.widget.ProgressHUD;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pays one order ("order_id", "amount", "you_hui", "type"): Alipay / WeChat through pay(), balance
 * through client/payment/order and PayBalanceDialog. Success posts "order_pay_refresh".
 */
public class OrderPayActivity extends PayActivity implements View.OnClickListener {
    /**
     * infos and imags are parallel arrays whose index is the list position and the value of
     * paySelect: 0, 1 and 2 are Alipay, WeChat and balance.
     */
    String[] infos = new String[]{"支付宝", "微信", "余额"};
    int[] imags = new int[]{R.mipmap.icon_zhifubao, R.mipmap.icon_wechat, R.mipmap.icon_pay_balance};
    /**
     * Must start at 0 to match setItemChecked(0, true) in initView; otherwise the checked row and
     * the used option would differ until the first tap.
     */
    private int paySelect = 0;
    String order_id, amount, you_hui, back_url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_pay);
        order_id = getIntent().getStringExtra("order_id");
        amount = getIntent().getStringExtra("amount");
        you_hui = getIntent().getStringExtra("you_hui");
        // Optional; paid() opens it only when it is not empty.
        back_url = getIntent().getStringExtra("back_url");
        initView();
    }

    @Override
    protected void initView() {
        ((TextView) findViewById(R.id.title_name)).setText("支付订单");
        findViewById(R.id.title_back).setOnClickListener(this);
        findViewById(R.id.order_pay_btn).setOnClickListener(this);
        ((TextView) findViewById(R.id.order_pay_amount)).setText("应付金额：¥" + amount);
        ((TextView) findViewById(R.id.order_pay_youhui)).setText("已优惠：¥" + (Utils.isEmpty(you_hui) ? "0.00" : you_hui));
        NoScrollListView listView = (NoScrollListView) findViewById(R.id.pay_listview);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new OrderPayAdapter(this, infos, imags, 1));
        listView.setItemChecked(0, true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                paySelect = position;
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_back) {
            finish();
        } else if (paySelect == 2) {
            RequestParams params = new RequestParams(this);
            JSONObject object = new JSONObject();
            try {
                object.put("order_id", order_id);
                object.put("code", "money");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            params.addFormDataPart("data", object.toString());
            ProgressHUD.showLoadingMessage(this, "请稍等...", false);
            HttpUtil.post("client/payment/order", params, this);
        } else {
            // 1 is Alipay and 2 is WeChat, as for the mall orders.
            pay(order_id, Utils.toFloat(amount), paySelect + 1, new WaiMaiPay.OnPayListener() {
                @Override
                public void onFinish(boolean success) {
                    // Only a true result moves on; otherwise this screen stays open so another
                    // option can be tried.
                    if (success) {
                        paid();
                    }
                }
            });
        }
    }

    private void paid() {
        // Posted first so that subscribed screens reload whether or not a back_url page follows.
        EventBus.getDefault().post(new RefreshEvent("order_pay_refresh"));
        if (!Utils.isEmpty(back_url)) {
            Intent i = new Intent(this, WebActivity.class);
            i.putExtra("url", back_url);
            startActivity(i);
        }
        // finish runs after startActivity, so the web page takes this screen's place instead of
        // returning to it.
        finish();
    }

    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        super.onSuccesOperation(url, apiResponse);
        // Only the balance request's reply is handled here; replies for other URLs get only the
        // superclass call above.
        if (url.equals("client/payment/order")) {
            ProgressHUD.dismiss();
            if (apiResponse.error.equals("0")) {
                // The dialog gets the order id plus the trade_no and amount the server just
                // issued; paid() runs only when it reports success.
                new PayBalanceDialog(this, order_id, apiResponse.data.trade_no, apiResponse.data.amount,
                        new PayBalanceDialog.OnPayListener() {
                            @Override
                            public void onFinish(boolean success) {
                                if (success) {
                                    Toast.makeText(OrderPayActivity.this, "余额支付成功", Toast.LENGTH_SHORT).show();
                                    paid();
                                }
                            }
                        }).show();
            } else {
                Utils.tipDialog(this, apiResponse.message);
            }
        }
    }
}
