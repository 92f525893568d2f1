/*
 * Collects a community name, a contact name and a mobile number, plus a city chosen on
 * CityActivity, and posts them as one JSON form field to client/xiaoqu/apply. Shared Global fields
 * link it to the city picker. initView clears Global.isResume. When onResume sees Global.isBack
 * set, it copies Global.cityName into the label and sets isResume. Submitting is refused until
 * isResume is set. The reply comes back through the BaseActivity callbacks onSuccesOperation or
 * onFailureOperation, both of which remove the loading overlay. An error code of "0" clears the
 * flag and closes the screen.
 */
package com.lordatix.communityclient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.lordatix.communityclient.BaseActivity;
import com.lordatix.communityclient.R;
import com.lordatix.communityclient.utils.ApiResponse;
import com.lordatix.communityclient.utils.Global;
import com.lordatix.communityclient.utils.HttpUtil;
import com.lordatix.communityclient.widget.ProgressHUD;

import org.json.JSONException;
import org.json.JSONObject;

public class AddXiaoQuActivity extends BaseActivity implements View.OnClickListener {

	private ImageView titleback;
	private TextView title_shop_name;
	private TextView title_right_name;
	private EditText xiaoqu_name;
	private EditText contactname;
	private EditText contactmobile;
	private RelativeLayout choose_city;
	private TextView city_name;
	
	/**
	 * Values for the request, copied just before it is sent; cityid comes from Global.city_id, not
	 * from the text shown in city_name.
	 */
	String cityid;
	String title;
	String contact;
	String mobile;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ruzhu_xiaoqu);
		initView();
	}

	@Override
	protected void initView() {
		// Reset on each create so that a city picked for an earlier screen does not count; only
		// onResume sets it again.
		Global.isResume = false;
		titleback = (ImageView) findViewById(R.id.title_back);
		title_shop_name = (TextView) findViewById(R.id.title_shop_name);
		title_right_name = (TextView) findViewById(R.id.title_right_name);
		xiaoqu_name = (EditText) findViewById(R.id.xiaoqu_name);
		contactname = (EditText) findViewById(R.id.contactname);
		contactmobile = (EditText) findViewById(R.id.contactmobile);
		choose_city = (RelativeLayout) findViewById(R.id.choose_city);
		city_name = (TextView) findViewById(R.id.city_name);
		
		title_shop_name.setText("提交小区");
		title_right_name.setVisibility(View.VISIBLE);
		title_right_name.setText("提交");
		
		titleback.setOnClickListener(this);
		title_right_name.setOnClickListener(this);
		choose_city.setOnClickListener(this);
	} 

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.title_right_name:
			// The checks run in the order city, name, contact, mobile, and the first missing one
			// shows its toast and sends nothing. Only an exactly empty string is rejected, so
			// spaces alone pass.
			if (Global.isResume == true) {
				cityid = Global.city_id;
				if (!xiaoqu_name.getText().toString().equals("")) {
					title = xiaoqu_name.getText().toString();
					if (!contactname.getText().toString().equals("")) {
						contact = contactname.getText().toString();
						if (!contactmobile.getText().toString().equals("")) {
							mobile = contactmobile.getText().toString();
							RequestRuzhuXiaoqu(cityid, title, contact, mobile);
						} else {
							Toast.makeText(this, "请输入联系人手机号", Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(this, "请输入联系人姓名", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(this, "请输入小区名", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(this, "请选择城市", Toast.LENGTH_SHORT).show();
			}
			
			break;
		case R.id.choose_city:
			// Started without a result; the chosen city comes back through the Global fields read
			// in onResume.
			Intent i = new Intent();
			i.setClass(getApplicationContext(), CityActivity.class);
			startActivity(i);
			break;
		default:
			break;
		}
	}
	
	private void RequestRuzhuXiaoqu(String cityid, String title, String contact, String mobile) {
		// The overlay stays up until one of the two callbacks below dismisses it.
		ProgressHUD.showLoadingMessage(this, "正在提交信息 请稍候", false);
		RequestParams params = new RequestParams();
		JSONObject json = new JSONObject();
		try {
			// city_id is sent as a JSON number, parsed from the stored string id.
			json.put("city_id", Integer.parseInt(cityid));
			json.put("title", title);
			json.put("contact", contact);
			json.put("mobile", mobile);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String data = json.toString();
		// All four values travel in one form part named data, e.g.
		// {"city_id":3,"title":"A","contact":"B","mobile":"138"}.
		params.addFormDataPart("data", data);
		// This activity is passed as the callback; the reply is matched by this same url string in
		// onSuccesOperation.
		HttpUtil.post("client/xiaoqu/apply", params, this);
	}
	
	@Override
	public void onSuccesOperation(String url, ApiResponse apiResponse) {
		super.onSuccesOperation(url, apiResponse);
		switch (url) {
		case "client/xiaoqu/apply":
			// The loading overlay is dismissed for any reply; the chosen city is kept until the
			// application went through.
			ProgressHUD.dismiss();
			if (apiResponse.error.equals("0")) {
				Global.isResume = false;
				Toast.makeText(this, "您的信息提交成功", Toast.LENGTH_SHORT).show();
				finish();
			} else {
				// On a non-zero error the inputs and the chosen city stay, so the user can correct
				// them and submit again; the message from the response is shown.
				Toast.makeText(this, apiResponse.message, Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onFailureOperation(String url, String msg,int code) {
		super.onFailureOperation(url, msg,code);
		ProgressHUD.dismiss();
		// The same fixed text is shown for any url, and msg and code are not displayed.
		Toast.makeText(this, "哎呀,服务器出了点小问题", Toast.LENGTH_SHORT).show();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// isBack is cleared here, so the city is taken once for each return; a resume without it
		// changes neither the label nor the flag.
		if (Global.isBack == true) {
			Global.isBack = false;
			city_name.setText(Global.cityName);
			Global.isResume = true;
		}
	}
}
