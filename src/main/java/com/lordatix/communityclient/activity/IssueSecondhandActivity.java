package com.lordatix.communityclient.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.RequestParams;

import com.lordatix.communityclient.BaseActivity;
import com.lordatix.communityclient.R;
import com.lordatix.communityclient.utils.ApiResponse;
import com.lordatix.communityclient.utils.HttpUtil;
import com.lordatix.communityclient.utils.ToastUtil;
import com.lordatix.communityclient.widget.ProgressHUD;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布二手: posts a second-hand offer to the neighbourhood board (type "2");
 * XiaoQuNeighboursActivity reloads when this closes.
 */
public class IssueSecondhandActivity extends BaseActivity implements View.OnClickListener {
    EditText mContentEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_issue_secondhand);
        initView();
    }

    @Override
    protected void initView() {
        ((TextView) findViewById(R.id.title_name)).setText("发布二手");
        findViewById(R.id.title_back).setOnClickListener(this);
        findViewById(R.id.issue_commit).setOnClickListener(this);
        mContentEt = (EditText) findViewById(R.id.issue_content);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.issue_commit:
                String content = mContentEt.getText().toString().trim();
                if (content.equals("")) {
                    ToastUtil.show(this, "请输入内容");
                    break;
                }
                ProgressHUD.showLoadingMessage(this, "正在发布", false);
                RequestParams params = new RequestParams(this);
                JSONObject object = new JSONObject();
                try {
                    object.put("type", "2");
                    object.put("content", content);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                params.addFormDataPart("data", object.toString());
                HttpUtil.post("client/xiaoqu/tieba/create", params, this);
                break;
        }
    }

    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        super.onSuccesOperation(url, apiResponse);
        ProgressHUD.dismiss();
        if (apiResponse.error.equals("0")) {
            ToastUtil.show(this, "发布成功");
            finish();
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
