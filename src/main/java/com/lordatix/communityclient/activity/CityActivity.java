/*
 * City picker. On start it posts an empty JSON body to client/data/city under a loading dialog and
 * lists the returned city names. A tap writes that city's id and name into Global, sets
 * Global.isBack and closes the screen, so the screen underneath can read the choice when it
 * resumes.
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

import com.lordatix.communityclient.BaseActivity;
import com.lordatix.communityclient.R;
import com.lordatix.communityclient.model.Data;
import com.lordatix.communityclient.utils.ApiResponse;
import com.lordatix.communityclient.utils.Global;
import com.lordatix.communityclient.utils.HttpUtil;
import com.lordatix.communityclient.utils.ToastUtil;
import com.lordatix.communityclient.widget.ProgressHUD;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择城市：选中后设置 Global.city_id / cityName 并返回
 */
public class CityActivity extends BaseActivity implements View.OnClickListener {
    private ListView mListView;
    /**
     * Replaced by the server list on success; the list rows are built from it in the same order.
     */
    private List<Data> items = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city);
        initView();
    }

    @Override
    protected void initView() {
        mTitleBack = (ImageView) findViewById(R.id.title_back);
        mTitleName = (TextView) findViewById(R.id.title_name);
        mTitleName.setText("选择城市");
        mTitleBack.setOnClickListener(this);
        mListView = (ListView) findViewById(R.id.city_lv);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Indexing items by the tapped position works because names was filled from items
                // one to one.
                Global.city_id = items.get(position).city_id;
                Global.cityName = items.get(position).city_name;
                // Tells the resuming screen below that a city was chosen.
                Global.isBack = true;
                finish();
            }
        });
        RequestParams params = new RequestParams(this);
        // "{}" sends no filter, so the server returns its full city list.
        params.addFormDataPart("data", "{}");
        ProgressHUD.showLoadingMessage(this, "正在加载数据...", false);
        HttpUtil.post("client/data/city", params, this);
    }

    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        super.onSuccesOperation(url, apiResponse);
        switch (url) {
            case "client/data/city":
                ProgressHUD.dismiss();
                if (apiResponse.error.equals("0")) {
                    // Before this reply items is empty and the list has no adapter, so a tap
                    // cannot reach a missing entry.
                    items = apiResponse.data.items;
                    List<String> names = new ArrayList<>();
                    for (Data city : items) {
                        names.add(city.city_name);
                    }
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
        // super has already closed the dialog, so this second dismiss only repeats it.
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
