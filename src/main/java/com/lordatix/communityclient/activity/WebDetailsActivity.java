/*
 * Shows an item's title, price and HTML description, all taken from intent extras, with a buy
 * button. Tapping buy opens the login screen when there is no global token; otherwise it opens
 * GroupCommitOrderActivity with the same item extras.
 */
package com.lordatix.communityclient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordatix.communityclient.BaseActivity;
import com.lordatix.communityclient.R;
import com.lordatix.communityclient.utils.Global;
import com.lordatix.communityclient.utils.Utils;

public class WebDetailsActivity extends BaseActivity implements View.OnClickListener{

    private ImageView mBackIv;
    private TextView mTitleTv;
    private TextView mPriceTv;
    private TextView mBuyTv;
    WebView mWebView;
    String detail;
    String title;
    String price;
    String tuan_id;
    String shop_id;
    String max_buy;
    String sale_sku;
    String sale_type;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_details);

        Intent intent = getIntent();
        // getExtras must be non-null; any key that is absent yields null. The "stock_num" and
        // "stock_type" extras are held as sale_sku and sale_type.
        detail = intent.getExtras().getString("detail");
        title = intent.getExtras().getString("title");
        price = intent.getExtras().getString("price");
        tuan_id = intent.getExtras().getString("tuan_id");
        shop_id = intent.getExtras().getString("shop_id");
        max_buy = intent.getExtras().getString("max_buy");
        sale_sku = intent.getExtras().getString("stock_num");
        sale_type = intent.getExtras().getString("stock_type");

        initView();



    }

    @Override
    protected void initView() {

        mBackIv = (ImageView) findViewById(R.id.title_back);
        mTitleTv = (TextView) findViewById(R.id.title_name);
        mWebView = (WebView) findViewById(R.id.webView_detail);
        mPriceTv = (TextView) findViewById(R.id.detail_price);
        mBuyTv = (TextView) findViewById(R.id.detail_buy);

        mTitleTv.setText(title);
        // The price is shown after a yen sign; a null price would display as "¥null".
        mPriceTv.setText("\u00a5" +price);
        mBackIv.setOnClickListener(this);
        mBuyTv.setOnClickListener(this);
        // The description string is rendered directly as HTML with an empty base URL, so its
        // relative links have no origin to resolve against.
        mWebView.loadDataWithBaseURL ("", detail, "text/html",  "UTF-8", "");


    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.title_back:

                finish();

                break;

            case R.id.detail_buy:

                // Without a token, the buyer is sent to login; nothing here resumes the purchase
                // afterwards, so buy must be tapped again.
                if (Utils.isEmpty(Global.token)) {

                    this.openActivity(LoginActivity.class);

                } else {

                    Intent intent = new Intent();
                    intent.setClass(this, GroupCommitOrderActivity.class);
                    // The extras are forwarded under the same keys they arrived with, including
                    // "stock_num" and "stock_type".
                    intent.putExtra("tuan_id", tuan_id);
                    intent.putExtra("shop_id", shop_id);
                    intent.putExtra("price", price);
                    intent.putExtra("title", title);
                    intent.putExtra("max_buy", max_buy);
                    intent.putExtra("stock_num", sale_sku);
                    intent.putExtra("stock_type", sale_type);
                    startActivity(intent);

                }

                break;

        }

    }
}
