/*
 * A points mall screen: it shows the member's points, a category grid, a banner carousel and a
 * paged product grid with pull-to-refresh. Each request goes out through HttpUtil, and its result
 * comes back to onSuccesOperation or onFailureOperation, which branch on the request URL. Paging
 * depends on three fields: pageNum, isRefresh (replace or append) and productList. Cart state
 * lives in the Global.found_* fields and is mirrored into FoundNumberCache under key, so it
 * survives between screens. initView must run before any request, because the callbacks write into
 * the views it looks up.
 */
package com.lordatix.communityclient.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lordatix.communityclient.BaseActivity;
import com.lordatix.communityclient.R;
import com.lordatix.communityclient.adapter.GoodsAdapter;
import com.lordatix.communityclient.adapter.MallTitleAdapter;
import com.lordatix.communityclient.model.Api;
import com.lordatix.communityclient.model.Data;
import com.lordatix.communityclient.model.DataInfos;
import com.lordatix.communityclient.model.FoundGoods;
import com.lordatix.communityclient.model.FoundNumberCache;
import com.lordatix.communityclient.model.PointItems;
import com.lordatix.communityclient.model.PointResponse;
import com.lordatix.communityclient.model.Services;
import com.lordatix.communityclient.model.banners;
import com.lordatix.communityclient.utils.ApiResponse;
import com.lordatix.communityclient.utils.CycleViewPager;
import com.lordatix.communityclient.utils.Global;
import com.lordatix.communityclient.utils.HttpUtil;
import com.lordatix.communityclient.utils.SharedPreferencesUtil;
import com.lordatix.communityclient.utils.Utils;
import com.lordatix.communityclient.utils.ViewFactory;
import com.lordatix.communityclient.widget.GridViewForScrollView;
import com.lordatix.communityclient.widget.NoScrollGridView;
import com.lordatix.communityclient.widget.ProgressHUD;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MallActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mBack;
    private TextView mTitleName;
    private CycleViewPager cycleViewPager;
    private GoodsAdapter adapter;
    private TextView mPointTv;
    private LinearLayout mOrderLl;
    private LinearLayout mRecordLl;
    private NoScrollGridView noScrollGridView;

    private PullToRefreshScrollView scrollView;
    boolean isLoad;
    private int counter;
    private GridViewForScrollView mGoodsGv;
    private TextView mNumberTv;

    /**
     * Never changed in this class, so every product request sends category "0".
     */
    private int cate_id = 0;
    /**
     * Starts at 1 and resets to 1 on pull-down, on a "back" resume and on a new intent; a pull-up
     * raises it, and a failed pull-up lowers it again.
     */
    private int pageNum = 1;
    List<Data> photos = new ArrayList<>();

    /**
     * Cache key under which the cart summary (maps, number, totalprice, jifen) is stored in
     * FoundNumberCache.
     */
    String key = "found_number";
    private List<Data> allcats;
    /**
     * Replaced by each successful product response; the banner click listener indexes into it.
     */
    private List<banners> banner = new ArrayList<>();
    private List<Services> cate = new ArrayList<>();
    private List<PointItems> productList = new ArrayList<>();

    /**
     * True means the next product response replaces productList; false means it appends after the
     * products already shown.
     */
    boolean isRefresh = true;
    private MallTitleAdapter mTitleAdapter;
    private ImageView mShopCarIv;
    /**
     * Category list built by the category response and published as Global.cate.
     */
    private List<PointItems> items = new ArrayList<>();
    /**
     * Lets only the first successful product response copy its products into Global.productList.
     */
    boolean isFirst = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mall);
        initView();
    }

    @Override
    protected void initView() {

        mBack = (ImageView) findViewById(R.id.title_back);
        mTitleName = (TextView) findViewById(R.id.title_name);
        mTitleName.setText("积分商城");
        mPointTv = (TextView) this.findViewById(R.id.found_point_tv);
        mOrderLl = (LinearLayout) this.findViewById(R.id.found_order_ll);
        mNumberTv = (TextView) this.findViewById(R.id.found_number_tv);


        cycleViewPager = (CycleViewPager) getFragmentManager().
                findFragmentById(R.id.mall_fragment_cycle_viewpager);
        noScrollGridView = (NoScrollGridView) findViewById(R.id.mall_title_gv);
        mShopCarIv = (ImageView) findViewById(R.id.found_shopcar_iv);


        // The stored points are shown only when a login token is stored; otherwise the text view
        // keeps its layout text.
        if (!Utils.isEmpty((String) SharedPreferencesUtil.getData(getContext(), "token", ""))) {
            mPointTv.setText((String) SharedPreferencesUtil.getData(getContext(), "jifen", ""));
        }

        mOrderLl.setOnClickListener(this);
        mBack.setOnClickListener(this);

        mShopCarIv.setOnClickListener(this);

        mTitleAdapter = new MallTitleAdapter(this);
        noScrollGridView.setAdapter(mTitleAdapter);
        // A category tap opens FoundActivity, passing the tapped grid position as the "position"
        // extra.
        noScrollGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(MallActivity.this, FoundActivity.class);
                intent.putExtra("position", position);
                startActivity(intent);
            }
        });


        mGoodsGv = (GridViewForScrollView) this.findViewById(R.id.mall_goods_gv);
        mGoodsGv.setFocusable(false);
        adapter = new GoodsAdapter(this, new GoodsAdapter.OnGoodsListener() {
            @Override
            public void orderTips(ImageView ball, int[] startLocation) {
                if (FoundNumberCache.getInstance().isExist(key)) {

                    if (Global.found_number != 0) {
                        FoundGoods foundGoods = FoundNumberCache.getInstance().loadAccount(key);
                        foundGoods.maps = Global.found_maps;
                        foundGoods.number = Global.found_number;
                        foundGoods.totalprice = Global.found_totalprice;
                        foundGoods.jifen = Global.found_jifen;
                        FoundNumberCache.getInstance().saveAccount(foundGoods, key);
                        mNumberTv.setVisibility(View.VISIBLE);
                        mNumberTv.setText("" + Global.found_number);

                    } else {
                        mNumberTv.setVisibility(View.GONE);
                        FoundNumberCache.getInstance().clearAccount(key);
                    }

                } else {
                    if (Global.found_number != 0) {
                        FoundGoods foundGoods = new FoundGoods();
                        foundGoods.maps = Global.found_maps;
                        foundGoods.number = Global.found_number;
                        foundGoods.totalprice = Global.found_totalprice;
                        foundGoods.jifen = Global.found_jifen;
                        FoundNumberCache.getInstance().saveAccount(foundGoods, key);
                        mNumberTv.setVisibility(View.VISIBLE);
                        mNumberTv.setText("" + Global.found_number);
                    }
                }
            }
        });
        adapter.notifyDataSetChanged();
        mGoodsGv.setAdapter(adapter);

        // The cart is restored from the cache into Global before any product response arrives.
        // This way onSuccesOperation takes each product's count from the restored
        // Global.found_maps. Each field is read by its own loadAccount call.
        if (FoundNumberCache.getInstance().isExist(key)) {
            Global.found_maps = FoundNumberCache.getInstance().loadAccount(key).maps;
            Global.found_number = FoundNumberCache.getInstance().loadAccount(key).number;
            Global.found_totalprice = FoundNumberCache.getInstance().loadAccount(key).totalprice;
            Global.found_jifen = FoundNumberCache.getInstance().loadAccount(key).jifen;
            if (Global.found_number == 0) {
                mNumberTv.setVisibility(View.GONE);
            } else {
                mNumberTv.setVisibility(View.VISIBLE);
                mNumberTv.setText("" + Global.found_number);
            }
        }

        scrollView = (PullToRefreshScrollView) findViewById(R.id.mall_scroll);
        // Only pull-down is enabled at start; a full page of products enables pull-up too.
        scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // The label holds the current date and time, abbreviated.
                String label = DateUtils.formatDateTime(getApplicationContext(), System
                        .currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                        | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy()
                        .setLastUpdatedLabel(label);
                pageNum = 1;
                isLoad = true;
                isRefresh = true;
                // Cleared here at once; the response clears it again because isRefresh is true.
                productList.clear();
                // false: a pull-down shows no loading dialog, only the pull animation.
                reques("client/mall/product/index", "" + cate_id, "" + pageNum, false);
                // The animation ends as soon as the empty task finishes, without waiting for the
                // request's response.
                new FinishRefresh().execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // A pull-up asks for the next page, added below the shown ones. The page number is
                // raised before the request is sent.
                pageNum++;
                isRefresh = false;
                reques("client/mall/product/index", "" + cate_id, "" + pageNum, false);
                new FinishRefresh().execute();

            }
        });


        // Only this first load shows the blocking loading dialog. The categories are requested
        // alongside it, and the two responses can arrive in either order.
        reques("client/mall/product/index", "" + cate_id, "" + pageNum, true);
        requestCate("client/mall/product/cate");


    }

    /**
     * Sends an empty JSON object as "data" through postPoint, so the reply arrives in the
     * PointResponse overload under this URL.
     */
    private void requestCate(String client_mall_product_cate) {

        RequestParams params = new RequestParams(this);
        JSONObject obj = new JSONObject();
        String data = obj.toString();
        params.addFormDataPart("data", data);
        HttpUtil.postPoint(client_mall_product_cate, params, this);

    }

    // Empty background pass; only used to end the pull-to-refresh animation on the UI thread.
    public class FinishRefresh extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            scrollView.onRefreshComplete();
        }
    }

    @Override

    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {

            case R.id.title_back:
                MallActivity.this.finish();
                break;

            case R.id.found_order_ll:
                if (!Utils.isEmpty((String) SharedPreferencesUtil.getData(getContext(), "token", ""))) {
                    intent.setClass(this, FoundOrderActivity.class);
                    startActivity(intent);
                } else {
                    Utils.getLogin(getContext());
                }
                break;

            case R.id.found_shopcar_iv:
                if (!Utils.isEmpty((String) SharedPreferencesUtil.getData(getContext(), "token", ""))) {
                    if (Global.found_number == 0) {
                        Toast.makeText(this, R.string.请先选择商品, Toast.LENGTH_SHORT).show();
                    } else {
                        intent.setClass(this, FoundCommitOrderActivity.class);
                        startActivity(intent);
                    }
                } else {
                    Utils.getLogin(getContext());
                }
                break;

            default:
                break;

        }
    }

    /**
     * Clicks count only when the pager cycles. Its views carry an extra copy of the last banner at
     * index 0, so the position is shifted down by one: with banners A, B, C, a click at position 1
     * opens banner 0 (A). Only links starting with "http" open WebActivity, with the banner title;
     * other links do nothing.
     */
    private CycleViewPager.ImageCycleViewListener mAdCycleViewListener = new CycleViewPager.ImageCycleViewListener() {
        @Override
        public void onImageClick(String info, int position, View imageView) {
            if (cycleViewPager.isCycle()) {
                position = position - 1;
                if (!Utils.isEmpty(banner.get(position).link)) {
                    if (banner.get(position).link.startsWith("http")) {
                        Intent i = new Intent(MallActivity.this, WebActivity.class);
                        i.putExtra("url", banner.get(position).link);
                        i.putExtra("title", banner.get(position).title);
                        startActivity(i);
                    }
                }
            }
        }

        @Override
        public void onPageChange(int postion) {
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Global.Tag equal to "back" triggers a reload of points and page 1 (no Tag yet: no
        // reload). It is reset to "" at once, so it fires only once per tag.
        if ("back".equals(Global.Tag)) {
            pageNum = 1;
            isRefresh = true;
            Global.Tag = "";
            requestInfo("client/member/info");
            reques("client/mall/product/index", "" + cate_id, "" + pageNum, false);

        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Unlike onResume, a new intent always reloads the points and page 1, with no tag check.
        super.onNewIntent(intent);
        pageNum = 1;
        isRefresh = true;
        requestInfo("client/member/info");
        reques("client/mall/product/index", "" + cate_id, "" + pageNum, false);

    }

    /**
     * Sends empty params through post rather than postPoint, so the reply comes to the ApiResponse
     * overload.
     */
    private void requestInfo(String url) {

        RequestParams params = new RequestParams(this);
        HttpUtil.post(url, params, this);

    }

    /**
     * Builds {"cate_id": ..., "page": ...} with both values as strings. A JSONException is only
     * printed, and the request is still sent with whatever fields were added. The isFirst
     * parameter hides the field and only decides whether the loading dialog is shown.
     */
    private void reques(String client_mall_product_index, String cate_id, String page, boolean isFirst) {

        if (isFirst) {
            ProgressHUD.showLoadingMessage(this, "正在加载数据...", false);
        }

        RequestParams params = new RequestParams(this);
        JSONObject obj = new JSONObject();
        try {
            obj.put("cate_id", cate_id);
            obj.put("page", page);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = obj.toString();
        params.addFormDataPart("data", data);
        HttpUtil.postPoint(client_mall_product_index, params, this);
    }

    @Override
    public void onSuccesOperation(String url, PointResponse apiResponse) {
        // Both request types share this callback, so the URL string picks the branch; an unknown
        // URL is ignored.
        switch (url) {
            case "client/mall/product/index":
                // The loading dialog is dismissed whether or not the server reports an error.
                ProgressHUD.dismiss();
                if (apiResponse.error.equals("0")) {
                    // Both lists are replaced by the response's lists, not merged; the banner
                    // click listener reads the new banner list.
                    banner = apiResponse.data.banner_list;
                    cate = apiResponse.data.nav_list;

                    // A page with fewer than 10 items is taken as the last page, and the view is
                    // set to pull-down only; a full page lets a pull-up ask for the next.
                    if (apiResponse.data.items.size() < Global.PAGESIZE) {
                        scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    } else {
                        scrollView.setMode(PullToRefreshBase.Mode.BOTH);
                    }

                    Log.e("+++++++++++", "Global.productList1111="+Global.productList.size() );

                    if (isRefresh) {
                        productList.clear();
                    }
                    // Each item is copied into a new PointItems. The server's number is then
                    // overwritten from the cart map. A product missing from the map is registered
                    // there with 0; one mapped to 2 shows 2. So counts picked in the cart survive
                    // reloads and paging.
                    for (int i = 0; i < apiResponse.data.items.size(); i++) {
                        PointItems product = new PointItems();
                        product.cate_id = apiResponse.data.items.get(i).cate_id;
                        product.product_id = apiResponse.data.items.get(i).product_id;
                        product.title = apiResponse.data.items.get(i).title;
                        product.photo = apiResponse.data.items.get(i).photo;
                        product.jifen = apiResponse.data.items.get(i).jifen;
                        product.info = apiResponse.data.items.get(i).info;
                        product.sales = apiResponse.data.items.get(i).sales;
                        product.sku = apiResponse.data.items.get(i).sku;
                        product.orderby = apiResponse.data.items.get(i).orderby;
                        product.freight = apiResponse.data.items.get(i).freight;
                        product.price = apiResponse.data.items.get(i).price;
                        product.number = apiResponse.data.items.get(i).number;
                        if (Global.found_maps.get(product.product_id) == null) {
                            Global.found_maps.put(product.product_id, 0);
                            product.number = 0;
                        } else {
                            product.number = Global.found_maps.get(product.product_id);
                        }
                        productList.add(product);
                    }


                    // Categories in the title grid come from nav_list in this response, not from
                    // the separate category request.
                    mTitleAdapter.setItems(cate);
                    mTitleAdapter.notifyDataSetChanged();
                    // With an empty banner list, the pager is left as it was.
                    if (banner.size() > 0) {
                        final ArrayList<String> banners = new ArrayList<String>();
                        for (int i = 0; i < banner.size(); i++) {
                            // Image URLs are formed by prefixing each banner's thumb with
                            // Api.IMAGE_ADDRESS.
                            banners.add(Api.IMAGE_ADDRESS + banner.get(i).thumb);
                        }

                        // Last image first and first image last, so the pager can loop seamlessly.
                        List<ImageView> views = new ArrayList<ImageView>();
                        // With banners A, B, C, the views become C, A, B, C, A: five views for
                        // three URLs. The URL list itself stays A, B, C.
                        views.add(ViewFactory.getImageView(getContext(), banners.get(banner.size() - 1)));
                        for (int i = 0; i < banners.size(); i++)
                            views.add(ViewFactory.getImageView(getContext(), banners.get(i)));
                        views.add(ViewFactory.getImageView(getContext(), banners.get(0)));
                        cycleViewPager.setCycle(true);


                        cycleViewPager.setData(views, banners, mAdCycleViewListener);
                        cycleViewPager.setWheel(true);
                        cycleViewPager.setTime(2000);
                        cycleViewPager.setIndicatorCenter();
                    }

                    Log.e("+++++++++++", "isFirst="+isFirst );
                    if (isFirst) {
                        isFirst = false;
                        // Global.productList receives only the products held after the first
                        // successful response; later pages and refreshes are not added.
                        Global.productList.addAll(productList);
                    }
                    Log.e("+++++++++++", "Global.productList2222="+Global.productList.size() );
                    adapter.setItems(productList);
                    adapter.notifyDataSetChanged();

                    // The badge is refreshed from Global.found_number, which may have been changed
                    // on another screen.
                    if (Global.found_number == 0) {
                        mNumberTv.setVisibility(View.GONE);
                    } else {
                        mNumberTv.setVisibility(View.VISIBLE);
                        mNumberTv.setText("" + Global.found_number);
                    }

                } else {
                    // A failed pull-up asks for the same page next time.
                    if (!isRefresh) {
                        pageNum--;
                    }
                    Utils.tipDialog(this, apiResponse.message);
                }
                break;

            case "client/mall/product/cate":
                // On success, a synthetic "全部分类" entry with an empty children list is placed
                // before the server's categories, and the list is published as Global.cate.
                if (apiResponse.error.equals("0")) {

                    PointItems data = new PointItems();
                    data.title = "全部分类";
                    data.childrens = new ArrayList<>();
                    items.add(data);
                    items.addAll(apiResponse.data.items);
                    Global.cate = items;
                } else {
                    Utils.tipDialog(this, apiResponse.message);
                }
                break;
            default:
                break;
        }
    }

    ;

    @Override
    public void onFailureOperation(String url, String msg, int code) {
        ProgressHUD.dismiss();
        if (url.equals("client/mall/product/index") && !isRefresh) {
            pageNum--;
        }
        if (code == 1003) {
            Utils.tipDialog(this, "网络可能异常,请检查网络");
        } else if (code == 1001) {
            Utils.tipDialog(this, "服务器繁忙");
        } else if (code == 1004) {
            Utils.tipDialog(this, "服务器繁忙");
        } else {
            Utils.tipDialog(this, "网络可能异常");
        }
    }

    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        switch (url) {
            case "client/member/info":
                if (apiResponse.error.equals("0")) {
                    DataInfos dataInfos = apiResponse.data;
                    SharedPreferencesUtil.saveData(getContext(), "jifen", dataInfos.jifen);
                    mPointTv.setText(dataInfos.jifen);

                }
                break;

            default:
                break;
        }
    }
}
