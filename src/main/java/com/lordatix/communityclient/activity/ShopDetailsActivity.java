/*
 * Shows one shop's detail page and routes the user from it to related screens. On creation it
 * reads the shop id and title from the launching intent, sizes the banner to a 16:9 strip of the
 * screen width, binds the list adapters and click listeners, then posts the detail request and the
 * collect-status request. Every server reply comes back through onSuccesOperation, which
 * dispatches on the request path string. The detail reply fills the views and stores the detail
 * sections in fields that the item click listeners read later. The collect replies switch the
 * title icon and the isAdd flag. A pull-down while the scroll view is at the top enlarges the
 * banner, and releasing the touch animates it back to its base size.
 */
package com.lordatix.communityclient.activity;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.lordatix.communityclient.BaseActivity;
import com.lordatix.communityclient.R;
import com.lordatix.communityclient.adapter.QuanAdapter;
import com.lordatix.communityclient.adapter.ShopDetailCommonAdapter;
import com.lordatix.communityclient.adapter.ShopEvaluationAdapter;
import com.lordatix.communityclient.adapter.TuanAdapter;
import com.lordatix.communityclient.model.Api;
import com.lordatix.communityclient.model.Detail;
import com.lordatix.communityclient.model.DetialChildrens;
import com.lordatix.communityclient.model.ShopComment;
import com.lordatix.communityclient.utils.ApiResponse;
import com.lordatix.communityclient.utils.Global;
import com.lordatix.communityclient.utils.HttpUtil;
import com.lordatix.communityclient.utils.SharedPreferencesUtil;
import com.lordatix.communityclient.utils.Utils;
import com.lordatix.communityclient.widget.NoScrollListView;
import com.lordatix.communityclient.widget.ProgressHUD;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopDetailsActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {
    /**
     * hlistView, qlistView, wlistView and tlistView are each bound to their own
     * ShopDetailCommonAdapter. mQuanLv and mTuanLv show at most the first two child entries of
     * their sections, and mEvaluationLv shows the comments.
     */
    private NoScrollListView hlistView,qlistView,wlistView,tlistView,mEvaluationLv,mQuanLv,mTuanLv;
    private ShopDetailCommonAdapter huiAdapter,quanAdapter,waiAdapter,tuanAdapter;
    private ShopEvaluationAdapter commmntAdapter;
    private QuanAdapter mQuanAdapter;
    private TuanAdapter mTuanAdapter;
    private TextView mYouhuiTv,mMoreTuanTv,mPhotoCountsTv,mShopTitleTv,mShopAddrTv,mShopScoreTv
            ,mAverAmountTv,mCommentsTv,mTitleName,mAllcomentTv,mTotalPointsTv,mCompareTv;
    private LinearLayout mRootll,mServerLl,mPaiHaoLl,mDingZuoLl,mDianCanLl;
    private ImageView mPhoneIv,mBannerIv,mTitleBack,mRightIv,mRightSecondIv;
    private RatingBar mCommentRb,mShopRB;
    private String shop_id;
    /**
     * These are set only by a successful detail reply. The item click listeners and the address,
     * phone and more-group taps read them.
     */
    private Detail detail,wai_detail,quan_detail,tuan_detail,maidan_detail;
    /**
     * yy_status and yysj_status are copied from wai_detail when the shop has that section, and are
     * forwarded as extras to the screen that the wai list opens.
     */
    private String title,yy_status,yysj_status,collect_status;
    // Until the collect status arrives the icon shows "not collected", so a tap adds.
    private boolean isAdd = true;
    /**
     * Replaced wholesale by the comment list of each successful detail reply before it is handed
     * to the evaluation adapter.
     */
    private List<ShopComment> comments = new ArrayList<>();
    /**
     * Average shop score shown on the rating bar and score text; it is 0 when the shop has no
     * comments.
     */
    private float starNUms;
    private ScrollView scrollView;

    // 用来标记是否正在缩小或放大
    private Boolean mScaling = false;
    /**
     * Touch Y where the current pull started. It is recorded only while the scroll view sits at
     * its top and no pull is in progress.
     */
    private float mFirstPosition = 0f;
    /**
     * Screen metrics filled once in initView. Their width is the banner's base width and the
     * target size of the shrink-back animation.
     */
    private DisplayMetrics metric;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_details);
        Intent i = getIntent();
        // shop_id and title must be read before initView, because initView puts title in the
        // header and sends the detail request with shop_id.
        shop_id = i.getStringExtra("shop_id");
        title = i.getStringExtra("title");
        Global.isHongBao = false;
        initView();
    }
    @Override
    protected void initView(){
        mTitleBack = (ImageView) findViewById(R.id.title_back);
        mTitleName = (TextView) findViewById(R.id.title_name);
        mRightIv = (ImageView) findViewById(R.id.title_right_search);
        mRightSecondIv = (ImageView) findViewById(R.id.title_right_refresh);
        mPhoneIv = (ImageView) findViewById(R.id.iv_shop_phone);
        mBannerIv = (ImageView) findViewById(R.id.iv_shop_banner);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        metric = new DisplayMetrics();
        // Fills metric with the default display's metrics, so that widthPixels holds the screen
        // width for the banner sizing below and for the touch scaling.
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        ViewGroup.LayoutParams lp = mBannerIv.getLayoutParams();
        lp.width = metric.widthPixels;
        // Integer arithmetic keeps a 16:9 ratio. On a 1080 px wide screen, 1080 * 9 = 9720 and
        // 9720 / 16 = 607, so the banner is 1080 by 607.
        lp.height = ( metric.widthPixels * 9 / 16);
        mBannerIv.setLayoutParams(lp);

        scrollView = (ScrollView) findViewById(R.id.scrollView);
        // onTouch consumes moves only while a pull is enlarging the banner. Otherwise it returns
        // false, so normal scrolling still reaches the scroll view.
        scrollView.setOnTouchListener(this);

        mPhotoCountsTv = (TextView) findViewById(R.id.tv_photo_counts);
        mShopTitleTv = (TextView) findViewById(R.id.tv_shop_title);
        mShopAddrTv = (TextView) findViewById(R.id.tv_shop_addr);
        mShopRB = (RatingBar) findViewById(R.id.rb_evaluation_shop);
        mShopScoreTv = (TextView) findViewById(R.id.tv_evaluate_score);
        mAverAmountTv = (TextView) findViewById(R.id.tv_average_amount);
        hlistView = (NoScrollListView) findViewById(R.id.hui_list);
        mCommentsTv = (TextView) findViewById(R.id.tv_comments);
        mAllcomentTv = (TextView) findViewById(R.id.tv_all_comment);
        mRootll = (LinearLayout) findViewById(R.id.ll_all);
        mYouhuiTv = (TextView) findViewById(R.id.detail_order_youhui);

        mMoreTuanTv = (TextView) findViewById(R.id.detail_more_tuan);

        qlistView = (NoScrollListView) findViewById(R.id.quan_list);
        wlistView = (NoScrollListView) findViewById(R.id.wai_list);
        tlistView = (NoScrollListView) findViewById(R.id.tuan_list);
        mQuanLv = (NoScrollListView) findViewById(R.id.quan_shop_list);
        mTuanLv = (NoScrollListView) findViewById(R.id.tuan_shop_list);
        mEvaluationLv = (NoScrollListView) findViewById(R.id.evaluation_lv);
        mServerLl = (LinearLayout) findViewById(R.id.server_ll);
        mPaiHaoLl = (LinearLayout) findViewById(R.id.paihao_ll);
        mDingZuoLl = (LinearLayout) findViewById(R.id.dingzuo_ll);
        mDianCanLl = (LinearLayout) findViewById(R.id.diancan_ll);

        mRightIv.setVisibility(View.VISIBLE);
        mRightSecondIv.setVisibility(View.VISIBLE);
        mRightIv.setImageResource(R.mipmap.icon_share);
        mRightSecondIv.setImageResource(R.mipmap.icon_attention);
        mTitleName.setText(title);
        // The tapped position is ignored: any row of this list opens the discount screen for the
        // shop.
        hlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent();
                i.setClass(ShopDetailsActivity.this, ShopDiscountActivity.class);
                i.putExtra("title",title);
                i.putExtra("shop_id",shop_id);
                startActivity(i);
            }
        });
        // Each shared adapter gets its own section key. The detail reply later fills each one
        // through the setter for its section.
        huiAdapter = new ShopDetailCommonAdapter(this,"hui");
        hlistView.setAdapter(huiAdapter);

        quanAdapter = new ShopDetailCommonAdapter(this,"quan");
        qlistView.setAdapter(quanAdapter);

        waiAdapter = new ShopDetailCommonAdapter(this,"wai");
        wlistView.setAdapter(waiAdapter);

        tuanAdapter = new ShopDetailCommonAdapter(this,"tuan");
        tlistView.setAdapter(tuanAdapter);

        commmntAdapter = new ShopEvaluationAdapter(this);
        mEvaluationLv.setAdapter(commmntAdapter);

        mQuanAdapter = new QuanAdapter(this);
        mQuanLv.setAdapter(mQuanAdapter);

        mTuanAdapter = new TuanAdapter(this);
        mTuanLv.setAdapter(mTuanAdapter);
        // The coordinates come from detail, so this tap works only after the detail reply has set
        // it.
        qlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent();
                i.setClass(ShopDetailsActivity.this, CashActivity.class);
                i.putExtra("title",title);
                i.putExtra("shop_id",shop_id);
                i.putExtra("lat",detail.lat);
                i.putExtra("lng",detail.lng);
                startActivity(i);
            }
        });
        wlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent();
                // An empty tmpl_type and the value "waimai" both open WaimaiDetailsActivity. Any
                // other value opens MarketDetailsActivity, which also gets cate_id. Both targets
                // receive the two status strings taken from wai_detail.
                if(Utils.isEmpty(wai_detail.tmpl_type)) {
                    i.setClass(ShopDetailsActivity.this, WaimaiDetailsActivity.class);
                    i.putExtra("shop_id", shop_id);
                    i.putExtra("title", wai_detail.title);
                    i.putExtra("yy_status",yy_status);
                    i.putExtra("yysj_status", yysj_status);
                    startActivity(i);
                }else {
                    if (wai_detail.tmpl_type.equals("waimai")) {
                        i.setClass(ShopDetailsActivity.this, WaimaiDetailsActivity.class);
                        i.putExtra("shop_id", shop_id);
                        i.putExtra("title", wai_detail.title);
                        i.putExtra("yy_status",yy_status);
                        i.putExtra("yysj_status", yysj_status);
                        startActivity(i);
                    } else {
                        i.setClass(ShopDetailsActivity.this, MarketDetailsActivity.class);
                        i.putExtra("shop_id", shop_id);
                        i.putExtra("cate_id", wai_detail.cate_id);
                        i.putExtra("title", wai_detail.title);
                        i.putExtra("yy_status",yy_status);
                        i.putExtra("yysj_status", yysj_status);
                        startActivity(i);
                    }

                }
            }
        });
        tlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent();
                i.setClass(ShopDetailsActivity.this,GroupGoodsActivity.class);
                i.putExtra("title",title);
                i.putExtra("shop_id",shop_id);
                startActivity(i);
            }
        });
        mQuanLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent();
                i.setClass(ShopDetailsActivity.this,GroupDetailsActivity.class);
                // The position indexes quan_detail.childrens directly. This matches because
                // mQuanAdapter holds the first one or two children in the same order.
                i.putExtra("tuan_id",quan_detail.childrens.get(position).tuan_id);
                i.putExtra("type","xianjin");
                startActivity(i);
            }
        });
        mTuanLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent();
                i.setClass(ShopDetailsActivity.this,GroupDetailsActivity.class);
                // Same lookup as the quan list, but into tuan_detail, and with type "group"
                // instead of "xianjin".
                i.putExtra("tuan_id",tuan_detail.childrens.get(position).tuan_id);
                i.putExtra("type","group");
                startActivity(i);
            }
        });
        mYouhuiTv.setOnClickListener(this);
        mBannerIv.setOnClickListener(this);
        mPhoneIv.setOnClickListener(this);
        mTitleBack.setOnClickListener(this);
        mAllcomentTv.setOnClickListener(this);
        mShopAddrTv.setOnClickListener(this);
        mMoreTuanTv.setOnClickListener(this);
        mRightIv.setOnClickListener(this);
        mPaiHaoLl.setOnClickListener(this);
        mDingZuoLl.setOnClickListener(this);
        mDianCanLl.setOnClickListener(this);
        mRightSecondIv.setOnClickListener(this);
        // The path passed here is the string that onSuccesOperation switches on, so the reply
        // lands in the detail case.
        request("client/shop/detail",""+shop_id);
        // Runs alongside the detail request. The two replies can arrive in either order and update
        // separate views.
        requestAttention();
    }

    /**
     * Posts the field shop_id as JSON in the "data" form part. The checkdingzuo case of
     * onSuccesOperation opens either the existing booking or a new one.
     */
    private void requestCheckDingZuo(String url, String shopId) {
        RequestParams requestParams = new RequestParams(this);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("shop_id", shop_id);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = jsonObject.toString();
        requestParams.addFormDataPart("data", data);
        HttpUtil.post("client/yuyue/dingzuo/checkdingzuo", requestParams, this);
    }

    /**
     * Same shape as requestCheckDingZuo. The reply is handled in the checkpaidui case, which opens
     * either the existing queue entry or a new one.
     */
    private void requestCheckPaidui(String url, String shopId) {
        RequestParams requestParams = new RequestParams(this);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("shop_id", shop_id);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = jsonObject.toString();
        requestParams.addFormDataPart("data", data);
        HttpUtil.post("client/yuyue/paidui/checkpaidui", requestParams, this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Back from the login (or any screen) the collect state is the member's.
        requestAttention();
    }

    /**
     * All three collect requests send the same body, can_id set to the shop id and type 1, and
     * differ only in their path. Each reply is matched by that path in onSuccesOperation.
     */
    private void requestAttention(){
        RequestParams requestParams = new RequestParams(this);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("can_id", shop_id);
            jsonObject.put("type", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = jsonObject.toString();
        requestParams.addFormDataPart("data", data);
        HttpUtil.post("client/member/collect/collect_status", requestParams, this);
    }
    /**
     * Its success reply resets the icon to "not collected" and sets isAdd back to true.
     */
    private void requestCancleAttention(){
        RequestParams requestParams = new RequestParams(this);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("can_id", shop_id);
            jsonObject.put("type", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = jsonObject.toString();
        requestParams.addFormDataPart("data", data);
        HttpUtil.post("client/member/collect/cancel", requestParams, this);
    }
    /**
     * Its success reply shows the collected icon and sets isAdd to false, so the next tap cancels.
     */
    private void requestAddAttention(){
        RequestParams requestParams = new RequestParams(this);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("can_id", shop_id);
            jsonObject.put("type", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = jsonObject.toString();
        requestParams.addFormDataPart("data", data);
        HttpUtil.post("client/member/collect/add", requestParams, this);
    }

    @Override
    public void onClick(View v) {
        // One Intent is built up front and shared by every case; the cases that don't start a
        // screen leave it unused.
        Intent intent = new Intent();
        switch (v.getId()){
            case R.id.title_back:
                finish();
                break;
            case R.id.tv_shop_addr:
                intent.setClass(this,ShopMapActivity.class);
                // Opens the map screen on the shop's coordinates from the detail reply.
                intent.putExtra("title","商家地址");
                intent.putExtra("lat",detail.lat);
                intent.putExtra("lng",detail.lng);
                startActivity(intent);
                break;
            case R.id.tv_all_comment:
                intent.setClass(this,AllShopCommentActivity.class);
                intent.putExtra("shop_id",shop_id);
                startActivity(intent);
                // Plays the open animation for the entering screen and no animation for the one
                // being left.
                overridePendingTransition(R.anim.activity_open,0);
                break;
            case R.id.iv_shop_banner:
                intent.setClass(this,GoodsDetailsActivity.class);
                intent.putExtra("shop_id",shop_id);
                startActivity(intent);
                break;
            case R.id.detail_order_youhui:
                // An empty stored token sends the user to login instead of to the discount screen.
                if (SharedPreferencesUtil.getData(getContext(), "token", "").equals("")) {
                    Utils.getLogin(getContext());
                } else {
                    intent.setClass(this, ShopDiscountActivity.class);
                    intent.putExtra("title", title);
                    intent.putExtra("shop_id", shop_id);
                    startActivity(intent);
                }
                break;
            case R.id.iv_shop_phone:
                // Asks for confirmation with the prompt text before dialing the mobile number from
                // the detail reply.
                Utils.dialPhone(this,"您确定要拨打商家电话么？",detail.mobile);
                break;
            case R.id.paihao_ll:
                if (SharedPreferencesUtil.getData(getContext(), "token", "").equals("")) {
                    Utils.getLogin(getContext());
                } else {
                    // No screen opens here. The reply to this check decides whether
                    // PaiHaoDetailActivity or PaiHaoActivity starts.
                    requestCheckPaidui("client/yuyue/paidui/checkpaidui",""+shop_id);
                }
                break;
            case R.id.dingzuo_ll:
                if (SharedPreferencesUtil.getData(getContext(), "token", "").equals("")) {
                    Utils.getLogin(getContext());
                } else {
                    requestCheckDingZuo("client/yuyue/dingzuo/checkdingzuo", "" + shop_id);
                }
                break;
            case R.id.detail_more_tuan:
                intent.setClass(this, GroupGoodsActivity.class);
                // Takes title and shop id from the loaded detail rather than from the launching
                // intent.
                intent.putExtra("title", detail.title);
                intent.putExtra("shop_id", detail.shop_id);
                intent.putExtra("type", "group");
                startActivity(intent);
                break;
            case R.id.title_right_search:
                intent.setClass(this, ShareActivity.class);
                // The share screen is opened with the "detail" key; the detail reply has already
                // placed the share data in Global.share.
                intent.putExtra("share", "detail");
                startActivity(intent);
                break;
            case R.id.title_right_refresh:
                // This login check reads Global.token, whereas the other guarded cases read the
                // token from SharedPreferences.
                if (!Utils.isEmpty(Global.token)) {
                    // isAdd picks add or cancel. Each success reply flips it, so successive taps
                    // alternate once their replies arrive.
                    if (isAdd) {
                        requestAddAttention();
                    }
                    else {
                        requestCancleAttention();
                    }
                } else {
                    Utils.getLogin(this);
                }
                break;
        }

    }

    /**
     * Posts shop_id as JSON under "data" to the given path. It shows the loading HUD, which the
     * detail case or onFailureOperation dismisses.
     */
    public void request(String url, String shop_id){
        RequestParams requestParams = new RequestParams(this);
        JSONObject object = new JSONObject();
        try {
            object.put("shop_id",shop_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = object.toString();
        requestParams.addFormDataPart("data",data);
        ProgressHUD.showLoadingMessage(this,"正在加载数据...",false);
        HttpUtil.post(url,requestParams,this);
    }

    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        // Runs the base handling first, then dispatches on the path string. In every case here, an
        // error value of "0" means success.
        super.onSuccesOperation(url, apiResponse);
        switch (url) {
            case "client/shop/detail":
                if (apiResponse.error.equals("0")) {
                    detail = apiResponse.data.detail;
                    wai_detail = detail.waimai_detail;
                    tuan_detail = detail.tuan_detail;
                    quan_detail = detail.quan_detail;
                    maidan_detail = detail.maidan_detail;
                    Global.share = apiResponse.data.share;
                    // The banner is an image path that is appended to the image server address.
                    Utils.displayImage(Api.IMAGE_ADDRESS+detail.banner,mBannerIv);
                    mShopAddrTv.setText(detail.addr);
                    // When all three flags are "0", the whole service row is hidden. Otherwise
                    // each "0" hides only its own item: paidui "0" with diancan and dingzuo "1"
                    // hides just the queue item.
                    if(detail.have_paidui.equals("0") && detail.have_diancan.equals("0") && detail.have_dingzuo.equals("0")) {
                        mServerLl.setVisibility(View.GONE);
                    } else {
                        if(detail.have_paidui.equals("0")) {
                            mPaiHaoLl.setVisibility(View.GONE);
                        } if(detail.have_diancan.equals("0")){
                            mDianCanLl.setVisibility(View.GONE);
                        } if(detail.have_dingzuo.equals("0")){
                            mDingZuoLl.setVisibility(View.GONE);
                        }
                    }
                    if(detail.have_maidan.equals("1")) {
                        mYouhuiTv.setVisibility(View.VISIBLE);
                    } else {
                        mYouhuiTv.setVisibility(View.GONE);
                    }
                    // The zero-comment guard avoids dividing by zero. Otherwise score over
                    // comments is rounded by Utils.setFloatFormat with 1 as its second argument,
                    // and the result drives both the rating bar and the "分" text.
                    if(detail.comments == 0) {
                        starNUms = 0;
                    } else {
                        starNUms = Utils.setFloatFormat(detail.score/detail.comments,1);
                    }
                    mPhotoCountsTv.setText(detail.photo_count+"张");
                    mShopRB.setRating(starNUms);
                    mShopScoreTv.setText(starNUms+"分");
                    mAverAmountTv.setText("人均:￥"+detail.avg_amount);
                    mShopTitleTv.setText(detail.title);
                    if(detail.have_waimai.equals("1")){
                        wlistView.setVisibility(View.VISIBLE);
                        // The statuses are captured only when the wai section exists; otherwise
                        // they keep their earlier values.
                        yy_status = wai_detail.yy_status;
                        yysj_status = wai_detail.yysj_status;
                        waiAdapter.setWaiData(wai_detail);
                        waiAdapter.notifyDataSetChanged();
                    }else {
                        wlistView.setVisibility(View.GONE);
                    }
                    if (detail.have_maidan.equals("1")) {
                        hlistView.setVisibility(View.VISIBLE);
                        huiAdapter.setHuiData(maidan_detail);
                        huiAdapter.notifyDataSetChanged();
                    } else {
                        hlistView.setVisibility(View.GONE);
                    }
                    if (detail.have_tuan.equals("1")) {
                        // With children, the plain section list is hidden and mTuanLv shows at
                        // most two of them. Five children show the first two, and the more link
                        // stays visible for the rest. With none, the shared adapter takes the
                        // whole section and the more link is hidden.
                        if (tuan_detail.childrens.size() > 0) {
                            tlistView.setVisibility(View.GONE);
                            mTuanLv.setVisibility(View.VISIBLE);
                            mMoreTuanTv.setVisibility(View.VISIBLE);
                            List<DetialChildrens> tuanDatas = new ArrayList<DetialChildrens>();
                            if(tuan_detail.childrens.size()>2) {
                                for (int i = 0; i < 2; i++) {
                                    tuanDatas.add(tuan_detail.childrens.get(i));
                                }
                            } else {
                                tuanDatas.addAll(tuan_detail.childrens);
                            }
                            mTuanAdapter.setChildrens(tuanDatas);
                            mTuanAdapter.notifyDataSetChanged();
                        } else {
                            tuanAdapter.setTuanDatas(tuan_detail);
                            tuanAdapter.notifyDataSetChanged();
                            mMoreTuanTv.setVisibility(View.GONE);
                        }
                    } else {
                        tlistView.setVisibility(View.GONE);
                        mTuanLv.setVisibility(View.GONE);
                        mMoreTuanTv.setVisibility(View.GONE);
                    }
                    if (detail.have_quan.equals("1")) {
                        // Same split as the tuan section: one or two children go to mQuanLv, more
                        // than two are cut to the first two, and none falls back to the shared
                        // adapter. This section has no more link.
                        if (quan_detail.childrens.size() > 0) {
                            qlistView.setVisibility(View.GONE);
                            mQuanLv.setVisibility(View.VISIBLE);
                            List<DetialChildrens> quanDatas = new ArrayList<DetialChildrens>();
                            if(quan_detail.childrens.size()>2) {
                                for (int i = 0; i < 2; i++) {
                                    quanDatas.add(quan_detail.childrens.get(i));
                                }
                            } else {
                                quanDatas.addAll(quan_detail.childrens);
                            }
                            mQuanAdapter.setChildrens(quanDatas);
                            mQuanAdapter.notifyDataSetChanged();
                        } else {
                            quanAdapter.setTuanDatas(quan_detail);
                            quanAdapter.notifyDataSetChanged();
                        }
                    } else {
                        qlistView.setVisibility(View.GONE);
                        mQuanLv.setVisibility(View.GONE);
                    }
                    // An empty count string shows "( 0 )" rather than empty brackets.
                    if (Utils.isEmpty(detail.comment_counts)) {
                        mCommentsTv.setText("( 0 )");
                    } else {
                        mCommentsTv.setText("(" + detail.comment_counts + ")");
                    }
                    comments = detail.comment_detail;
                    commmntAdapter.setDatas(comments);
                    commmntAdapter.notifyDataSetChanged();
                    // The content root becomes visible only after every section has been filled,
                    // and the HUD is dismissed.
                    mRootll.setVisibility(View.VISIBLE);
                    ProgressHUD.dismiss();
                } else {
                    // On an error reply the content root stays as laid out, and the server message
                    // is shown as a toast.
                    Toast.makeText(getContext(), apiResponse.message, Toast.LENGTH_SHORT).show();
                    ProgressHUD.dismiss();
                }
            break;
            case "client/member/collect/collect_status":
                if (apiResponse.error.equals("0")) {
                    collect_status = apiResponse.data.collect_status;
                    // "0" means not collected; any other value counts as collected. An error reply
                    // leaves the icon and isAdd unchanged.
                    if (collect_status.equals("0")){
                        mRightSecondIv.setImageResource(R.mipmap.icon_attention);
                        isAdd = true;
                    } else {
                        mRightSecondIv.setImageResource(R.mipmap.icon_has_attention);
                        isAdd = false;
                    }
                }
                break;
            case  "client/member/collect/add":
                if(apiResponse.error.equals("0")){
                    mRightSecondIv.setImageResource(R.mipmap.icon_has_attention);
                    isAdd = false;
                    Toast.makeText(this, apiResponse.message, Toast.LENGTH_SHORT).show();
                }else {
                    Utils.tipDialog(this,apiResponse.message);
                }
                break;
            case  "client/member/collect/cancel":
                if(apiResponse.error.equals("0")){
                    mRightSecondIv.setImageResource(R.mipmap.icon_attention);
                    isAdd = true;
                    Toast.makeText(this, apiResponse.message, Toast.LENGTH_SHORT).show();
                }else {
                    Utils.tipDialog(this,apiResponse.message);
                }
                break;
            case "client/yuyue/dingzuo/checkdingzuo":
                if (apiResponse.error.equals("0")) {
                    String dingzuo_id = apiResponse.data.dingzuo_id;
                    Intent intent = new Intent();
                    // The id is parsed as a float. A positive id opens the existing booking's
                    // detail; "0" opens the new-booking screen with the shop id.
                    if (Float.parseFloat(dingzuo_id) > 0) {
                        intent.setClass(this, DingZuoDetailActivity.class);
                        intent.putExtra("dingzuo_id", dingzuo_id);
                    } else {
                        intent.setClass(this, DingZuoActivity.class);
                        intent.putExtra("shop_id", shop_id);
                    }
                    startActivity(intent);
                } else {
                    Utils.tipDialog(this, apiResponse.message);
                }
                break;
            case "client/yuyue/paidui/checkpaidui":
                if (apiResponse.error.equals("0")) {
                    String paidui_id = apiResponse.data.paidui_id;
                    Intent intent = new Intent();
                    // Same rule as the booking check: a positive paidui_id opens that queue entry,
                    // otherwise the new-queue screen opens for this shop.
                    if (Float.parseFloat(paidui_id) > 0) {
                        intent.setClass(this, PaiHaoDetailActivity.class);
                        intent.putExtra("paidui_id", paidui_id);
                    } else {
                        intent.setClass(this, PaiHaoActivity.class);
                        intent.putExtra("shop_id", shop_id);
                    }
                    startActivity(intent);
                } else {
                    Utils.tipDialog(this, apiResponse.message);
                }
                break;
        }
    }
    @Override
    public void onFailureOperation(String url, String msg, int code){
        super.onFailureOperation(url,msg,code);
        // Dismisses the HUD for any failed path. The collect and check failures change no other
        // state.
        ProgressHUD.dismiss();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        ViewGroup.LayoutParams lp = mBannerIv.getLayoutParams();

        // Pull-to-enlarge works as follows. Moves at the scroll top widen the banner by 0.6 of the
        // finger travel, and lifting or cancelling shrinks it back through replyImage.
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Until a pull is in progress, every move re-records the start point, so the first
                // move seen at the top becomes the origin. Moves made while scrolled down just
                // break out and return false.
                if (!mScaling) {
                    // 只有滚动到顶部时才开始记录下拉起点
                    if (scrollView.getScrollY() != 0) {
                        break;
                    }
                    mFirstPosition = event.getY();
                }
                float movePosition = event.getY();
                // 根据下拉的距离将layout的高设置进去
                int distance = (int) ((movePosition - mFirstPosition) * 0.6);
                // Moving above the start point returns false so the scroll view can scroll.
                // mScaling and the banner size keep their last values.
                if (distance < 0) {
                    return false;
                }
                mScaling = true;
                lp.width = metric.widthPixels + distance;
                lp.height = (metric.widthPixels + distance) * 9 / 16;
                mBannerIv.setLayoutParams(lp);
                // Returning true consumes the move, so the scroll view does not scroll while the
                // banner is being enlarged.
                return true;
            // A lifted or cancelled gesture clears the scaling flag and starts the shrink-back
            // animation.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                mScaling = false;
                replyImage();
                break;
        }
        // Other actions, and moves made while the view is scrolled down, fall through without
        // consuming the event.
        return false;
    }

    /**
     * Animates the banner from its current layout size back to the base 16:9 size over 200 ms by
     * interpolating both sides linearly. Width 1140 at an animated value of 0.5 gives 1140 - 60 *
     * 0.5 = 1110.
     */
    public void replyImage() {

        final ViewGroup.LayoutParams lp  = mBannerIv.getLayoutParams();

        final float w = mBannerIv.getLayoutParams().width;// 图片当前宽度
        final float h = mBannerIv.getLayoutParams().height;// 图片当前高度
        final float newW = metric.widthPixels;// 图片原宽度
        // The product is divided as integers before it is widened to float: 1080 gives 607, not
        // 607.5.
        final float newH = metric.widthPixels * 9 / 16;// 图片原高度

        // Animates a plain 0 to 1 fraction. The listener turns each frame's value into a width and
        // height and applies them to the shared layout params.
        ValueAnimator anim = ObjectAnimator.ofFloat(0.0f, 1.0f).setDuration(200);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float cVal = (Float) animation.getAnimatedValue();
                lp.width = (int)(w-(w-newW)*cVal);
                lp.height = (int) (h - (h - newH)*cVal);
                mBannerIv.setLayoutParams(lp);
            }
        });
        anim.start();
    }


}
