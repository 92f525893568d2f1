/*
 * Fetches the service items of one service type and shows each as a two-line row of title and
 * content. initView sets the title from name, then posts type to the category endpoint behind a
 * blocking HUD. onSuccesOperation turns the items into maps for a SimpleAdapter, and a failure
 * dismisses the HUD and shows a toast. A subclass changes the listed type and title by assigning
 * type and name, which initView reads.
 */
package com.lordatix.communityclient.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.RequestParams;

import com.lordatix.communityclient.BaseActivity;
import com.lordatix.communityclient.R;
import com.lordatix.communityclient.model.Data;
import com.lordatix.communityclient.utils.ApiResponse;
import com.lordatix.communityclient.utils.HttpUtil;
import com.lordatix.communityclient.utils.ToastUtil;
import com.lordatix.communityclient.widget.ProgressHUD;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 家政服务项目列表；RepairActivity（维修）、RunActivity（跑腿）只换类型和标题
 */
public class HouseActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Field initialisers finish before onCreate runs, so a subclass's own values for type and name
     * are already set when initView reads them.
     */
    protected String type = "house";
    protected String name = "家政";
    private ListView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_house);
        initView();
    }

    @Override
    protected void initView() {
        mTitleBack = (ImageView) findViewById(R.id.title_back);
        mTitleName = (TextView) findViewById(R.id.title_name);
        mTitleName.setText(name);
        mTitleBack.setOnClickListener(this);
        mListView = (ListView) findViewById(R.id.house_lv);
        RequestParams params = new RequestParams(this);
        JSONObject obj = new JSONObject();
        try {
            obj.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.addFormDataPart("data", obj.toString());
        ProgressHUD.showLoadingMessage(this, "正在加载数据...", false);
        HttpUtil.post("client/service/cate", params, this);
    }

    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        super.onSuccesOperation(url, apiResponse);
        switch (url) {
            case "client/service/cate":
                // The HUD is closed before the error check, so both outcomes end it.
                ProgressHUD.dismiss();
                if (apiResponse.error.equals("0")) {
                    // Each item becomes a map keyed "title" and "content". These are the keys the
                    // from array binds to the two text views of the platform's simple_list_item_2
                    // layout.
                    List<Map<String, String>> rows = new ArrayList<>();
                    for (Data item : apiResponse.data.items) {
                        Map<String, String> row = new HashMap<>();
                        row.put("title", item.title);
                        row.put("content", item.content);
                        rows.add(row);
                    }
                    // Each reply builds a new adapter, so the list shows only that reply's items.
                    mListView.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                            new String[]{"title", "content"}, new int[]{android.R.id.text1, android.R.id.text2}));
                } else {
                    ToastUtil.show(this, apiResponse.message);
                }
                break;
        }
    }

    @Override
    public void onFailureOperation(String url, String msg, int code) {
        super.onFailureOperation(url, msg, code);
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
