/*
 * Lets the user top up their account: a package grid filled from the server, a three-row payment
 * list and a Pay button. Picking a grid cell stores the amount, either the package's value or the
 * custom cell's typed sum, and tapping a payment row stores the channel index. Pay then sends
 * Alipay or WeChat through the inherited pay() with codes 8 or 9. The balance option instead posts
 * to the coin endpoint and hands the returned trade number to a PayBalanceDialog. Whichever route
 * succeeds opens WebFirstActivity at the caller's backurl and closes this screen; server replies
 * arrive in onSuccesOperation, keyed by URL.
 */
package com.lordatix.communityclient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.lordatix.communityclient.R;
import com.lordatix.communityclient.adapter.CoinAdapter;
import com.lordatix.communityclient.adapter.OrderPayAdapter;
import com.lordatix.communityclient.dialog.PayBalanceDialog;
import com.lordatix.communityclient.model.Data;
import com.lordatix.communityclient.utils.ApiResponse;
import com.lordatix.communityclient.utils.HttpUtil;
import com.lordatix.communityclient.utils.ToastUtil;
import com.lordatix.communityclient.utils.Utils;
import com.lordatix.communityclient.utils.WaiMaiPay;
import com.lordatix.communityclient.widget.GridViewForScrollView;
import com.lordatix.communityclient.widget.NoScrollListView;
import com.lordatix.communityclient.widget.ProgressHUD;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CoinActivity extends PayActivity implements View.OnClickListener{

    ImageView mBackIv;
    TextView mCoinTv;
    NoScrollListView mListView;
    GridViewForScrollView gridview;//选择充值列表
    Button mPayBtn;
    /**
     * infos and imags are parallel arrays whose index is the value kept in paySelect (0 Alipay, 1
     * WeChat, 2 balance), so reordering them changes which branch onClick takes.
     */
    String[] infos = new String[]{"支付宝", "微信", "余额"};
    int[] imags = new int[]{R.mipmap.icon_zhifubao, R.mipmap.icon_wechat, R.mipmap.icon_pay_balance};
    /**
     * Starts at 0 to match the row checked in initView, so Alipay is used when the user never taps
     * the list.
     */
    private int paySelect = 0;
    private int chongSelect = 0;
    OrderPayAdapter orderPayAdapter;
    /**
     * Stays null until the package2 reply fills it; its size also marks the index of the
     * custom-amount cell.
     */
    List<Data> items;
    CoinAdapter coinAdapter;
    String coin;
    String backurl;
    /**
     * Holds the chosen amount as text, taken from the package's chong field or from the custom
     * entry, and parsed only when Pay is pressed (refused while none is chosen).
     */
    String amount;//钱

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coin);
        // Both extras are read once: coin is shown unchanged in mCoinTv, and backurl is where both
        // payment routes lead after success.
        coin = getIntent().getExtras().getString("coin");
        backurl = getIntent().getExtras().getString("backurl");
        initView();
    }

    @Override
    protected void initView() {
        mBackIv = (ImageView) findViewById(R.id.title_back);
        mTitleName = (TextView) findViewById(R.id.title_name);
        mTitleName.setText("账户充值");
        mCoinTv = (TextView) findViewById(R.id.coin_tv);
        gridview = (GridViewForScrollView) findViewById(R.id.gridview);
        mListView = (NoScrollListView) findViewById(R.id.pay_listview);
        mPayBtn = (Button) findViewById(R.id.order_pay_btn);
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        orderPayAdapter = new OrderPayAdapter(CoinActivity.this, infos, imags,1);
        mListView.setAdapter(orderPayAdapter);
        // Checks row 0 up front so the highlighted row agrees with paySelect's starting value.
        mListView.setItemChecked(0, true);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                paySelect = position;
            }
        });
        coinAdapter = new CoinAdapter(CoinActivity.this);
        gridview.setAdapter(coinAdapter);
        // The grid takes focus before its children, so focus reaches the grid ahead of the input
        // inside the custom cell.
        gridview.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // select_position tells the adapter which cell to highlight; notifyDataSetChanged
                // redraws the grid so the highlight moves.
                coinAdapter.select_position = position;
                coinAdapter.notifyDataSetChanged();
                // The cell at index items.size(), one past the last package, is the custom entry;
                // its amount is what its input holds, and what is typed later arrives through the
                // adapter's listener rather than from items.
                if (position == items.size()){
                    amount = ((EditText) view.findViewById(R.id.coin_et)).getText().toString();
                    coinAdapter.setSelecteCoinListener(new CoinAdapter.OnSelecteCoinListener() {
                        @Override
                        public void selecteCoin(String coin) {
                            amount = coin;
                        }
                    });
                }else{
                    amount = items.get(position).chong;
                }

            }
        });
        mCoinTv.setText(coin);
        mBackIv.setOnClickListener(this);
        mPayBtn.setOnClickListener(this);
        // Called last so coinAdapter already exists when the package reply arrives and calls
        // setItems on it.
        requestCoin();
    }

    /**
     * 请求充值套餐
     */
    private void requestCoin() {
        RequestParams params = new RequestParams(this);
        JSONObject object = new JSONObject();
        // The loading message cannot be cancelled and stays up until the package2 branch of
        // onSuccesOperation dismisses it.
        ProgressHUD.showLoadingMessage(this, "请稍等...",false);
        HttpUtil.post("client/payment/package2", params, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.title_back:
                finish();
                break;

            case R.id.order_pay_btn://选择支付完成
                if (Utils.isEmpty(amount)) {
                    ToastUtil.show(this, "请选择充值金额");
                    break;
                }
                if (paySelect == 0){//支付宝支付
                    // The text is parsed to a float (for example "50" gives 50.0f) and passed with
                    // channel code 8; WeChat uses 9 with the same amount.
                    Pay(Float.parseFloat(amount), 8);
                }else if(paySelect == 1){//微信支付
                    Pay(Float.parseFloat(amount), 9);
                }else if(paySelect == 2){//余额充值
                    // The balance route does not parse amount; it sends the text as it stands, and
                    // the reply arrives under this URL in onSuccesOperation.
                    requestPayWay("client/payment/coin", "money");
                }
                break;

        }
    }

    /**
     * 请求余额充值
     */
    private void requestPayWay(String url,String money) {
        RequestParams params = new RequestParams(this);
        JSONObject object = new JSONObject();
        try {
            // The second argument, "money" from onClick, goes under "code" next to the amount, for
            // example {"code":"money","amount":"50"}, posted as the form field data.
            object.put("code", money);
            object.put("amount", amount);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String data = object.toString();
        params.addFormDataPart("data", data);
        ProgressHUD.showLoadingMessage(this, "请稍等...",false);
        HttpUtil.post(url, params, this);
    }

    private void Pay(float tmoney,int paytype) {
        // Only a successful result acts; on failure the screen stays open with its choices kept,
        // so Pay can be pressed again.
        pay("", tmoney, paytype, new WaiMaiPay.OnPayListener() {
            @Override
            public void onFinish(boolean success) {
                if (success) {
                    Intent i = new Intent();
                    i.setClass(CoinActivity.this, WebFirstActivity.class);
                    i.putExtra("url",backurl);
                    startActivity(i);
                    finish();
                }
            }
        });
    }

    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        super.onSuccesOperation(url, apiResponse);
        switch (url) {
            case "client/payment/package2":// 充值
                ProgressHUD.dismiss();
                // An error value of "0" means success; any other value shows the server's message
                // in a tip dialog and leaves the grid as it was.
                if (apiResponse.error.equals("0")) {
                    items = apiResponse.data.items;
                    // The adapter receives the same list object held in items, so a grid position
                    // read in the click handler indexes the packages the grid shows.
                    coinAdapter.setItems(items);
                    coinAdapter.notifyDataSetChanged();
                } else {
                    Utils.tipDialog(this, apiResponse.message);
                }
                break;
            case "client/payment/coin":// 余额充值
                ProgressHUD.dismiss();
                if (apiResponse.error.equals("0")) {
                    // The reply's trade_no goes to the dialog together with the same amount that
                    // was sent; only the dialog's success callback shows the toast and moves on to
                    // backurl.
                    PayBalanceDialog payBalanceDialog = new PayBalanceDialog(this, "",
                            apiResponse.data.trade_no, amount, new PayBalanceDialog.OnPayListener() {
                        @Override
                        public void onFinish(boolean success) {
                            if (success) {
                                Toast.makeText(CoinActivity.this, "余额支付成功",
                                        Toast.LENGTH_SHORT).show();
                                Intent i = new Intent();
                                i.setClass(CoinActivity.this, WebFirstActivity.class);
                                i.putExtra("url",backurl);
                                startActivity(i);
                                finish();
                            }
                        }
                    });
                    payBalanceDialog.show();
                } else {
                    Utils.tipDialog(this, apiResponse.message);
                }
                break;

        }
    }


}
