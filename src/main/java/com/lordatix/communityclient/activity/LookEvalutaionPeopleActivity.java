/*
 * Shows the member's score and review text for one order. initView sends the "order_id" and "type"
 * extras exactly as received. On an error of "0" the success handler fills a rating bar and a text
 * view from the returned comment; any other error opens a tip dialog instead. Network failures
 * fall to the inherited onFailureOperation.
 */
package com.lordatix.communityclient.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.RequestParams;

import com.lordatix.communityclient.BaseActivity;
import com.lordatix.communityclient.R;
import com.lordatix.communityclient.utils.ApiResponse;
import com.lordatix.communityclient.utils.HttpUtil;
import com.lordatix.communityclient.utils.Utils;
import com.lordatix.communityclient.widget.ProgressHUD;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the member's rating of an order ("order_id", "type").
 */
public class LookEvalutaionPeopleActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_look_evaluation_people);
        initView();
    }

    @Override
    protected void initView() {
        ((TextView) findViewById(R.id.title_name)).setText("查看评价");
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        RequestParams params = new RequestParams(this);
        JSONObject obj = new JSONObject();
        try {
            // Both extras are forwarded unchanged; this screen reads no other input.
            obj.put("order_id", getIntent().getStringExtra("order_id"));
            obj.put("type", getIntent().getStringExtra("type"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.addFormDataPart("data", obj.toString());
        ProgressHUD.showLoadingMessage(this, "正在加载数据...", false);
        // The loading indicator shown just above is dismissed when the reply arrives.
        HttpUtil.post("client/member/comment/detail", params, this);
    }

    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        super.onSuccesOperation(url, apiResponse);
        ProgressHUD.dismiss();
        // The score arrives as a string and goes through Utils.toFloat before it is given to the
        // rating bar.
        if (apiResponse.error.equals("0")) {
            ((RatingBar) findViewById(R.id.look_evaluation_rb)).setRating(Utils.toFloat(apiResponse.data.comment.score));
            ((TextView) findViewById(R.id.look_evaluation_tv)).setText(apiResponse.data.comment.content);
        } else {
            // Opens a tip dialog instead of a toast, so the server message stays up until the
            // member closes it.
            Utils.tipDialog(this, apiResponse.message);
        }
    }
}
