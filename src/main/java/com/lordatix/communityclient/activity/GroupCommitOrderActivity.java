/*
 * Lets the user pick how many units of a group-buy deal to order and then submits that order.
 * onCreate reads the deal's id, shop, unit price, title, purchase cap and stock fields from the
 * launching Intent's extras. initView then fills the screen and derives the quantity ceiling sku
 * from those fields. The add and subtract taps move nums between 1 and sku and redraw both total
 * fields. The commit tap posts the order, and onSuccesOperation, called back by HttpUtil with the
 * endpoint path, opens the payment screen with the new order id and closes this one.
 */
package com.lordatix.communityclient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.lordatix.communityclient.BaseActivity;
import com.lordatix.communityclient.R;
import com.lordatix.communityclient.utils.ApiResponse;
import com.lordatix.communityclient.utils.HttpUtil;
import com.lordatix.communityclient.utils.SharedPreferencesUtil;
import com.lordatix.communityclient.utils.Utils;
import com.lordatix.communityclient.widget.ProgressHUD;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupCommitOrderActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout mBindPhoneLl;
    private ImageView mBackIv, mAddIv, mSubIv;
    private TextView mTitleTv, mPriceTv, mTotalTv, mShopTitleTv, mTotalpriceTv, mPhoneTv, mNumberTv, mCommitTv;
    /**
     * Quantity currently chosen; it starts at 1 and the subtract branch never takes it below 1.
     */
    int nums = 1;
    /**
     * Every extra arrives as a string, so numeric ones are parsed where they are used: price with
     * Float for display totals and with Double for the request.
     */
    String tuan_id, shop_id, price, title, max_buy, sale_sku, sale_type;
    /**
     * Ceiling for nums, set once in initView; a value of 0 refuses every increase.
     */
    int sku;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_order);

        Intent intent = getIntent();

        // The caller must supply these extras under exactly these keys; GroupDetailsActivity puts
        // all seven.
        tuan_id = intent.getExtras().getString("tuan_id");

        shop_id = intent.getExtras().getString("shop_id");
        price = intent.getExtras().getString("price");
        title = intent.getExtras().getString("title");
        max_buy = intent.getExtras().getString("max_buy");
        // Stock count and stock type are read under the keys stock_num and stock_type into
        // sale_sku and sale_type.
        sale_sku = intent.getExtras().getString("stock_num");
        sale_type = intent.getExtras().getString("stock_type");
        Log.e("xxx", sale_sku);
        Log.e("xxx", sale_type);
        // initView must run after the extras are read, because it uses price, title, max_buy and
        // both stock fields.
        initView();
    }

    @Override
    protected void initView() {
        mBackIv = (ImageView) findViewById(R.id.title_back);
        mTitleTv = (TextView) findViewById(R.id.title_name);
        mShopTitleTv = (TextView) findViewById(R.id.order_title);
        mPriceTv = (TextView) findViewById(R.id.order_price);
        mTotalTv = (TextView) findViewById(R.id.order_total);
        mTotalpriceTv = (TextView) findViewById(R.id.order_totalprice);
        mPhoneTv = (TextView) findViewById(R.id.order_phone);
        mCommitTv = (TextView) findViewById(R.id.order_commit_btn);
        mSubIv = (ImageView) findViewById(R.id.order_sub);
        mAddIv = (ImageView) findViewById(R.id.order_add);
        mNumberTv = (TextView) findViewById(R.id.order_number);
        mTitleTv.setText("提交订单");

        // Both totals start at the single-unit price because nums starts at 1.
        mNumberTv.setText(nums + "");

        mPriceTv.setText("¥" + price);
        mTotalTv.setText("¥" + price);
        mTotalpriceTv.setText("¥" + price);
        mShopTitleTv.setText(title);
        mPhoneTv.setText((String) SharedPreferencesUtil.getData(getContext(), "mobile", ""));
        mBindPhoneLl = (LinearLayout) findViewById(R.id.ll_bind_phone);
        mBindPhoneLl.setOnClickListener(this);

        mBackIv.setOnClickListener(this);
        mSubIv.setOnClickListener(this);
        mAddIv.setOnClickListener(this);
        mCommitTv.setOnClickListener(this);

        // Upper bound for the quantity: limited stock caps it, and so does max_buy unless it is "0" (no cap, 99)
        if (sale_type.equals("1")) {
            // For example, with stock type "1", stock 50 and max_buy "5", sku becomes 5; with
            // max_buy "0" it becomes 50.
            if (!max_buy.equals("0") && Integer.parseInt(sale_sku) > Integer.parseInt(max_buy)) {
                sku = Integer.parseInt(max_buy);
            } else {
                sku = Integer.parseInt(sale_sku);
            }
        } else {
            // For any other stock type, max_buy "3" gives a ceiling of 3, and "0" gives 99.
            if (max_buy.equals("0")) {
                sku = 99;
            } else {
                sku = Integer.parseInt(max_buy);
            }
        }
    }

    @Override
    public void onClick(View v) {
        Intent i;

        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.order_sub:
                // At 1 the count is only redrawn and a toast is shown; nums is unchanged.
                if (nums == 1) {
                    mNumberTv.setText(nums + "");
                    Toast.makeText(this, "不能再减啦", Toast.LENGTH_SHORT).show();
                } else {
                    nums--;
                    mNumberTv.setText(nums + "");
                    // Total is unit price times nums, passed as a string to Utils.setFormat with
                    // the "#.##" pattern; both total fields get the same text.
                    mTotalTv.setText("¥" + Utils.setFormat("#.##", "" + Float.parseFloat(price) * nums));
                    mTotalpriceTv.setText("¥" + Utils.setFormat("#.##", "" + Float.parseFloat(price) * nums));
                }
                break;
            case R.id.order_add:
                // nums moves by one from 1, so the equality test stops it at sku; a sku of 0
                // refuses from the start.
                if (nums == sku || sku == 0) {
                    mNumberTv.setText(nums + "");
                    Toast.makeText(this, "不能再加啦", Toast.LENGTH_SHORT).show();
                } else {
                    nums++;
                    mNumberTv.setText(nums + "");
                    mTotalTv.setText("¥" + Utils.setFormat("#.##", "" + Float.parseFloat(price) * nums));
                    mTotalpriceTv.setText("¥" + Utils.setFormat("#.##", "" + Float.parseFloat(price) * nums));
                }

                break;
            case R.id.ll_bind_phone:
                i = new Intent(this, UserActivity.class);
                startActivity(i);
                break;
            case R.id.order_commit_btn:
                requestCommit();
                break;
        }
    }

    private void requestCommit() {
        // Order fields are packed into one JSON object and sent as the single form field "data".
        RequestParams params = new RequestParams(this);
        JSONObject obj = new JSONObject();
        try {
            obj.put("shop_id", shop_id);
            obj.put("tuan_id", tuan_id);
            obj.put("nums", nums);
            // The total is rounded to cents: price "9.9" and 3 units give 29.700000000000003,
            // times 100 rounds to 2970, divided back gives 29.7.
            obj.put("price", Math.round(Double.parseDouble(price) * nums * 100) / 100.0);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = obj.toString();
        params.addFormDataPart("data", data);

        // The loading overlay is dismissed in both the success and failure callbacks.
        ProgressHUD.showLoadingMessage(this, "请稍等...", false);
        // The reply arrives in onSuccesOperation or onFailureOperation, keyed by this same path.
        HttpUtil.post("client/tuan/order/create", params, this);
    }

    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        super.onSuccesOperation(url, apiResponse);
        Intent i;
        switch (url) {
            case "client/tuan/order/create":
                ProgressHUD.dismiss();
                // An error value of "0" means the order was created; otherwise the server message
                // is shown and the form stays open.
                if (apiResponse.error.equals("0")) {
                    i = new Intent();
                    i.setClass(this, OrderPayActivity.class);
                    i.putExtra("type", "tuan");
                    i.putExtra("order_id", apiResponse.data.order_id);
                    // The amount for the payment screen is recomputed from price times nums with
                    // the display pattern, not taken from the reply; you_hui is fixed at "0.00".
                    i.putExtra("amount", Utils.setFormat("#.##", "" + Float.parseFloat(price) * nums));
                    i.putExtra("you_hui", "0.00");
                    startActivity(i);
                    // finish() removes this form from the back stack once the payment screen is
                    // started.
                    finish();
                } else {
                    Toast.makeText(getContext(), apiResponse.message, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onFailureOperation(String url, String msg, int code) {
        super.onFailureOperation(url, msg, code);
        // Dismissing here keeps the overlay from staying up after a failed post.
        ProgressHUD.dismiss();
    }

}
