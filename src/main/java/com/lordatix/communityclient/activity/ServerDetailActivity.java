/*
 * Shows one community service's detail. initView titles the screen from the "titlename" extra,
 * hides the call button, and posts the "bianminid" extra as bianmin_id to the detail endpoint.
 * onSuccesOperation fills title, address, phone and introduction and keeps the phone in a field.
 * The call button becomes visible only when that phone is non-empty, and its click hands the
 * number to Utils.dialPhone with a confirmation text.
 */
package com.lordatix.communityclient.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.RequestParams;

import com.lordatix.communityclient.BaseActivity;
import com.lordatix.communityclient.R;
import com.lordatix.communityclient.model.Detail;
import com.lordatix.communityclient.utils.ApiResponse;
import com.lordatix.communityclient.utils.HttpUtil;
import com.lordatix.communityclient.utils.ToastUtil;
import com.lordatix.communityclient.utils.Utils;
import com.lordatix.communityclient.widget.ProgressHUD;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One community service ("titlename", "bianminid"), with a call button when it has a phone.
 */
public class ServerDetailActivity extends BaseActivity implements View.OnClickListener {
    TextView mTitleTv, mAddrTv, mPhoneTv, mIntroTv;
    Button mCallBtn;
    /**
     * Null until a successful response. It is read only by the call button, which is shown only
     * after phone is set to a non-empty value.
     */
    String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_server_detail);
        initView();
    }

    @Override
    protected void initView() {
        ((TextView) findViewById(R.id.title_name)).setText(getIntent().getStringExtra("titlename"));
        findViewById(R.id.title_back).setOnClickListener(this);
        mTitleTv = (TextView) findViewById(R.id.detail_title);
        mAddrTv = (TextView) findViewById(R.id.detail_addr);
        mPhoneTv = (TextView) findViewById(R.id.detail_phone);
        mIntroTv = (TextView) findViewById(R.id.detail_intro);
        mCallBtn = (Button) findViewById(R.id.detail_call);
        // Hidden up front so no call can be attempted before the detail, and thus the number, has
        // loaded.
        mCallBtn.setVisibility(View.GONE);
        mCallBtn.setOnClickListener(this);

        ProgressHUD.showLoadingMessage(this, "正在加载", false);
        RequestParams params = new RequestParams(this);
        JSONObject object = new JSONObject();
        try {
            object.put("bianmin_id", getIntent().getStringExtra("bianminid"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.addFormDataPart("data", object.toString());
        HttpUtil.post("client/xiaoqu/bianmin/detail", params, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.detail_call:
                Utils.dialPhone(this, "确定要拨打电话么？", phone);
                break;
        }
    }

    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        super.onSuccesOperation(url, apiResponse);
        ProgressHUD.dismiss();
        // This screen makes a single request, so no url switch is needed; error "0" means success.
        if (apiResponse.error.equals("0")) {
            Detail detail = apiResponse.data.detail;
            phone = detail.phone;
            mTitleTv.setText(detail.title);
            mAddrTv.setText("地址：" + detail.addr);
            // An empty or missing phone shows 无 in the text and keeps the call button hidden; both
            // lines test the same condition so text and button agree.
            mPhoneTv.setText("电话：" + (Utils.isEmpty(phone) ? "无" : phone));
            mIntroTv.setText(detail.intro);
            mCallBtn.setVisibility(Utils.isEmpty(phone) ? View.GONE : View.VISIBLE);
        } else {
            ToastUtil.show(this, apiResponse.message);
        }
    }

    @Override
    public void onFailureOperation(String url, String msg, int code) {
        super.onFailureOperation(url, msg, code);
        ToastUtil.show(this, msg);
    }
}
