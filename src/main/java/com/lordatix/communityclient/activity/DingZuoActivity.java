/*
 * Booking form for a shop whose shop_id comes in the intent extras. The time and party-size
 * dialogs write yuyue_time and yuyue_number, which stay null until chosen. Submitting checks time,
 * party size, name and phone, in that order, then posts all five values to
 * client/yuyue/dingzuo/create. On success it opens DingZuoDetailActivity with the new dingzuo_id
 * and closes itself.
 */
package com.lordatix.communityclient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.RequestParams;

import com.lordatix.communityclient.BaseActivity;
import com.lordatix.communityclient.R;
import com.lordatix.communityclient.dialog.ChooseNumDialog;
import com.lordatix.communityclient.dialog.RepairSelectTimeDialog;
import com.lordatix.communityclient.utils.ApiResponse;
import com.lordatix.communityclient.utils.HttpUtil;
import com.lordatix.communityclient.utils.ToastUtil;
import com.lordatix.communityclient.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订座：选择到店时间、人数，填写姓名和电话，提交后打开订座详情
 */
public class DingZuoActivity extends BaseActivity implements View.OnClickListener {
    TextView mTimeTv;
    TextView mNumberTv;
    EditText mContactEt;
    EditText mMobileEt;
    Button mDingzuoBtn;
    String shop_id;
    /**
     * Full booking time string built in the time dialog callback; null until a time is picked.
     */
    String yuyue_time;
    /**
     * Party size exactly as the number dialog returns it, as a string.
     */
    String yuyue_number;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dingzuo);
        // getExtras() is null for an intent with no extras, so this screen must be started with at
        // least the shop_id extra.
        shop_id = getIntent().getExtras().getString("shop_id");
        initView();
    }

    @Override
    protected void initView() {
        mTitleBack = (ImageView) findViewById(R.id.title_back);
        mTitleName = (TextView) findViewById(R.id.title_name);
        mTimeTv = (TextView) findViewById(R.id.dingzuo_time);
        mNumberTv = (TextView) findViewById(R.id.dingzuo_number);
        mContactEt = (EditText) findViewById(R.id.contact_et);
        mMobileEt = (EditText) findViewById(R.id.mobile_et);
        mDingzuoBtn = (Button) findViewById(R.id.dingzuo_btn);
        mTitleName.setText("订座");
        mTitleBack.setOnClickListener(this);
        mTimeTv.setOnClickListener(this);
        mNumberTv.setOnClickListener(this);
        mDingzuoBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.dingzuo_time:
                new RepairSelectTimeDialog(this, new RepairSelectTimeDialog.OnSelectTimeDialogListener() {
                    @Override
                    public void selectTime(String selectTime, Long chooseData) {
                        // Joins the chosen day, formatted as yyyy-MM-dd, with the slot text after
                        // one space; a slot of 12:00 gives the day, a space, then 12:00.
                        yuyue_time = Utils.convertDate(chooseData, "yyyy-MM-dd") + " " + selectTime;
                        mTimeTv.setText("时间：" + yuyue_time);
                    }
                }).show();
                break;
            case R.id.dingzuo_number:
                new ChooseNumDialog(this, new ChooseNumDialog.OnSelecteNumDialogListener() {
                    @Override
                    public void selecteNum(String num) {
                        yuyue_number = num;
                        mNumberTv.setText("人数：" + num);
                    }
                }).show();
                break;
            // Each check stops at the first missing value, so only one toast shows per tap, and
            // the earliest missing field wins.
            case R.id.dingzuo_btn:
                String contact = mContactEt.getText().toString();
                String mobile = mMobileEt.getText().toString();
                if (Utils.isEmpty(yuyue_time)) {
                    ToastUtil.show(this, "请选择到店时间！");
                    return;
                }
                if (Utils.isEmpty(yuyue_number)) {
                    ToastUtil.show(this, "请选择就餐人数！");
                    return;
                }
                if (Utils.isEmpty(contact)) {
                    ToastUtil.show(this, "请填写您的姓名！");
                    return;
                }
                if (Utils.isEmpty(mobile)) {
                    ToastUtil.show(this, "请填写您的联系方式！");
                    return;
                }
                // No loading dialog is shown for the create call, so the button stays tappable
                // until the reply arrives.
                RequestParams params = new RequestParams(this);
                JSONObject obj = new JSONObject();
                try {
                    obj.put("shop_id", shop_id);
                    obj.put("yuyue_time", yuyue_time);
                    obj.put("yuyue_number", yuyue_number);
                    obj.put("contact", contact);
                    obj.put("mobile", mobile);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                params.addFormDataPart("data", obj.toString());
                // The form field data holds the JSON with shop_id, yuyue_time, yuyue_number,
                // contact and mobile.
                HttpUtil.post("client/yuyue/dingzuo/create", params, this);
                break;
        }
    }

    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        super.onSuccesOperation(url, apiResponse);
        switch (url) {
            case "client/yuyue/dingzuo/create":
                if (apiResponse.error.equals("0")) {
                    Intent intent = new Intent(this, DingZuoDetailActivity.class);
                    intent.putExtra("dingzuo_id", apiResponse.data.dingzuo_id);
                    // The new booking's id from the reply is all the detail screen needs to load
                    // it.
                    startActivity(intent);
                    // Closing the form means Back from the detail screen skips the already
                    // submitted form.
                    finish();
                } else {
                    ToastUtil.show(this, apiResponse.message);
                }
                break;
        }
    }

    @Override
    public void onFailureOperation(String url, String msg, int code) {
        super.onFailureOperation(url, msg, code);
        // super closes the ProgressHUD before the server message is shown.
        ToastUtil.show(this, msg);
    }
}
