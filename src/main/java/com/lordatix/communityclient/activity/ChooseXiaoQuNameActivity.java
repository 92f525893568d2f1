/*
 * Lets the user pick a xiaoqu in the current city, listing names from client/xiaoqu/items for
 * Global.city_id and an optional search key. initView loads the unfiltered list, and the search
 * button reloads it with the typed key. onSuccesOperation either fills a fresh adapter or, for an
 * empty result, hides the list and shows the layout whose button opens AddXiaoQuActivity. Choosing
 * a row stores its id and title in Global, sets Global.isBack and closes the screen. The city name
 * in the title bar opens CityActivity, and onResume reloads for the new city only when
 * Global.isBack was set on return.
 */
package com.lordatix.communityclient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.lordatix.communityclient.BaseActivity;
import com.lordatix.communityclient.R;
import com.lordatix.communityclient.adapter.ChooseXiaoQuNameAdapter;
import com.lordatix.communityclient.model.Data;
import com.lordatix.communityclient.sortlistview.ClearEditText;
import com.lordatix.communityclient.utils.ApiResponse;
import com.lordatix.communityclient.utils.Global;
import com.lordatix.communityclient.utils.HttpUtil;
import com.lordatix.communityclient.utils.ToastUtil;
import com.lordatix.communityclient.widget.ProgressHUD;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChooseXiaoQuNameActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ListView xiaoqu_name_lv;
    private TextView title_right_name;
    private ImageView title_back;
    private ClearEditText mClearEditText;
    private TextView xiaoqu_name_search;
    private ChooseXiaoQuNameAdapter adapter;
    private Button commit_xiaoqu;
    private RelativeLayout commit_xiaoqu_rl;
    /**
     * Last non-empty result. onItemClick indexes it directly, which matches the adapter built from
     * it.
     */
    private List<Data> items = new ArrayList<>();
    private RelativeLayout search_xiaoqu_rl;

    String TAG = "ChooseXiaoQuNameActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_xiaoqu_name);
        initView();
    }

    @Override
    protected void initView() {
        // Cleared here and set in onResume after a city change, so it records whether this screen
        // has reloaded for a new city.
        Global.isResume = false;
        xiaoqu_name_lv = (ListView) findViewById(R.id.xiaoqu_name_lv);
        title_right_name = (TextView) findViewById(R.id.title_right_name);
        title_back = (ImageView) findViewById(R.id.title_back);
        mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
        xiaoqu_name_search = (TextView) findViewById(R.id.xiaoqu_name_search);
        commit_xiaoqu = (Button) findViewById(R.id.commit_xiaoqu);
        commit_xiaoqu_rl = (RelativeLayout) findViewById(R.id.commit_xiaoqu_rl);
        title_right_name.setVisibility(View.VISIBLE);
        title_right_name.setText(Global.cityName);
        xiaoqu_name_search.setOnClickListener(this);
        title_right_name.setOnClickListener(this);
        title_back.setOnClickListener(this);
        commit_xiaoqu.setOnClickListener(this);
        // Global.city_id must be a decimal integer string, or parseInt throws. The empty key asks
        // for the unfiltered list.
        RequestXiaoQuName(Integer.parseInt(Global.city_id), "");
        //设置列表项的点击监听
        xiaoqu_name_lv.setOnItemClickListener(this);
        //设置输入框内容变化的监听
        mClearEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit hides the results, and they stay hidden until a search reply with items
                // shows them again.
                xiaoqu_name_lv.setVisibility(View.GONE);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.title_right_name:
                Intent i = new Intent();
                i.setClass(getApplicationContext(), CityActivity.class);
                startActivity(i);
                break;
            case R.id.xiaoqu_name_search:
                // The key is sent as typed, so an empty box sends the same request as the first
                // load.
                String key = mClearEditText.getText().toString();
                RequestXiaoQuName(Integer.parseInt(Global.city_id), key);
                break;
            case R.id.commit_xiaoqu:
                Intent ii = new Intent(this, AddXiaoQuActivity.class);
                startActivity(ii);
                break;

            default:
                break;
        }

    }

    private void RequestXiaoQuName(int cityid, String key) {
        // The loading dialog is dismissed in both callbacks, so every request sent here closes it
        // when the reply comes.
        ProgressHUD.showLoadingMessage(this, "正在加载数据，请稍等", false);
        RequestParams params = new RequestParams();
        JSONObject obj = new JSONObject();
        try {
            obj.put("city_id", cityid);
            obj.put("key", key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = obj.toString();
        params.addFormDataPart("data", data);
        HttpUtil.post("client/xiaoqu/items", params, this);
    }

    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        super.onSuccesOperation(url, apiResponse);
        ProgressHUD.dismiss();

        // Dispatch by url. Replies for any other url only dismiss the dialog.
        switch (url) {
            case "client/xiaoqu/items":
                if (apiResponse.error.equals("0")) {
                    xiaoqu_name_lv.setVisibility(View.VISIBLE);
                    // An empty result keeps the old adapter and items but hides the list, leaving
                    // the add button as the only action.
                    if (apiResponse.data.items.size() == 0) {
                        xiaoqu_name_lv.setVisibility(View.GONE);
                        commit_xiaoqu_rl.setVisibility(View.VISIBLE);
                    } else {
                        commit_xiaoqu_rl.setVisibility(View.GONE);
                        items = apiResponse.data.items;
                        adapter = new ChooseXiaoQuNameAdapter(this, items);
                        xiaoqu_name_lv.setAdapter(adapter);
                    }

                } else {
                    Toast.makeText(this, apiResponse.message, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onFailureOperation(String url, String msg, int code) {
        super.onFailureOperation(url, msg, code);
        ProgressHUD.dismiss();
        // Any failure shows the same network message, and the list keeps whatever it last showed.
        ToastUtil.show(this, "哎呀网络好像出现了点问题");
        Log.e(TAG, "error=" + code);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The flag is cleared before reloading, so one return causes one reload. onItemClick here
        // also sets it just before finish.
        if (Global.isBack) {
            Global.isBack = false;
            //更新城市那一栏
            title_right_name.setText(Global.cityName);
            Global.isResume = true;
            RequestXiaoQuName(Integer.parseInt(Global.city_id), "");
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // There is no header row here, so position maps straight to items; for example, the third
        // row is items.get(2).
        Global.xiaoQuID = items.get(position).xiaoqu_id;
        Global.xiaoQuName = items.get(position).title;
        Global.isBack = true;
        finish();

    }
}
