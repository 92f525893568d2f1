/*
 * Form that adds a home in a community. Tapping the community field opens
 * ChooseXiaoQuNameActivity. When this screen resumes with Global.isBack set, it copies
 * Global.xiaoQuID and xiaoQuName and clears the flag. Submitting checks the community, house
 * number, owner name and phone, then posts them to client/xiaoqu/yezhu/create. On success it shows
 * a toast and closes.
 */
package com.lordatix.communityclient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.RequestParams;

import com.lordatix.communityclient.BaseActivity;
import com.lordatix.communityclient.R;
import com.lordatix.communityclient.utils.ApiResponse;
import com.lordatix.communityclient.utils.Global;
import com.lordatix.communityclient.utils.HttpUtil;
import com.lordatix.communityclient.utils.ToastUtil;
import com.lordatix.communityclient.utils.Utils;
import com.lordatix.communityclient.widget.ProgressHUD;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加小区: pick the community (ChooseXiaoQuNameActivity hands it back through Global.isBack,
 * xiaoQuID and xiaoQuName), enter the house and the owner, create the home.
 */
public class EnteringXiaoQuActivity extends BaseActivity implements View.OnClickListener {
    TextView mXiaoquTv;
    EditText mHouseEt, mContactEt, mMobileEt;
    /**
     * Null until a community comes back through onResume; the first check on submit relies on
     * that.
     */
    String xiaoqu_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entering_xiaoqu);
        initView();
    }

    @Override
    protected void initView() {
        // Clears a flag another picker may have left set, such as CityActivity's, so the first
        // onResume does not copy a community id nobody chose here.
        Global.isBack = false;
        ((TextView) findViewById(R.id.title_name)).setText("添加小区");
        findViewById(R.id.title_back).setOnClickListener(this);
        mXiaoquTv = (TextView) findViewById(R.id.entering_xiaoqu);
        mHouseEt = (EditText) findViewById(R.id.entering_house);
        mContactEt = (EditText) findViewById(R.id.entering_contact);
        mMobileEt = (EditText) findViewById(R.id.entering_mobile);
        mXiaoquTv.setOnClickListener(this);
        findViewById(R.id.entering_commit).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs on first start and after every return, so only the flag marks a real
        // choice; clearing it stops a later resume from copying again.
        if (Global.isBack) {
            Global.isBack = false;
            xiaoqu_id = Global.xiaoQuID;
            mXiaoquTv.setText(Global.xiaoQuName);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.entering_xiaoqu:
                startActivity(new Intent(this, ChooseXiaoQuNameActivity.class));
                break;
            case R.id.entering_commit:
                // The texts are trimmed, so input made only of spaces counts as empty in the
                // checks below.
                String house = mHouseEt.getText().toString().trim();
                String contact = mContactEt.getText().toString().trim();
                String mobile = mMobileEt.getText().toString().trim();
                // The checks run in screen order and stop at the first gap, showing one toast per
                // tap.
                if (Utils.isEmpty(xiaoqu_id)) {
                    ToastUtil.show(this, "请选择小区");
                } else if (house.equals("")) {
                    ToastUtil.show(this, "请输入门牌号");
                } else if (contact.equals("")) {
                    ToastUtil.show(this, "请输入业主姓名");
                } else if (mobile.equals("")) {
                    ToastUtil.show(this, "请输入手机号");
                } else {
                    ProgressHUD.showLoadingMessage(this, "正在提交", false);
                    RequestParams params = new RequestParams(this);
                    JSONObject object = new JSONObject();
                    try {
                        object.put("xiaoqu_id", xiaoqu_id);
                        object.put("house", house);
                        object.put("contact", contact);
                        object.put("mobile", mobile);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    params.addFormDataPart("data", object.toString());
                    // The form field data carries {"xiaoqu_id","house","contact","mobile"} as
                    // JSON.
                    HttpUtil.post("client/xiaoqu/yezhu/create", params, this);
                }
                break;
        }
    }

    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        super.onSuccesOperation(url, apiResponse);
        // One request URL only, so no URL switch; the dialog closes whatever the result.
        ProgressHUD.dismiss();
        if (apiResponse.error.equals("0")) {
            ToastUtil.show(this, "添加成功");
            finish();
        } else {
            ToastUtil.show(this, apiResponse.message);
        }
    }

    @Override
    public void onFailureOperation(String url, String msg, int code) {
        // super closes the submit dialog before the server's message is shown.
        super.onFailureOperation(url, msg, code);
        ToastUtil.show(this, msg);
    }
}
