/*
 * Shows one group-buy deal loaded from the server and lets the user buy it, follow its shop, call
 * the shop or open related screens. onCreate takes tuan_id and type from the Intent, and initView
 * wires the views and sends the detail request. The reply, handled in onSuccesOperation, sets
 * detail and shop_id, fills every view and then sends the follow-state query. The follow icon and
 * isAdd are kept in step by the replies to the status, add and cancel requests, all routed through
 * onSuccesOperation by endpoint path. Taps that need the loaded deal do nothing until detail is
 * set, and onNewIntent reloads the screen for a new tuan_id when this instance receives one.
 */
package com.lordatix.communityclient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.lordatix.communityclient.BaseActivity;
import com.lordatix.communityclient.R;
import com.lordatix.communityclient.adapter.GroupGoodsAdapter;
import com.lordatix.communityclient.adapter.MarketEvaluationAdapter;
import com.lordatix.communityclient.model.Api;
import com.lordatix.communityclient.model.Detail;
import com.lordatix.communityclient.utils.ApiResponse;
import com.lordatix.communityclient.utils.Global;
import com.lordatix.communityclient.utils.HttpUtil;
import com.lordatix.communityclient.utils.Utils;
import com.lordatix.communityclient.widget.ListViewForScrollView;
import com.lordatix.communityclient.widget.ProgressHUD;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupDetailsActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * shop_id is null until the detail reply arrives; collect_status holds the last follow state
     * string from the server.
     */
    String tuan_id, type, shop_id, collect_status;
    /**
     * mTuanLv lists the deal's other offers from detail.other, mEvaLv its comments from
     * detail.comment_list.
     */
    private ListViewForScrollView mTuanLv, mEvaLv;
    private GroupGoodsAdapter tuanAdapter;
    private MarketEvaluationAdapter evaAdapter;
    ImageView mShopPicIv, mCallPhoneIv, mTuanStatusIv;
    TextView mShopNameTv, mYouhuiInfoTv, mPriceTv, mMarketPriceTv, mSalesTv, mBuyBtn, mShopInfosTv,
            mShopAddrTv, mJuliTv, mDatelineTv, mRulesTv, mDetailsTv, mAllComment;
    /**
     * Last loaded deal; null before the first successful detail reply.
     */
    Detail detail;
    LinearLayout mTuanLl, mEvaLl, mGroupLl;
    ImageView mRightIv, mRightSecondIv;
    /**
     * Average score per comment, computed after each detail load; 0 when there are no comments.
     */
    float starNUms;
    // A tap follows until the follow state says otherwise; the icon starts unfollowed too
    private boolean isAdd = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_details);

        Intent intent = getIntent();
        tuan_id = intent.getExtras().getString("tuan_id");
        // type only picks the title text and is passed on to deals opened from the list.
        type = intent.getExtras().getString("type");

        initView();
    }


    @Override
    protected void initView() {
        // mTitleBack and mTitleName are not declared in this class, so they are inherited from
        // BaseActivity.
        mTitleBack = (ImageView) findViewById(R.id.title_back);
        mTitleName = (TextView) findViewById(R.id.title_name);
        // The title bar's right icons are reused: the search slot shows share and the refresh slot
        // shows follow, and their original ids still route the clicks in onClick.
        mRightIv = (ImageView) findViewById(R.id.title_right_search);
        mRightSecondIv = (ImageView) findViewById(R.id.title_right_refresh);
        mRightIv.setVisibility(View.VISIBLE);
        mRightSecondIv.setVisibility(View.VISIBLE);
        mRightIv.setImageResource(R.mipmap.icon_share);
        mRightSecondIv.setImageResource(R.mipmap.icon_attention);
        mShopPicIv = (ImageView) findViewById(R.id.details_shop_pic);
        Utils.setImage(this, mShopPicIv, 1, 0.6);
        mShopNameTv = (TextView) findViewById(R.id.details_shop_name);
        mYouhuiInfoTv = (TextView) findViewById(R.id.details_shop_youhui);
        mPriceTv = (TextView) findViewById(R.id.detail_price);
        mMarketPriceTv = (TextView) findViewById(R.id.detail_market_price);
        mSalesTv = (TextView) findViewById(R.id.detail_sales);
        mBuyBtn = (TextView) findViewById(R.id.detail_buy);
        mShopInfosTv = (TextView) findViewById(R.id.detail_shop_infos);
        mShopAddrTv = (TextView) findViewById(R.id.detail_addr);
        mJuliTv = (TextView) findViewById(R.id.detail_juli);
        mCallPhoneIv = (ImageView) findViewById(R.id.detail_call_phone);
        mDatelineTv = (TextView) findViewById(R.id.detail_dateline);
        mRulesTv = (TextView) findViewById(R.id.detail_rules);
        mDetailsTv = (TextView) findViewById(R.id.detail_shop_detail);
        mTuanLv = (ListViewForScrollView) findViewById(R.id.detail_tuan_lv);
        mEvaLv = (ListViewForScrollView) findViewById(R.id.detail_eva_lv);

        mTuanLl = (LinearLayout) findViewById(R.id.detail_tuan_ll);
        mEvaLl = (LinearLayout) findViewById(R.id.detail_eva_ll);
        mGroupLl = (LinearLayout) findViewById(R.id.detail_group_ll);

        tuanAdapter = new GroupGoodsAdapter(this);
        mTuanLv.setAdapter(tuanAdapter);
        evaAdapter = new MarketEvaluationAdapter(this);
        mEvaLv.setAdapter(evaAdapter);
        mTuanLv.setOnItemClickListener(this);
        mBuyBtn.setOnClickListener(this);
        mTitleBack.setOnClickListener(this);
        mGroupLl.setOnClickListener(this);
        mCallPhoneIv.setOnClickListener(this);
        mRightSecondIv.setOnClickListener(this);
        mRightIv.setOnClickListener(this);
        mDetailsTv.setOnClickListener(this);
        mAllComment = (TextView) findViewById(R.id.tv_all_comment);
        mTuanStatusIv = (ImageView) findViewById(R.id.iv_tuan_status);
        mAllComment.setOnClickListener(this);

        // Both branches send the same detail request; only the title text differs.
        if (type.equals("xianjin")) {
            requestDetails();
            mTitleName.setText("团购详情-现金券");
        } else {
            requestDetails();
            mTitleName.setText("团购详情-团购");
        }
    }

    /**
     * Sends the current location and tuan_id as JSON in the form field "data"; Global.point must
     * already be set when this runs.
     */
    private void requestDetails() {
        RequestParams params = new RequestParams(this);
        JSONObject obj = new JSONObject();
        try {
            obj.put("lat", "" + Global.point.getLatitude());
            obj.put("lng", "" + Global.point.getLongitude());
            obj.put("tuan_id", tuan_id);


        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = obj.toString();
        params.addFormDataPart("data", data);

        // The overlay is dismissed in the detail reply branch or in onFailureOperation; the follow
        // requests do not show it.
        ProgressHUD.showLoadingMessage(getContext(), "正在加载数据", false);
        HttpUtil.post("client/tuan/detail", params, this);
    }


    //请求是否已经关注该商家
    private void requestAttention() {
        // can_id carries the shop id, which stays null until the detail reply; type 1 is the same
        // value used by the add and cancel requests.
        RequestParams params = new RequestParams(this);
        JSONObject obj = new JSONObject();
        try {
            obj.put("can_id", shop_id);
            obj.put("type", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = obj.toString();
        params.addFormDataPart("data", data);
        HttpUtil.post("client/member/collect/collect_status", params, this);
    }

    //取消关注
    private void requestCancleAttention() {
        // Same payload as the status query; only the endpoint differs.
        RequestParams params = new RequestParams(this);
        JSONObject obj = new JSONObject();
        try {
            obj.put("can_id", shop_id);
            obj.put("type", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = obj.toString();
        params.addFormDataPart("data", data);
        HttpUtil.post("client/member/collect/cancel", params, this);
    }

    //添加关注
    private void requestAddAttention() {
        // Same payload as the status and cancel requests; only the endpoint differs.
        RequestParams params = new RequestParams(this);
        JSONObject obj = new JSONObject();
        try {
            obj.put("can_id", shop_id);
            obj.put("type", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = obj.toString();
        params.addFormDataPart("data", data);
        HttpUtil.post("client/member/collect/add", params, this);
    }


    @Override
    public void onClick(View v) {
        // One Intent is built per click; only the branches that start an activity use it.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.detail_buy:
                // The deal's detail is null until its request succeeds.
                if (detail == null) break;
                // Without a token the user is sent to login instead, and the order screen is not
                // opened.
                if (Utils.isEmpty(Global.token)) {
                    openActivity(LoginActivity.class);
                    break;
                } else {
                    // These keys must match what GroupCommitOrderActivity reads; the stock fields
                    // go under stock_num and stock_type.
                    intent.setClass(this, GroupCommitOrderActivity.class);
                    intent.putExtra("tuan_id", detail.tuan_id);
                    intent.putExtra("shop_id", detail.shop_id);
                    intent.putExtra("price", detail.price);
                    intent.putExtra("title", detail.title);
                    intent.putExtra("max_buy", detail.max_buy);
                    intent.putExtra("stock_num", detail.stock_num);
                    intent.putExtra("stock_type", detail.stock_type);
                    startActivity(intent);
                }
                break;
            case R.id.detail_call_phone:
                if (detail == null) break;
                // An empty mobile gives a toast; otherwise Utils.dialPhone shows a confirmation
                // text before dialing.
                if (Utils.isEmpty(detail.mobile)) {
                    Toast.makeText(this, "该商家电话暂未录入", Toast.LENGTH_SHORT).show();
                } else {
                    Utils.dialPhone(this, "您确定要拨打商家电话么?", detail.mobile);
                }
                break;
            case R.id.detail_shop_detail:
                if (detail == null) break;
                // Passes the same purchase fields as the buy branch plus detail.detail for the
                // detail page.
                intent.setClass(GroupDetailsActivity.this, WebDetailsActivity.class);
                intent.putExtra("detail", detail.detail);
                intent.putExtra("title", detail.title);
                intent.putExtra("price", detail.price);
                intent.putExtra("tuan_id", detail.tuan_id);
                intent.putExtra("shop_id", detail.shop_id);
                intent.putExtra("max_buy", detail.max_buy);
                intent.putExtra("stock_num", detail.stock_num);
                intent.putExtra("stock_type", detail.stock_type);
                startActivity(intent);
                break;
            case R.id.detail_group_ll:
                if (detail == null) break;
                intent.setClass(this, GroupGoodsActivity.class);
                // Opens the shop's deal list with an empty title and type "group".
                intent.putExtra("title", "");
                intent.putExtra("shop_id", detail.shop_id);
                intent.putExtra("type", "group");
                startActivity(intent);
                break;
            case R.id.tv_all_comment:
                // This branch has no detail check and passes the shop_id field, which is null
                // before the detail reply.
                intent.setClass(GroupDetailsActivity.this, AllShopCommentActivity.class);
                intent.putExtra("shop_id", shop_id);
                startActivity(intent);
                overridePendingTransition(R.anim.activity_open, 0);
                break;
            case R.id.title_right_search:
                // Only the flag "detail" is passed; the share content itself was stored in
                // Global.share when the details loaded.
                intent.setClass(GroupDetailsActivity.this, ShareActivity.class);

                intent.putExtra("share", "detail");
                startActivity(intent);

                break;
            case R.id.title_right_refresh:
                // isAdd chooses add or cancel, and it changes only in the success replies below,
                // so the icon and the next action follow the server's answer.
                if (!Utils.isEmpty(Global.token)) {
                    if (isAdd) {
                        requestAddAttention();
                    } else {
                        requestCancleAttention();
                    }
                } else {
                    openActivity(LoginActivity.class);
                }
                break;
        }
    }

    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        super.onSuccesOperation(url, apiResponse);
        switch (url) {
            case "client/tuan/detail":
                ProgressHUD.dismiss();
                if (apiResponse.error.equals("0")) {
                    // The shop id comes from the loaded deal, so shop-based requests and the
                    // comment link work only from here on.
                    detail = apiResponse.data.detail;
                    // Image URL is the Api.IMAGE_ADDRESS prefix joined to the deal's photo path.
                    Utils.displayImage(Api.IMAGE_ADDRESS + detail.photo, mShopPicIv);
                    // Stored globally so ShareActivity can read it after the share tap.
                    Global.share = apiResponse.data.share;

                    shop_id = detail.shop_id;
                    // The shop id is only known now, so the follow state is queried here
                    requestAttention();
                    mShopNameTv.setText(detail.title);
                    mYouhuiInfoTv.setText(detail.desc);
                    mPriceTv.setText("¥" + detail.price);
                    mShopAddrTv.setText(detail.addr);
                    mMarketPriceTv.setText("门市价：¥" + detail.market_price);
                    mShopInfosTv.setText(detail.info);
                    mSalesTv.setText("已售" + detail.sales);
                    mJuliTv.setText(detail.juli_label);
                    // Validity range: stime and ltime are each formatted as yyyy.MM.dd and joined
                    // with "-".
                    mDatelineTv.setText(Utils.convertDate(detail.stime, "yyyy.MM.dd") + "-" +
                            Utils.convertDate(detail.ltime, "yyyy.MM.dd"));
                    mRulesTv.setText(detail.notice);

                    // "expired" and "off_sales" each hide the buy button and show their own badge;
                    // any other status shows the buy button and hides the badge.
                    if ("expired".equals(detail.tuan_status)) {
                        mTuanStatusIv.setVisibility(View.VISIBLE);
                        mBuyBtn.setVisibility(View.GONE);
                        mTuanStatusIv.setImageResource(R.mipmap.ic_tuan_late);
                    } else if ("off_sales".equals(detail.tuan_status)) {
                        mTuanStatusIv.setVisibility(View.VISIBLE);
                        mBuyBtn.setVisibility(View.GONE);
                        mTuanStatusIv.setImageResource(R.mipmap.ic_tuan_xiajia);
                    } else {
                        mTuanStatusIv.setVisibility(View.GONE);
                        mBuyBtn.setVisibility(View.VISIBLE);
                    }


                    // The other-deals list is replaced on every load, even when empty.
                    tuanAdapter.setItems(detail.other);
                    tuanAdapter.notifyDataSetChanged();
                    // The comment list is hidden when empty; onNewIntent makes it visible again
                    // before reloading.
                    if (detail.comment_list.size() != 0) {
                        evaAdapter.setDatas(detail.comment_list);
                        evaAdapter.notifyDataSetChanged();
                    } else {
                        mEvaLv.setVisibility(View.GONE);
                    }
                    ScrollView scrollView = (ScrollView) findViewById(R.id.detail_scrollview);
                    // Scrolls to a fixed offset of 20 pixels from the top once the content is set.
                    scrollView.smoothScrollTo(0, 20);

                    // The zero check avoids dividing by zero; otherwise score divided by comments
                    // is passed to Utils.setFloatFormat with 1.
                    if (detail.comments == 0) {
                        starNUms = 0;
                    } else {
                        starNUms = Utils.setFloatFormat(detail.score / detail.comments, 1);
                    }
                } else {
                    Toast.makeText(this, apiResponse.message, Toast.LENGTH_SHORT).show();
                }
                break;
            case "client/member/collect/collect_status":
                if (apiResponse.error.equals("0")) {
                    collect_status = apiResponse.data.collect_status;
                    // "0" means not followed and keeps the follow icon and an add on the next tap;
                    // any other value means followed and switches to cancel.
                    if (collect_status.equals("0")) {
                        mRightSecondIv.setImageResource(R.mipmap.icon_attention);
                        isAdd = true;
                    } else {
                        mRightSecondIv.setImageResource(R.mipmap.icon_has_attention);
                        isAdd = false;
                    }
                }
                break;
            case "client/member/collect/add":
                if (apiResponse.error.equals("0")) {
                    // After a successful add the icon shows followed and the next tap cancels; the
                    // server message is toasted in both branches.
                    mRightSecondIv.setImageResource(R.mipmap.icon_has_attention);
                    isAdd = false;
                    Toast.makeText(this, apiResponse.message, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, apiResponse.message, Toast.LENGTH_SHORT).show();
                }
                break;
            case "client/member/collect/cancel":
                if (apiResponse.error.equals("0")) {
                    // After a successful cancel the icon returns to unfollowed and the next tap
                    // adds again.
                    mRightSecondIv.setImageResource(R.mipmap.icon_attention);
                    isAdd = true;
                    Toast.makeText(this, apiResponse.message, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, apiResponse.message, Toast.LENGTH_SHORT).show();
                }
                break;

        }
    }

    @Override
    public void onFailureOperation(String url, String msg, int code) {
        super.onFailureOperation(url, msg, code);
        // Runs for a failure on any endpoint, including the follow requests, so the network dialog
        // can appear for those too.
        ProgressHUD.dismiss();
        Utils.tipDialog(this, "网络异常请检查网网络");
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes detail.other, the same list given to tuanAdapter; type is carried over
        // so the new screen keeps the same title.
        Intent intent = new Intent();
        intent.setClass(this, GroupDetailsActivity.class);
        intent.putExtra("tuan_id", detail.other.get(position).tuan_id);
        intent.putExtra("type", type);
        startActivity(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new Intent, so tuan_id is read from it.
        setIntent(intent);
        tuan_id = getIntent().getExtras().getString("tuan_id");

        // Resets all four list sections to visible, undoing the hiding of the comment list when
        // the previous deal had none.
        mTuanLl.setVisibility(View.VISIBLE);
        mTuanLv.setVisibility(View.VISIBLE);
        mEvaLl.setVisibility(View.VISIBLE);
        mEvaLv.setVisibility(View.VISIBLE);
        // Reloads for the new deal; shop_id, detail and the follow state are refreshed by the
        // replies.
        requestDetails();
    }
}
