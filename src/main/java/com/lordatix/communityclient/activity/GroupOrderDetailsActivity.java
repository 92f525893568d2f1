/*
 * Loads one group-buy order by its "order_id" extra and shows its title, status, total and coupon
 * codes. initView sets up the code list and sends the single detail request behind a blocking HUD.
 * onSuccesOperation fills the header fields and hands the codes to GroupAdapter. Tapping a code
 * passes its number to PictureDisplayActivity.
 */
package com.lordatix.communityclient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.RequestParams;

import com.lordatix.communityclient.BaseActivity;
import com.lordatix.communityclient.R;
import com.lordatix.communityclient.adapter.GroupAdapter;
import com.lordatix.communityclient.model.Coupon;
import com.lordatix.communityclient.model.DataInfos;
import com.lordatix.communityclient.utils.ApiResponse;
import com.lordatix.communityclient.utils.HttpUtil;
import com.lordatix.communityclient.utils.Utils;
import com.lordatix.communityclient.widget.ProgressHUD;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A group-buy order ("order_id"): the deal, status, amount and its coupon codes; a code opens
 * PictureDisplayActivity to be shown at the shop.
 */
public class GroupOrderDetailsActivity extends BaseActivity {
    /**
     * Kept as a field because both the row click and the reply handler read it.
     */
    GroupAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_order_details);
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
        ListView listView = (ListView) findViewById(R.id.group_code_lv);
        adapter = new GroupAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(GroupOrderDetailsActivity.this, PictureDisplayActivity.class);
                // The coupon is taken from the adapter at the tapped position, and only its number
                // is passed, in the "spend_number" extra.
                i.putExtra("spend_number", ((Coupon) adapter.getItem(position)).number);
                startActivity(i);
            }
        });
        RequestParams params = new RequestParams(this);
        JSONObject obj = new JSONObject();
        try {
            // A missing extra gives null, and org.json's put drops the key for a null value, so
            // the request would then carry an empty object.
            obj.put("order_id", getIntent().getStringExtra("order_id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.addFormDataPart("data", obj.toString());
        ProgressHUD.showLoadingMessage(this, "正在加载数据...", false);
        HttpUtil.post("client/member/order/detail", params, this);
    }

    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        super.onSuccesOperation(url, apiResponse);
        ProgressHUD.dismiss();
        if (apiResponse.error.equals("0")) {
            DataInfos data = apiResponse.data;
            ((TextView) findViewById(R.id.group_title_tv)).setText(data.detail.title);
            ((TextView) findViewById(R.id.order_status_tv)).setText(data.order_status_label);
            ((TextView) findViewById(R.id.order_amount_tv)).setText("合计：¥" + data.amount);
            // The order's codes go to the adapter, and then the list is told to redraw.
            adapter.setData(data.quans);
            adapter.notifyDataSetChanged();
        } else {
            // On error the screen stays open with its fields unfilled and shows an error dialog.
            Utils.tipDialog(this, apiResponse.message);
        }
    }
}
