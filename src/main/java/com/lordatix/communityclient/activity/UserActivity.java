/*
 * Shows the member's profile. initView titles the screen, binds the avatar and four text rows,
 * then posts client/member/info with no data field. onSuccesOperation fills avatar, nickname,
 * mobile, balance and points from the response data, and failures show the message as a toast.
 */
package com.lordatix.communityclient.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.RequestParams;

import com.lordatix.communityclient.BaseActivity;
import com.lordatix.communityclient.R;
import com.lordatix.communityclient.model.Api;
import com.lordatix.communityclient.model.DataInfos;
import com.lordatix.communityclient.utils.ApiResponse;
import com.lordatix.communityclient.utils.HttpUtil;
import com.lordatix.communityclient.utils.ToastUtil;
import com.lordatix.communityclient.utils.Utils;
import com.lordatix.communityclient.widget.ProgressHUD;

/**
 * 个人资料: the member's profile as client/member/info gives it.
 */
public class UserActivity extends BaseActivity {
    ImageView mFaceIv;
    TextView mNicknameTv, mMobileTv, mMoneyTv, mJifenTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);
        initView();
    }

    @Override
    protected void initView() {
        ((TextView) findViewById(R.id.title_name)).setText("个人资料");
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mFaceIv = (ImageView) findViewById(R.id.user_face);
        mNicknameTv = (TextView) findViewById(R.id.user_nickname);
        mMobileTv = (TextView) findViewById(R.id.user_mobile);
        mMoneyTv = (TextView) findViewById(R.id.user_money);
        mJifenTv = (TextView) findViewById(R.id.user_jifen);
        ProgressHUD.showLoadingMessage(this, "正在加载", false);
        // Only one request is made, so the success handler does not check the url.
        HttpUtil.post("client/member/info", new RequestParams(this), this);
    }

    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        super.onSuccesOperation(url, apiResponse);
        ProgressHUD.dismiss();
        if (apiResponse.error.equals("0")) {
            DataInfos info = apiResponse.data;
            // face is always treated as a relative path and prefixed with Api.IMAGE_ADDRESS,
            // unlike ShowPictureActivity, which keeps http URLs intact.
            Utils.displayImage(Api.IMAGE_ADDRESS + info.face, mFaceIv);
            mNicknameTv.setText("昵称：" + info.nickname);
            // An empty mobile shows 未绑定 instead of a blank number.
            mMobileTv.setText("手机号：" + (Utils.isEmpty(info.mobile) ? "未绑定" : info.mobile));
            // money and jifen are concatenated as received, with the units 元 and 分 appended. For
            // example, money 12.5 shows 余额：12.5元.
            mMoneyTv.setText("余额：" + info.money + "元");
            mJifenTv.setText("积分：" + info.jifen + "分");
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
