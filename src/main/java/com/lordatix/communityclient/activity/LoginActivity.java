/*
 * Signs a member in with a mobile number and a password. The button checks both fields and then
 * posts them. On success the returned profile fields are written to shared preferences, and the
 * session values go to Global and MyApplication. A RefreshEvent is then posted on the default
 * EventBus and the screen closes. All of these writes happen before the event is posted.
 */
package com.lordatix.communityclient.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.RequestParams;

import com.lordatix.communityclient.BaseActivity;
import com.lordatix.communityclient.MyApplication;
import com.lordatix.communityclient.R;
import com.lordatix.communityclient.model.DataInfos;
import com.lordatix.communityclient.model.RefreshEvent;
import com.lordatix.communityclient.utils.ApiResponse;
import com.lordatix.communityclient.utils.Global;
import com.lordatix.communityclient.utils.HttpUtil;
import com.lordatix.communityclient.utils.SharedPreferencesUtil;
import com.lordatix.communityclient.utils.ToastUtil;
import com.lordatix.communityclient.utils.Utils;
import com.lordatix.communityclient.widget.ProgressHUD;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;

/**
 * 登录：手机号 + 密码，成功后保存登录状态并通知 MainActivity
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private EditText mMobileEt;
    private EditText mPasswdEt;
    private Button mLoginBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();
    }

    @Override
    protected void initView() {
        mTitleBack = (ImageView) findViewById(R.id.title_back);
        mTitleName = (TextView) findViewById(R.id.title_name);
        mMobileEt = (EditText) findViewById(R.id.login_mobile);
        mPasswdEt = (EditText) findViewById(R.id.login_passwd);
        mLoginBtn = (Button) findViewById(R.id.login_btn);
        mTitleName.setText("登录");
        mTitleBack.setOnClickListener(this);
        mLoginBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.login_btn:
                String mobile = mMobileEt.getText().toString().trim();
                // The mobile number is trimmed but the password is not, so spaces in a password
                // are sent as typed.
                String passwd = mPasswdEt.getText().toString();
                // The checks run in order, so when both fields are empty only the mobile prompt
                // appears.
                if (Utils.isEmpty(mobile)) {
                    ToastUtil.show(this, "请输入手机号");
                    return;
                }
                if (Utils.isEmpty(passwd)) {
                    ToastUtil.show(this, "请输入密码");
                    return;
                }
                RequestParams params = new RequestParams(this);
                JSONObject obj = new JSONObject();
                try {
                    obj.put("mobile", mobile);
                    obj.put("passwd", passwd);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                params.addFormDataPart("data", obj.toString());
                // The indicator is dismissed in both the success callback and the failure
                // callback.
                ProgressHUD.showLoadingMessage(this, "正在登录...", false);
                HttpUtil.post("client/passport/login", params, this);
                break;
        }
    }

    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        super.onSuccesOperation(url, apiResponse);
        switch (url) {
            case "client/passport/login":
                ProgressHUD.dismiss();
                if (apiResponse.error.equals("0")) {
                    DataInfos data = apiResponse.data;
                    // Each profile field returned by the server is stored under a key of the same
                    // name.
                    SharedPreferencesUtil.saveData(this, "token", data.token);
                    SharedPreferencesUtil.saveData(this, "mobile", data.mobile);
                    SharedPreferencesUtil.saveData(this, "nickname", data.nickname);
                    SharedPreferencesUtil.saveData(this, "face", data.face);
                    SharedPreferencesUtil.saveData(this, "money", data.money);
                    SharedPreferencesUtil.saveData(this, "jifen", data.jifen);
                    SharedPreferencesUtil.saveData(this, "hongbao_count", data.hongbao_count);
                    Global.token = data.token;
                    Global.uid = data.uid;
                    // Null tags become an empty set, so Global.tags is set to a set in both cases;
                    // otherwise the list is copied into a new HashSet.
                    Global.tags = data.tags == null ? new HashSet<String>() : new HashSet<>(data.tags);
                    // cookieStore receives the same token string that was just saved.
                    MyApplication.cookieStore = data.token;
                    // The event carries an empty string; it is posted only after a successful
                    // login.
                    EventBus.getDefault().post(new RefreshEvent(""));
                    finish();
                } else {
                    // Any error code other than "0" shows the server message and keeps the typed
                    // credentials.
                    ToastUtil.show(this, apiResponse.message);
                }
                break;
        }
    }

    @Override
    public void onFailureOperation(String url, String msg, int code) {
        super.onFailureOperation(url, msg, code);
        ProgressHUD.dismiss();
        // Clears the indicator and shows the message, leaving both fields filled for a retry.
        ToastUtil.show(this, msg);
    }
}
