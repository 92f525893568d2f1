/*
 * Lets the user take a queue number at the shop given by the launching Intent. It collects a party
 * size from ChooseNumDialog, a phone number, a name and a man/woman choice, then posts them
 * together as one JSON string. A reply with error "0" opens PaiHaoDetailActivity with the new
 * paidui_id and from set to "paidui", and this screen closes. Taps go through the single onClick
 * switch, and replies come back through onSuccesOperation, keyed by the endpoint path.
 */
package com.lordatix.communityclient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.RequestParams;

import com.lordatix.communityclient.BaseActivity;
import com.lordatix.communityclient.R;
import com.lordatix.communityclient.dialog.ChooseNumDialog;
import com.lordatix.communityclient.utils.ApiResponse;
import com.lordatix.communityclient.utils.HttpUtil;
import com.lordatix.communityclient.utils.ToastUtil;
import com.lordatix.communityclient.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class PaiHaoActivity extends BaseActivity implements View.OnClickListener {
    ImageView mBackIv;
    EditText mContactEt;
    Button mPaiduiBtn;
    ImageView mChooseManIv;
    ImageView mChooseWomanIv;
    EditText mMobileEt;
    TextView mTitleTv;
    TextView mPaiduiNumTv;
    LinearLayout mChooseManLl;
    LinearLayout mChooseWomanLl;
    String contact;
    String mobile;
    String shop_id;
    /**
     * Stays null until the ChooseNumDialog callback sets it, so it also records whether a party
     * size has been chosen before submitting.
     */
    String paidui_number;
    String sex = "1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paihao);
        // The launching Intent must carry extras with a shop_id string; it is read only here and
        // sent unchanged with the request.
        shop_id = getIntent().getExtras().getString("shop_id");
        initView();
    }

    @Override
    protected void initView() {
        mBackIv = (ImageView) findViewById(R.id.title_back);
        mTitleTv = (TextView) findViewById(R.id.title_name);
        mPaiduiNumTv = (TextView) findViewById(R.id.paidui_number);
        mContactEt = (EditText) findViewById(R.id.contact_et);
        mChooseManLl = (LinearLayout) findViewById(R.id.choose_man_ll);
        mChooseWomanLl = (LinearLayout) findViewById(R.id.choose_woman_ll);
        mChooseManIv = (ImageView) findViewById(R.id.choose_man_iv);
        mChooseWomanIv = (ImageView) findViewById(R.id.choose_woman_iv);
        mMobileEt = (EditText) findViewById(R.id.mobile_et);
        mPaiduiBtn = (Button) findViewById(R.id.paidui_btn);

        mTitleTv.setText("排队取号");

        mPaiduiBtn.setOnClickListener(this);
        mPaiduiNumTv.setOnClickListener(this);
        mBackIv.setOnClickListener(this);
        mChooseManLl.setOnClickListener(this);
        mChooseWomanLl.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.paidui_btn:
                // Both fields are read at tap time, so the text present when the button is pressed
                // is what gets sent.
                mobile = mMobileEt.getText().toString();
                contact = mContactEt.getText().toString();
                // The checks run in a fixed order: party size, then phone, then name. The first
                // one Utils.isEmpty flags shows its toast and returns, so at most one message
                // appears and nothing is sent until all three pass.
                if (Utils.isEmpty(paidui_number)) {
                    ToastUtil.show(PaiHaoActivity.this, "请选择就餐人数！");
                    return;
                }
                if (Utils.isEmpty(mobile)) {
                    ToastUtil.show(PaiHaoActivity.this, "请填写您的联系方式！");
                    return;
                }
                if (Utils.isEmpty(contact)) {
                    ToastUtil.show(PaiHaoActivity.this, "请填写您的姓名！");
                    return;
                }

                // This path must match the case label in onSuccesOperation, because that label is
                // how the reply is routed back.
                requestPaidui("client/yuyue/paidui/create");
                break;
            // The man/woman choice swaps the two radio images and records it in sex ("1" man, the
            // default, "2" woman), which requestPaidui sends.
            case R.id.choose_man_ll:
                sex = "1";
                mChooseManIv.setImageResource(R.mipmap.radio_checked);
                mChooseWomanIv.setImageResource(R.mipmap.radio_unchecked);
                break;
            case R.id.choose_woman_ll:
                sex = "2";
                mChooseWomanIv.setImageResource(R.mipmap.radio_checked);
                mChooseManIv.setImageResource(R.mipmap.radio_unchecked);
                break;
            case R.id.paidui_number: //选择人数
                // The dialog returns the count as a string; it is stored for the request and also
                // shown in the label after a fixed prefix.
                ChooseNumDialog chooseNumDialog = new ChooseNumDialog(this, new ChooseNumDialog.OnSelecteNumDialogListener() {
                    @Override
                    public void selecteNum(String num) {
                        paidui_number = num;
                        mPaiduiNumTv.setText("人数：" + num);
                    }
                });
                chooseNumDialog.show();
                break;
            default:
                break;
        }
    }

    /**
     * Puts all five fields into one JSON object and sends its string form as the single multipart
     * field data, with this activity as the HttpUtil callback target.
     */
    private void requestPaidui(String api) {
        RequestParams params = new RequestParams(this);
        JSONObject obj = new JSONObject();
        try {
            obj.put("shop_id", shop_id);
            obj.put("paidui_number", paidui_number);
            obj.put("contact", contact);
            obj.put("mobile", mobile);
            obj.put("sex", sex);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String data = obj.toString();
        params.addFormDataPart("data", data);
        HttpUtil.post(api, params, this);
    }

    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        super.onSuccesOperation(url, apiResponse);
        switch (url) {
            case "client/yuyue/paidui/create":
                // Only error "0" proceeds: data.paidui_id is passed to the detail screen, and
                // finish removes this form so back does not return to it. Any other error value
                // gets only the base class handling.
                if (apiResponse.error.equals("0")) {
                    String paidui_id = apiResponse.data.paidui_id;
                    Intent intent = new Intent();
                    intent.setClass(PaiHaoActivity.this, PaiHaoDetailActivity.class);
                    intent.putExtra("paidui_id", paidui_id);
                    intent.putExtra("from", "paidui");
                    startActivity(intent);
                    finish();
                }
                break;
        }
    }

    @Override
    public void onFailureOperation(String url, String msg, int code) {
        // Only the base class handling runs on failure; the form keeps its input so the user can
        // submit again.
        super.onFailureOperation(url, msg, code);
    }
}
