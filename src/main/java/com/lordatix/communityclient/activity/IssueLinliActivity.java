/*
 * Posts a text entry to the neighbourhood board. The commit button trims the text, refuses an
 * empty one, and sends the post type and the content. The screen closes only after the server
 * reports success, so a rejected post keeps the typed text for another try. A subclass changes the
 * post type, title and hint by assigning the protected fields in an instance initializer, which
 * runs before onCreate, so initView already sees the new values.
 */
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
 * 发布邻里圈: posts a text to the neighbourhood board (type "1"); XiaoQuNeighboursActivity reloads
 * when this closes.
 */
public class IssueLinliActivity extends BaseActivity implements View.OnClickListener {
    EditText mContentEt;
    /** The board's post type and this screen's title; IssueSecondhandActivity posts type "2". */
    protected String type = "1", title = "发布邻里圈", hint = "分享邻里间的新鲜事";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_issue_linli);
        initView();
    }

    @Override
    protected void initView() {
        ((TextView) findViewById(R.id.title_name)).setText(title);
        findViewById(R.id.title_back).setOnClickListener(this);
        findViewById(R.id.issue_commit).setOnClickListener(this);
        mContentEt = (EditText) findViewById(R.id.issue_content);
        // The hint comes from the field, so a subclass's prompt replaces the default one.
        mContentEt.setHint(hint);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.issue_commit:
                String content = mContentEt.getText().toString().trim();
                // After trimming, whitespace-only input such as "   " becomes "" and is refused
                // with a toast before any request is made.
                if (content.equals("")) {
                    ToastUtil.show(this, "请输入内容");
                    break;
                }
                // Shown before the request is sent and dismissed in onSuccesOperation.
                ProgressHUD.showLoadingMessage(this, "正在发布", false);
                RequestParams params = new RequestParams(this);
                JSONObject object = new JSONObject();
                try {
                    // The type field decides which board section receives the post, "1" here and
                    // "2" in the second-hand subclass.
                    object.put("type", type);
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
        // On "0" a success toast is shown and finish returns to the previous screen; any other
        // code shows the server's message and keeps the text.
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
        // The network failure message is shown and the screen stays open for a retry.
        ToastUtil.show(this, msg);
    }
}
