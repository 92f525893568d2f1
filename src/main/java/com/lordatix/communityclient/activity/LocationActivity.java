/*
 * Lists the member's saved addresses and lets one be chosen as the location the home screen loads
 * by. initView wires the row click handler and requests the first page of addresses. The response
 * replaces items and fills the list with labels made of addr and house. A tap copies that entry's
 * parsed coordinates and its address text into Global fields, sets the two Global flags and closes
 * the screen.
 */
package com.lordatix.communityclient.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.RequestParams;

import com.amap.api.services.core.LatLonPoint;
import com.lordatix.communityclient.BaseActivity;
import com.lordatix.communityclient.R;
import com.lordatix.communityclient.model.Data;
import com.lordatix.communityclient.utils.ApiResponse;
import com.lordatix.communityclient.utils.Global;
import com.lordatix.communityclient.utils.HttpUtil;
import com.lordatix.communityclient.utils.ToastUtil;
import com.lordatix.communityclient.utils.Utils;
import com.lordatix.communityclient.widget.ProgressHUD;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择首页位置：会员的收货地址，选中后首页按该地址的坐标加载
 */
public class LocationActivity extends BaseActivity implements View.OnClickListener {
    private ListView mListView;
    /**
     * Kept in the same order as the adapter's labels, so a click position indexes both.
     */
    private List<Data> items = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);
        initView();
    }

    @Override
    protected void initView() {
        mTitleBack = (ImageView) findViewById(R.id.title_back);
        mTitleName = (TextView) findViewById(R.id.title_name);
        mTitleName.setText("选择地址");
        mTitleBack.setOnClickListener(this);
        mListView = (ListView) findViewById(R.id.location_lv);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position maps straight into items because the labels were built from items
                // in order.
                Data addr = items.get(position);
                // An address missing either coordinate is refused with a toast, and the screen
                // stays open.
                if (Utils.isEmpty(addr.lat) || Utils.isEmpty(addr.lng)) {
                    ToastUtil.show(LocationActivity.this, "该地址暂无位置信息");
                    return;
                }
                // For example, lat "30.5" becomes 30.5. Global.point is then built from the same
                // parsed pair, so lat, lng and point agree.
                Global.lat = Double.parseDouble(addr.lat);
                Global.lng = Double.parseDouble(addr.lng);
                Global.point = new LatLonPoint(Global.lat, Global.lng);
                Global.home_titles = addr.addr;
                // Both flags are set to true just before finishing.
                Global.isAddress = true;
                Global.isBack = true;
                finish();
            }
        });
        RequestParams params = new RequestParams(this);
        JSONObject obj = new JSONObject();
        try {
            // Only page 1 is requested, and no later page is asked for.
            obj.put("page", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.addFormDataPart("data", obj.toString());
        ProgressHUD.showLoadingMessage(this, "正在加载数据...", false);
        HttpUtil.post("client/member/addr", params, this);
    }

    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        super.onSuccesOperation(url, apiResponse);
        // Responses are matched by url, so only the address-list reply is handled here.
        switch (url) {
            case "client/member/addr":
                ProgressHUD.dismiss();
                if (apiResponse.error.equals("0")) {
                    items = apiResponse.data.items;
                    List<String> names = new ArrayList<>();
                    for (Data addr : items) {
                        names.add(addr.addr + " " + addr.house);
                    }
                    // A new adapter is set on each reply, with labels such as an addr value and a
                    // house value joined by one space.
                    mListView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
                } else {
                    ToastUtil.show(this, apiResponse.message);
                }
                break;
        }
    }

    @Override
    public void onFailureOperation(String url, String msg, int code) {
        super.onFailureOperation(url, msg, code);
        // Clears the loading indicator and shows the failure message; the list keeps whatever it
        // already showed.
        ProgressHUD.dismiss();
        ToastUtil.show(this, msg);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
        }
    }
}
