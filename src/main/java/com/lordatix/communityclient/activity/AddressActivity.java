/*
 * Shows the member's saved addresses in a pull-to-refresh list, loaded page by page from
 * client/member/addr. When opened with a type other than "mine", tapping a row returns that
 * address as the activity result. pageNum is shared by all the paths. Pull-down sets it to 1 and
 * pull-up raises it. The success callback reads it to decide whether to replace or append rows,
 * and the failure callback lowers it again. The title button opens ModifyActivity for a result.
 * Coming back with result 141, or with the 130/131 pair, reloads page 1.
 */
package com.lordatix.communityclient.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.RequestParams;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordatix.communityclient.BaseActivity;
import com.lordatix.communityclient.R;
import com.lordatix.communityclient.adapter.AddressAdapter;
import com.lordatix.communityclient.model.Data;
import com.lordatix.communityclient.utils.ApiResponse;
import com.lordatix.communityclient.utils.HttpUtil;
import com.lordatix.communityclient.widget.ProgressHUD;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressActivity extends BaseActivity implements View.OnClickListener{
	private PullToRefreshListView listView;
	private TextView title_text;
	private ImageView title_back;
	private TextView mRightBtn;
	private AddressAdapter adapter;
	private TextView fresh;
	RelativeLayout mNetWork;
	RelativeLayout no_network;
	/**
	 * Holds only the last page received; the rows built up across pages are kept in the adapter.
	 */
	List<Data> datas = new ArrayList<Data>();
	/**
	 * 1-based index of the latest page requested, read again when its reply arrives.
	 */
	int pageNum = 1;
	String type;
	SharedPreferences sharedPreferences;
	/**
	 * Request code used when ModifyActivity is opened; a result of 141 for it triggers a reload.
	 */
	private int RESULTCODE = 140;
	/**
	 * Sent back together with the chosen address when a row is tapped.
	 */
	private int RESULT_ADDRESS_CODE = RESULT_OK;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address);
		Intent i = getIntent();
		// The extras are read without a check, so callers must supply a "type" string; "mine"
		// makes the rows not selectable.
		type = i.getExtras().getString("type");
		initView();
	}

	@Override
	protected void initView() {
		title_text = (TextView) findViewById(R.id.title_name);
		title_text.setText("收货地址");
		mNetWork = (RelativeLayout) findViewById(R.id.network);
		title_back = (ImageView) findViewById(R.id.title_back);
		title_back.setOnClickListener(this);
		mRightBtn = (TextView) findViewById(R.id.title_right_btn);
		mRightBtn.setVisibility(View.VISIBLE);
		mRightBtn.setOnClickListener(this);
		no_network = (RelativeLayout) findViewById(R.id.no_network);
		fresh = (TextView) findViewById(R.id.fresh);
		no_network.setVisibility(View.GONE);
		
		listView = (PullToRefreshListView) findViewById(R.id.mlistView);
		adapter = new AddressAdapter(this, type);
		listView.setAdapter(adapter);
		// BOTH turns on pull-down, which reloads page 1, and pull-up, which loads the next page.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		
		fresh.setOnClickListener(this);
		// listView项点击
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				if (!type.equals("mine")) {
					// position counts the list's header row; the adapter's rows start after it.
					adapter.current_pos = position - 1;
					adapter.notifyDataSetChanged();
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					// The item is fetched from the parent view's adapter using the raw position,
					// unlike current_pos above.
					bundle.putSerializable("address", (Data)parent.getAdapter().getItem(position));
					intent.putExtras(bundle);
					setResult(RESULT_ADDRESS_CODE, intent);
					finish();
				}
			}
		});
		
		// 上拉和下拉更多
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				// 更新显示更新时间
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// 请求第一页并且把数据清空
				pageNum = 1;
				request("client/member/addr", "" + pageNum,false);
				// FinishRefresh does nothing in the background, so the refresh animation ends
				// almost at once, not when the reply arrives.
				new FinishRefresh().execute();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase refreshView) {
				// The page number goes up before the request is sent; a failure puts it back
				// (onFailureOperation), so the next pull-up asks for that page again.
				pageNum++;
				request("client/member/addr", "" + pageNum,false);
				new FinishRefresh().execute();
			}

		});
		// The first load shows the loading overlay; every later reload passes false and runs
		// without it.
		request("client/member/addr", "" + pageNum,true);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 130/131 is a second request/result pair for reloading, apart from RESULTCODE/141. Both
		// reload from page 1, which replaces the list.
		if (requestCode == 130 && resultCode==131) {
			pageNum = 1;
			request("client/member/addr", "" + pageNum,false);
		}
		if (requestCode == RESULTCODE && resultCode==141) {
			pageNum = 1;
			request("client/member/addr", "" + pageNum,false);
		}
	}
	
	private void request(String url, String page,boolean isFirst)
	{
		if (isFirst) {
			ProgressHUD.showLoadingMessage(this, this.getString(R.string.正在加载数据), false);
		}
		RequestParams params = new RequestParams(this);
		JSONObject obj = new JSONObject();
		try {
			// The page travels as a JSON string inside the data part, e.g. {"page":"2"}.
			obj.put("page", page);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String data = obj.toString();
		params.addFormDataPart("data", data);
		HttpUtil.post(url, params, this);
	}
	
	@Override
	public void onSuccesOperation(String url, ApiResponse apiResponse) {
		switch (url) {
		case "client/member/addr":
			ProgressHUD.dismiss();
			// A non-zero error leaves the list as it is and shows no message.
			if (apiResponse.error.equals("0")) {
				// With pageNum 1 the adapter contents are replaced; any later page is appended.
				datas = apiResponse.data.items;
				if (pageNum == 1) {
					adapter.setDatas(datas);
					adapter.notifyDataSetChanged();
				} else {
					adapter.appendDatas(datas);
					adapter.notifyDataSetChanged();
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onFailureOperation(String url, String msg, int code) {
		ProgressHUD.dismiss();
		// Keeps pageNum at 1 or above; e.g. a failed request for page 3 sets it back to 2, while a
		// failed page 1 leaves it at 1.
		if (pageNum > 1) {
			pageNum--;
		}
		displayToast(msg);
	}
	
	@Override
	public void onClick(View v) {
		// A single intent is built for every click, but only the title button uses it.
		Intent i = new Intent();
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.title_right_btn:
			i.setClass(this, ModifyActivity.class);
			startActivityForResult(i, RESULTCODE);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Used only to call onRefreshComplete on the UI thread once the empty background step has
	 * finished.
	 */
	public class FinishRefresh extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// onPostExecute runs on the UI thread, so the list view can be changed here.
			listView.onRefreshComplete();
		}
	}
}
