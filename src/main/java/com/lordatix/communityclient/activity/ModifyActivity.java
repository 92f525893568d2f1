/*
 * Creates or edits one address. onCreate reads the optional serializable "address" extra, initView
 * titles the form and pre-fills the four fields from it, and onClick checks the fields and posts
 * them. Whether address is null decides the title, whether addr_id is sent, which endpoint is
 * called and which result code is returned, so the field must not change after onCreate. On a "0"
 * reply the activity sets that code and finishes; otherwise the server message is shown in a
 * dialog.
 */
package com.lordatix.communityclient.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.lordatix.communityclient.BaseActivity;
import com.lordatix.communityclient.R;
import com.lordatix.communityclient.model.Data;
import com.lordatix.communityclient.utils.ApiResponse;
import com.lordatix.communityclient.utils.HttpUtil;
import com.lordatix.communityclient.utils.Utils;
import com.lordatix.communityclient.widget.ProgressHUD;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Address form. Without extras it creates an address (result 141); with the "address" extra
 * (a Data, from the row's edit, request 130) it updates that address (result 131).
 */
public class ModifyActivity extends BaseActivity implements View.OnClickListener {
    EditText mContactEt, mMobileEt, mAddrEt, mHouseEt;
    Data address;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify);
        // Casting null yields null, so a missing extra means create mode.
        address = (Data) getIntent().getSerializableExtra("address");
        initView();
    }

    @Override
    protected void initView() {
        ((TextView) findViewById(R.id.title_name)).setText(address == null ? "新增地址" : "编辑地址");
        // The back arrow and the save button share onClick, which tells them apart by view id.
        findViewById(R.id.title_back).setOnClickListener(this);
        findViewById(R.id.modify_save_btn).setOnClickListener(this);
        mContactEt = (EditText) findViewById(R.id.modify_contact_et);
        mMobileEt = (EditText) findViewById(R.id.modify_mobile_et);
        mAddrEt = (EditText) findViewById(R.id.modify_addr_et);
        mHouseEt = (EditText) findViewById(R.id.modify_house_et);
        if (address != null) {
            mContactEt.setText(address.contact);
            mMobileEt.setText(address.mobile);
            mAddrEt.setText(address.addr);
            mHouseEt.setText(address.house);
        }
    }

    @Override
    public void onClick(View v) {
        // Any id other than title_back is taken as save, since only these two views are given this
        // listener.
        if (v.getId() == R.id.title_back) {
            finish();
            return;
        }
        // Each value is trimmed before the Utils.isEmpty checks below, so surrounding spaces never
        // reach the server.
        String contact = mContactEt.getText().toString().trim();
        String mobile = mMobileEt.getText().toString().trim();
        String addr = mAddrEt.getText().toString().trim();
        String house = mHouseEt.getText().toString().trim();
        // Checks run in form order and stop at the first failure, so only one toast shows, e.g. a
        // blank contact and a blank mobile report only the contact.
        if (Utils.isEmpty(contact)) {
            Toast.makeText(this, "请输入联系人", Toast.LENGTH_SHORT).show();
        } else if (Utils.isEmpty(mobile)) {
            Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
        } else if (Utils.isEmpty(addr)) {
            Toast.makeText(this, "请输入地址", Toast.LENGTH_SHORT).show();
        } else if (Utils.isEmpty(house)) {
            Toast.makeText(this, "请输入门牌号", Toast.LENGTH_SHORT).show();
        } else {
            RequestParams params = new RequestParams(this);
            JSONObject obj = new JSONObject();
            try {
                // addr_id tells the update endpoint which address to change; it is sent only in
                // edit mode.
                if (address != null) {
                    obj.put("addr_id", address.addr_id);
                }
                obj.put("contact", contact);
                obj.put("mobile", mobile);
                obj.put("addr", addr);
                obj.put("house", house);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            params.addFormDataPart("data", obj.toString());
            ProgressHUD.showLoadingMessage(this, "请稍等...", false);
            HttpUtil.post(address == null ? "client/member/addr/create" : "client/member/addr/update", params, this);
        }
    }

    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        super.onSuccesOperation(url, apiResponse);
        ProgressHUD.dismiss();
        if (apiResponse.error.equals("0")) {
            // The caller can tell a new address from an edited one by this result code.
            setResult(address == null ? 141 : 131);
            finish();
        } else {
            Utils.tipDialog(this, apiResponse.message);
        }
    }
}
