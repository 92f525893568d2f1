/*
 * Settings screen whose only action is logout. The logout row is hidden when no token is stored.
 * Tapping it clears cookies, the stored preferences, MyApplication.cookieStore and Global.token,
 * then shows a toast and closes the screen.
 */
package com.lordatix.communityclient.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lordatix.communityclient.BaseActivity;
import com.lordatix.communityclient.MyApplication;
import com.lordatix.communityclient.R;
import com.lordatix.communityclient.utils.Global;
import com.lordatix.communityclient.utils.SharedPreferencesUtil;
import com.lordatix.communityclient.utils.ToastUtil;
import com.lordatix.communityclient.utils.Utils;

/**
 * 设置: logout, done as the web screens' app_loginout does it; shown only when signed in.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initView();
    }

    @Override
    protected void initView() {
        ((TextView) findViewById(R.id.title_name)).setText("设置");
        findViewById(R.id.title_back).setOnClickListener(this);
        View logout = findViewById(R.id.setting_logout);
        logout.setOnClickListener(this);
        // The token is read with "" as default, so a missing entry also counts as signed out.
        if (Utils.isEmpty((String) SharedPreferencesUtil.getData(this, "token", ""))) {
            logout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.setting_logout:
                Utils.removeCookies(this);
                SharedPreferencesUtil.cleanData(this);
                // Reset to "" because WebFirstActivity uses its emptiness to choose between
                // removing WebView cookies and attaching the KT-TOKEN cookie.
                MyApplication.cookieStore = "";
                Global.token = null;
                ToastUtil.show(this, "已退出登录");
                finish();
                break;
        }
    }
}
