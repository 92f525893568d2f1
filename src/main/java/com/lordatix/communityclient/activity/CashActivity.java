/*
 * Shows a paged list of cash coupons for one shop, fetched from client/tuan/quan using the title,
 * coordinates and shop id passed in the launching intent. initView wires the views and sends page
 * 1. Pull-down resets to page 1, and pull-up asks for the next page, both through the same
 * requestData call. Replies come back through the base class callbacks. There, pageNum, which all
 * these paths share, decides whether the adapter's data is replaced or appended, and a failure
 * steps pageNum back. Tapping a row opens GroupDetailsActivity for that coupon.
 */
package com.lordatix.communityclient.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.RequestParams;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordatix.communityclient.BaseActivity;
import com.lordatix.communityclient.R;
import com.lordatix.communityclient.adapter.CashAdapter;
import com.lordatix.communityclient.model.Data;
import com.lordatix.communityclient.utils.ApiResponse;
import com.lordatix.communityclient.utils.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CashActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mBack;
    /**
     * Page to fetch next, starting at 1. Only a page-1 reply replaces the adapter's data; every
     * higher page is appended.
     */
    private int pageNum = 1;
    private TextView mTitleName;
    private String title;
    private String lat;
    private String lng;
    private String shop_id;
    PullToRefreshListView mListView;
    CashAdapter cashAdapter;
    /**
     * Holds only the items of the most recent successful reply, not the whole list on screen.
     */
    private List<Data> itmes = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash);
        initView();

    }


    @Override
    protected void initView() {
        Intent intent =  getIntent();
        title = intent.getStringExtra("title");
        lat = intent.getStringExtra("lat");
        lng = intent.getStringExtra("lng");
        shop_id = intent.getStringExtra("shop_id");
        mBack = (ImageView) findViewById(R.id.title_back);
        mBack.setOnClickListener(this);
        mTitleName = (TextView)findViewById(R.id.title_name);
        mTitleName.setText(title+"-"+"现金券");
        cashAdapter = new CashAdapter(this);
        mListView = (PullToRefreshListView)findViewById(R.id.group_cash_listview);
        mListView.setAdapter(cashAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Position 0 is the list's pull header, so row i is the adapter's item i - 1. The
                // detail screen shows it as a cash coupon ("xianjin").
                Data data = cashAdapter.getDatas().get(position - 1);
                Intent intent = new Intent();
                intent.setClass(CashActivity.this,GroupDetailsActivity.class);
                intent.putExtra("tuan_id",data.tuan_id);
                intent.putExtra("type","xianjin");
                startActivity(intent);
            }
        });
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(CashActivity.this,
                        System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Back to page 1 so the reply replaces the list. Setting Mode.BOTH keeps pull-up
                // paging available after a reset.
                pageNum = 1;
                mListView.setMode(PullToRefreshBase.Mode.BOTH);
                requestData("client/tuan/quan",lat,lng,shop_id,pageNum+"");
                // FinishRefresh ends the pull animation once its empty background step returns,
                // independent of the request's reply.
                new FinishRefresh().execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page is raised before the reply arrives; a failed request puts it back, so
                // the next pull-up asks for that page again.
                pageNum = pageNum + 1;
                requestData("client/tuan/quan",lat,lng,shop_id,pageNum+"");
                new FinishRefresh().execute();

            }
        });
        requestData("client/tuan/quan",lat,lng,shop_id,pageNum+"");

    }


    /**
     * Sends the four values as one JSON string in the form field data. The reply reaches
     * onSuccesOperation or onFailureOperation with the same url. With org.json, putting a null
     * value drops the key, so a missing intent extra is simply absent from the JSON.
     */
    public void requestData(String url,String lat,String lng,String shop_id,String page){

        cn.finalteam.okhttpfinal.RequestParams params = new cn.finalteam.okhttpfinal.RequestParams(this);
        JSONObject object = new JSONObject();
        try {
            object.put("lat", lat);
            object.put("lng", lng);
            object.put("shop_id", shop_id);
            object.put("page", page);
        } catch (JSONException e) {
            // A JSONException is only printed, and the request is still posted with the keys added
            // so far.
            e.printStackTrace();
        }
        String data = object.toString();
        params.addFormDataPart("data",data);
        HttpUtil.post(url, params, this);

    }

    @Override
    public void onSuccesOperation(String url,ApiResponse apiResponse) {
        super.onSuccesOperation(url,apiResponse);
        // Only error code 0 changes the list. Other replies leave both the list and pageNum
        // untouched.
        if(apiResponse.error.equals("0")) {
            itmes = apiResponse.data.items;
            // pageNum is read when the reply arrives. For example, after two pull-ups it is 3, so
            // page 3's items are appended after pages 1 and 2.
            if (pageNum == 1) {
                cashAdapter.setDatas(itmes);

            } else {
                cashAdapter.appendDatas(itmes);

            }


        }
    }

    @Override
    public void onFailureOperation(String url,String msg,int code) {
        super.onFailureOperation(url,msg, code);
        // Page 1 is never lowered, so a failed first load or pull-down stays at 1. For example, a
        // failure at pageNum 4 leaves it at 3.
        if (pageNum > 1) {
            pageNum = pageNum - 1;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();

                break;
        }

    }

    /**
     * Does no work in the background. It only defers onRefreshComplete to the main thread in
     * onPostExecute, after the refresh callback has returned.
     */
    public class FinishRefresh extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            mListView.onRefreshComplete();
            super.onPostExecute(result);
        }
    }


}
