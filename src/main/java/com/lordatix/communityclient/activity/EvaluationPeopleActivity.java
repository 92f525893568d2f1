/*
 * Collects a star score and text for one order and posts them as a review. onCreate reads the
 * order id and type from the launching Intent. The submit click builds one JSON "data" form part
 * and posts it behind a blocking progress HUD. When the server reports error "0",
 * onSuccesOperation closes the HUD, posts an EventBus RefreshEvent and closes the screen.
 */
package com.lordatix.communityclient.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.lordatix.communityclient.BaseActivity;
import com.lordatix.communityclient.R;
import com.lordatix.communityclient.model.RefreshEvent;
import com.lordatix.communityclient.utils.ApiResponse;
import com.lordatix.communityclient.utils.HttpUtil;
import com.lordatix.communityclient.utils.Utils;
import com.lordatix.communityclient.widget.ProgressHUD;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rates an order ("order_id", "type"): stars and text.
 */
public class EvaluationPeopleActivity extends BaseActivity implements View.OnClickListener {
    RatingBar mRatingBar;
    EditText mContentEt;
    /**
     * Both come straight from the Intent extras and are sent unchanged.
     */
    String order_id, type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluation_people);
        order_id = getIntent().getStringExtra("order_id");
        type = getIntent().getStringExtra("type");
        initView();
    }

    @Override
    protected void initView() {
        ((TextView) findViewById(R.id.title_name)).setText("评价");
        findViewById(R.id.title_back).setOnClickListener(this);
        findViewById(R.id.evaluation_commit).setOnClickListener(this);
        mRatingBar = (RatingBar) findViewById(R.id.evaluation_rb);
        mContentEt = (EditText) findViewById(R.id.evaluation_et);
    }

    @Override
    public void onClick(View v) {
        // Back and submit share this listener, so any click that is not the back arrow is treated
        // as submit.
        if (v.getId() == R.id.title_back) {
            finish();
            return;
        }
        // The text is trimmed first, so text made only of spaces is refused with a toast before
        // any request is built.
        String content = mContentEt.getText().toString().trim();
        if (Utils.isEmpty(content)) {
            Toast.makeText(this, "请输入评价内容", Toast.LENGTH_SHORT).show();
            return;
        }
        RequestParams params = new RequestParams(this);
        JSONObject obj = new JSONObject();
        try {
            obj.put("order_id", order_id);
            obj.put("type", type);
            // The rating is cut to a whole number and sent as a string: 3.5 stars becomes "3", and
            // a bar left at 0 sends "0".
            obj.put("score", "" + (int) mRatingBar.getRating());
            obj.put("content", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.addFormDataPart("data", obj.toString());
        ProgressHUD.showLoadingMessage(this, "请稍等...", false);
        HttpUtil.post("client/member/comment/create", params, this);
    }

    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        super.onSuccesOperation(url, apiResponse);
        ProgressHUD.dismiss();
        if (apiResponse.error.equals("0")) {
            Toast.makeText(this, "评价成功", Toast.LENGTH_SHORT).show();
            // The screen finishes only on success, so after an error dialog the user can edit and
            // submit again.
            EventBus.getDefault().post(new RefreshEvent("run_detail_order_refresh"));
            finish();
        } else {
            Utils.tipDialog(this, apiResponse.message);
        }
    }
}
