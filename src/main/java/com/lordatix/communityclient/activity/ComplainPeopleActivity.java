/*
 * Files a complaint about an order. order_id comes from the launching intent, and the user picks
 * one of five reasons in a single-choice list and types a description. Commit checks both inputs,
 * then posts order_id, the reason text and the description to complaint_handle. On success it
 * toasts and closes; on an error reply it toasts the server's message and stays open for another
 * attempt.
 */
package com.lordatix.communityclient.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.lordatix.communityclient.BaseActivity;
import com.lordatix.communityclient.R;
import com.lordatix.communityclient.adapter.ComplainAdapter;
import com.lordatix.communityclient.utils.ApiResponse;
import com.lordatix.communityclient.utils.HttpUtil;
import com.lordatix.communityclient.utils.LogUtils;
import com.lordatix.communityclient.utils.Utils;
import com.lordatix.communityclient.widget.NoScrollListView;
import com.lordatix.communityclient.widget.ProgressHUD;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 投诉
 */
public class ComplainPeopleActivity extends BaseActivity implements View.OnClickListener{

    private ImageView mBack;
    private EditText mWriteContent;
    private NoScrollListView mComplainlv;
    private TextView mTitle;
    private Button mCommit;
    private String order_id;

    /**
     * The list rows come from this array, and getComplainType maps a tapped position back to the
     * same strings by index, so the two must stay in the same order.
     */
    String[] complainReson = new String[]{"服务态度差", "电话打不通", "未符合订单要求", "压根没来给我服务", "其他"};
    private ComplainAdapter adapter;
    /**
     * 6 lies outside positions 0–4, so until a row is tapped getComplainType returns an empty
     * string and Commit shows the choose-type toast instead of sending.
     */
    private int CHECKED_NUM = 6;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complain);
        initView();
    }

    @Override
    protected void initView() {
        order_id = getIntent().getStringExtra("order_id");
        mBack = (ImageView) findViewById(R.id.title_back);
        mBack.setOnClickListener(this);
        mTitle = (TextView) findViewById(R.id.title_name);
        mTitle.setText("投诉");
        mWriteContent = (EditText) findViewById(R.id.et_complain_content);


        mComplainlv = (NoScrollListView) findViewById(R.id.lv_complain);
        mComplainlv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        adapter = new ComplainAdapter(this);
        adapter.setData(complainReson);
        mComplainlv.setAdapter(adapter);
        mComplainlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CHECKED_NUM = position;
                LogUtils.e("complain------", CHECKED_NUM + "");
            }
        });
        LogUtils.e("complain------", CHECKED_NUM + "");

        mCommit = (Button) findViewById(R.id.complain_commit);
        mCommit.setOnClickListener(this);

    }

    /**
     * Maps positions 0 to 4 to their reason text; for example a tap on row 2 yields "未符合订单要求", and
     * any other value yields an empty string.
     */
    public String getComplainType() {
        String complainType = "";
        if (CHECKED_NUM == 0) {
            complainType = "服务态度差";
        } else if (CHECKED_NUM == 1) {
            complainType = "电话打不通";
        } else if (CHECKED_NUM == 2) {
            complainType = "未符合订单要求";
        } else if (CHECKED_NUM == 3) {
            complainType = "压根没来给我服务";
        } else if (CHECKED_NUM == 4) {
            complainType = "其他";
        }
        return complainType;
    }


    public String getComplainContent() {
        // Trimmed so that input made only of spaces counts as empty and Commit refuses it.
        return mWriteContent.getText().toString().trim();
    }

    private void sendComplainContent(String url, String complainType, String complainContent) {
        RequestParams params = new RequestParams(this);
        JSONObject object = new JSONObject();
        // The reason travels as its display text under "title", not as a position, for example
        // {"order_id":"…","title":"其他","content":"…"}, posted as the form field data.
        try {
            object.put("order_id", order_id);
            object.put("title", complainType);
            object.put("content", complainContent);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String data = object.toString();
        params.addFormDataPart("data", data);
        // The loading message cannot be cancelled and is dismissed when the complaint_handle reply
        // reaches onSuccesOperation.
        ProgressHUD.showLoadingMessage(this, "请稍等...",false);
        HttpUtil.post(url, params, this);
    }

    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        super.onSuccesOperation(url, apiResponse);
        switch (url) {
            case "client/member/order/complaint_handle":// 投诉处理
                ProgressHUD.dismiss();
                // An error value of "0" means the complaint was accepted and the screen closes;
                // any other value keeps the user's input for another try.
                if (apiResponse.error.equals("0")) {
                    Toast.makeText(getContext(),
                            "投诉完成",
                            Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(getContext(), apiResponse.message, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.title_back:
                finish();
                break;
            case R.id.complain_commit:
                // The type is checked before the content, so one tap shows at most one toast, and
                // the request goes out only when both are filled.
                if (Utils.isEmpty(getComplainType())){
                    Toast.makeText(this,"请选择投诉类型",Toast.LENGTH_SHORT).show();
                }else if (Utils.isEmpty(getComplainContent())){
                    Toast.makeText(this,"请输入投诉内容",Toast.LENGTH_SHORT).show();
                }else{
                    sendComplainContent("client/member/order/complaint_handle",getComplainType(),getComplainContent());
                }
                break;
        }
    }
}
