/*
 * Runs the home screen: it gets the device position from the AMap location client, or uses an
 * address already stored in Global, posts that point to client/shop/index, and fills a banner
 * carousel, a paged function grid, an advert grid and a shop list from the reply. Global carries
 * state across screens, and this code reads and writes its point, isAddress, isBack, home_titles
 * and function fields. Location fixes and reverse-geocode replies arrive asynchronously. The first
 * successful fix stops the client, stores the converted point and, unless a chosen address is
 * active, requests shops and sets the title from the nearest POI. Pull-down resets to page 1 and
 * rebuilds the function pager, while pull-up increments pageNum. Each successful reply replaces
 * the shown shops and adverts, but the carousel is built only from the first reply that has
 * banners.
 */
package com.lordatix.communityclient.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lordatix.communityclient.BaseFragment;
import com.lordatix.communityclient.MainActivity;
import com.lordatix.communityclient.R;
import com.lordatix.communityclient.activity.LocationActivity;
import com.lordatix.communityclient.activity.SearchActivity;
import com.lordatix.communityclient.activity.ShopDetailsActivity;
import com.lordatix.communityclient.activity.WebActivity;
import com.lordatix.communityclient.adapter.AdvertGridAdapter;
import com.lordatix.communityclient.adapter.FunctionPagerAdapter;
import com.lordatix.communityclient.adapter.GroupListAdapter;
import com.lordatix.communityclient.model.Api;
import com.lordatix.communityclient.model.Data;
import com.lordatix.communityclient.model.Services;
import com.lordatix.communityclient.model.advs;
import com.lordatix.communityclient.model.banners;
import com.lordatix.communityclient.utils.ApiResponse;
import com.lordatix.communityclient.utils.CycleViewPager;
import com.lordatix.communityclient.utils.Global;
import com.lordatix.communityclient.utils.HttpUtil;
import com.lordatix.communityclient.utils.Utils;
import com.lordatix.communityclient.utils.ViewFactory;
import com.lordatix.communityclient.widget.GridViewForScrollView;
import com.lordatix.communityclient.widget.ListViewForScrollView;
import com.lordatix.communityclient.widget.ProgressHUD;
import com.lordatix.communityclient.widget.ViewPagerForViewPager;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for shop-row clicks, for clicks on the location bar, search icon and
 * more link, and for AMap location fixes.
 */
public class HomeFragment extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener, AMapLocationListener {
    private ImageView mSearchIv;
    //定位
    public AMapLocationClient mLocationClient = null;
    /**
     * Replaced together with the client on every location() call.
     */
    public AMapLocationClientOption mLocationOption = null;

    private CycleViewPager cycleViewPager;
    /**
     * Holds the banners that built the carousel, in the order of its images, which onImageClick
     * relies on when it maps a position back to a banner.
     */
    private banners[] banners;
    private advs[] advses;
    TextView mTitleTv, mMoreTv;

    private ListViewForScrollView HomeList;

    private GridViewForScrollView AdvertGrid;

    LinearLayout cyc_ly, home_location;

    PullToRefreshScrollView scrollView;

    /**
     * Size of the latest reply's shop list, used as the bound of the copy loop.
     */
    int shopItemCount;

    /**
     * 商家适配器
     */
    GroupListAdapter groupAdapter;
    FunctionPagerAdapter functionPagerAdapter;

    ViewPagerForViewPager mFunctionViewPager;
    List<Services> services;

    /**
     * 广告位适配器
     */
    private AdvertGridAdapter advertAdapter;

    /**
     * Shops currently shown. It is cleared on every successful reply before the new items are
     * copied in, so it never mixes two replies.
     */
    List<Data> items = new ArrayList<>();

    /**
     * Starts at 1. Pull-down resets it, pull-up increments it, and onResume resets it when
     * Global.isBack is set.
     */
    int pageNum = 1;

    /**
     * True for the first load and after a pull-down, false after a pull-up. A reply replaces
     * Global.function and rebuilds the function pager only while this is true.
     */
    boolean isRefresh = true;

    /**
     * Stays true until a reply with at least one banner builds the carousel. An empty banners
     * array leaves it true, so a later reply can still build it.
     */
    boolean isNoAddBanner = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        WindowManager wm = (WindowManager) getContext()
                .getSystemService(Context.WINDOW_SERVICE);

        wm.getDefaultDisplay().getWidth();

        // With a point already in Global the shop list loads at once; otherwise the request waits
        // for onLocationChanged, which issues it after the first good fix.
        if (Global.point != null) {
            requestShopList("client/shop/index", Global.point, pageNum);
        } else {
            //定位
            location();
        }

        cyc_ly = (LinearLayout) view.findViewById(R.id.cyc_ly);
        Utils.setImage(getActivity(), cyc_ly, 1.0, 0.375);

        //广告位
        AdvertGrid = (GridViewForScrollView) view.findViewById(R.id.advert_grid);

        HomeList = (ListViewForScrollView) view.findViewById(R.id.home_list);

        mTitleTv = (TextView) view.findViewById(R.id.home_title_tv);
        mMoreTv = (TextView) view.findViewById(R.id.home_group_more);

        HomeList.setFocusable(false);

        AdvertGrid.setFocusable(false);

        scrollView = (PullToRefreshScrollView) view.findViewById(R.id.home_scrollview);

        mFunctionViewPager = (ViewPagerForViewPager) view.findViewById(R.id.home_function_vp);

        home_location = (LinearLayout) view.findViewById(R.id.home_location_ll);

        //广告位
        advertAdapter = new AdvertGridAdapter(getActivity());

        AdvertGrid.setAdapter(advertAdapter);

        AdvertGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                //调用WebAcivity
                advs[] advs = advertAdapter.getAdvs();
                // Only links starting with "http" open WebActivity; any other advert link is
                // ignored. The position indexes the array the adapter was last given in
                // onSuccesOperation.
                if (advs[i].link.startsWith("http")) {
                    Intent intent = new Intent(getActivity(), WebActivity.class);
                    intent.putExtra("url", advs[i].link);
                    intent.putExtra("title", advs[i].title);
                    startActivity(intent);
                }
            }
        });

        //商家分组
        groupAdapter = new GroupListAdapter(getActivity());

        HomeList.setAdapter(groupAdapter);

        HomeList.setOnItemClickListener(this);

        home_location.setOnClickListener(this);

        mSearchIv = (ImageView) view.findViewById(R.id.search);
        mSearchIv.setOnClickListener(this);
        mMoreTv.setOnClickListener(this);

        // The carousel is a fragment found by id through the hosting activity's fragment manager,
        // not through getChildFragmentManager.
        cycleViewPager = (CycleViewPager) getActivity().getFragmentManager()
                .findFragmentById(R.id.home_fragment_cycle_viewpager);

        // While a chosen address is active, shops load for Global.point and the title comes from
        // reverse-geocoding Global.lat and Global.lng with a radius of 200. onLocationChanged
        // later clears the flag without overwriting this point.
        if (Global.isAddress) {
            requestShopList("client/shop/index", Global.point, pageNum);
            GeocodeSearch geocoderSearch = new GeocodeSearch(getActivity());
            final LatLonPoint latLonPoint = new LatLonPoint(Global.lat, Global.lng);
            final RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);
            geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
                @Override
                public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
                    Log.e("+++++++", "rCode=" + i);
                    // AMap's success code is 1000; any other code leaves the title unchanged.
                    if (i == 1000) {
                        RegeocodeAddress regeocodeAddress = regeocodeResult.getRegeocodeAddress();
                        List<PoiItem> results = regeocodeAddress.getPois();
                        if (results != null && !results.isEmpty()) {
                            // The first POI title becomes the header and is kept in
                            // Global.home_titles, so onResume can restore it.
                            mTitleTv.setText(results.get(0).getTitle());
                            Global.home_titles = results.get(0).getTitle();
                            Log.e("+++++++", "Title=" + results.get(0).getTitle());
                        }
                    }
                }

                @Override
                public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

                }
            });
            geocoderSearch.getFromLocationAsyn(query);
        }

        //定位
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            // Without fine-location permission, locating waits for onRequestPermissionsResult.
            // With it, location() starts now and releases any client started above.
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);

        } else {
            //定位
            location();
        }

        scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // A pull-down reloads from page 1 and marks the reply as a refresh, so it also
                // rebuilds the function pager.
                isRefresh = true;
                pageNum = 1;
                if (Global.point != null) {
                    requestShopList("client/shop/index", Global.point, pageNum);
                } else {
                    //定位
                    location();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // A pull-up increments the page and clears isRefresh, so the reply leaves
                // Global.function and the function pager as they are.
                pageNum++;
                refreshView.setPullLabel("上拉加载");//上拉时的文字
                refreshView.setRefreshingLabel("正在载入...");//刷新时的文字
                refreshView.setReleaseLabel("放开加载");//释放时的文字

                isRefresh = false;

                if (Global.point != null) {
                    requestShopList("client/shop/index", Global.point, pageNum);
                } else {
                    //定位
                    location();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Global.isBack is cleared after one reload, so the reload runs once each time the flag is
        // set. isRefresh keeps its last value here.
        if (Global.isBack) {
            pageNum = 1;
            mTitleTv.setText(Global.home_titles);
            requestShopList("client/shop/index", Global.point, pageNum);
            Global.isBack = false;
        }
    }

    private void getTreatment() {
        // The page count comes from Global.function, which onSuccesOperation sets just before
        // calling this. An empty list gives zero pages.
        int pageCount = Global.function.size() / 8;

        // Pages hold 8 function entries each; any remainder adds a page, so 17 entries give 3.
        if (Global.function.size() % 8 > 0) {
            pageCount++;
        }

        // The adapter is given only the page count and a child fragment manager, because its pages
        // are fragments owned by this fragment.
        functionPagerAdapter = new FunctionPagerAdapter(getChildFragmentManager(), pageCount);

        mFunctionViewPager.setAdapter(functionPagerAdapter);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The request code is not checked. Locating starts only when the first requested
        // permission is granted; a denial leaves the list waiting for Global.point.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            //定位
            location();
        }
    }

    /**
     * Locating runs continuously every 2000 ms until onLocationChanged stops it after the first
     * fix with error code 0, so failed fixes keep retrying at that interval.
     */
    private void location() {
        // A client made by an earlier call is released, so only one keeps locating.
        if (mLocationClient != null) {
            mLocationClient.onDestroy();
        }
        mLocationClient = new AMapLocationClient(getActivity());
        //设置定位监听
        mLocationClient.setLocationListener(this);

        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置是否返回地址信息
        mLocationOption.setNeedAddress(true);
        //设置是否只定位一次
        mLocationOption.setOnceLocation(false);
        //设置是否强制刷新WIFI
        mLocationOption.setWifiActiveScan(true);
        //设置是否允许模拟位置
        mLocationOption.setMockEnable(false);
        //设置定位间隔,单位毫秒
        mLocationOption.setInterval(2000);
        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        //启动定位
        mLocationClient.startLocation();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Utils.isFastDoubleClick filters out quick repeat taps, so one tap opens one detail
        // screen. Row i maps to the list last passed to groupAdapter.setDatas.
        if (!Utils.isFastDoubleClick()) {
            Data data = groupAdapter.getDatas().get(i);
            Intent intent = new Intent();
            intent.setClass(getActivity(), ShopDetailsActivity.class);
            intent.putExtra("shop_id", data.shop_id);
            intent.putExtra("title", data.title);
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        // All targets share one Intent. An id that matches no case starts nothing.
        switch (view.getId()) {
            case R.id.home_location_ll:
                intent.setClass(getActivity(), LocationActivity.class);
                startActivity(intent);
                break;
            case R.id.search:
                intent.setClass(getActivity(), SearchActivity.class);
                startActivity(intent);
                break;
            case R.id.home_group_more:
                intent.setClass(getActivity(), MainActivity.class);
                // An empty category id together with isShopList asks MainActivity to show the full
                // shop list, labelled "全部".
                Global.cate_id = "";
                Global.title = "全部";
                Global.isShopList = true;
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation != null) {
            // An error code of 0 marks a usable fix; any other code is only logged, and the
            // running client tries again.
            if (aMapLocation.getErrorCode() == 0) {
                // Stopping here makes the later steps run once per location() call, even though
                // the option allows repeated fixes.
                mLocationClient.stopLocation();
                //逆地理编码获取当前位置的标题
                GeocodeSearch geocoderSearch = new GeocodeSearch(getActivity());
                //定位结果来源，如网络定位结果，详见定位类型表
                aMapLocation.getLocationType();

                aMapLocation.getAccuracy();//获取精度信息

                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//定位时间
                Date date = new Date(aMapLocation.getTime());

                df.format(date);
                //地址，如果option中设置isNeedAddress为false，则没有此结果
                aMapLocation.getAddress();
                aMapLocation.getCity();

                aMapLocation.getCityCode();
                // The point converted by Utils.google_bd_encrypt goes into Global and the shop
                // request, while the reverse-geocode below uses the raw AMap coordinates.
                LatLng point = Utils.google_bd_encrypt(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                Global.myLat = point.latitude;
                Global.myLng = point.longitude;
                // The city code is stored before MainActivity.requestCityID runs. The cast
                // requires the host activity to be a MainActivity.
                Global.city_code = aMapLocation.getCityCode();
                ((MainActivity) getActivity()).requestCityID();
                // When a chosen address is active, its point, list and title stay, so this fix only
                // clears the flag.
                if (Global.isAddress) {
                    Global.isAddress = false;
                    return;
                }
                // Storing the point first lets later pulls and onResume reuse it without another
                // fix.
                Global.point = new LatLonPoint(point.latitude, point.longitude);
                requestShopList("client/shop/index", Global.point, pageNum);
                // Reverse-geocodes the raw fix with a radius of 200 to set the header title, the
                // same way as the chosen-address branch in initView.
                final LatLonPoint latLonPoint = new LatLonPoint(aMapLocation.getLatitude(), aMapLocation.getLongitude());

                final RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);
                geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
                    @Override
                    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
                        if (i == 1000) {
                            RegeocodeAddress regeocodeAddress = regeocodeResult.getRegeocodeAddress();
                            List<PoiItem> results = regeocodeAddress.getPois();
                            if (results != null && !results.isEmpty()) {
                                mTitleTv.setText(results.get(0).getTitle());
                                Global.home_titles = results.get(0).getTitle();
                            }
                        }
                    }

                    @Override
                    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

                    }
                });
                geocoderSearch.getFromLocationAsyn(query);
            } else {
                //定位失败
                Log.e("AmapError", "location Error, ErrCode:"
                        + aMapLocation.getErrorCode() + ", errInfo:"
                        + aMapLocation.getErrorInfo());
            }
        }
    }

    /**
     * Shows a loading HUD that both the success and failure callbacks dismiss, then posts the
     * coordinates as JSON in one form field named "data".
     */
    private void requestShopList(String url, LatLonPoint latLonPoint, int page) {
        ProgressHUD.showLoadingMessage(getActivity(), "正在加载", false);
        RequestParams params = new RequestParams(this);
        //aoj集合
        JSONObject aoj = new JSONObject();
        try {
            // Longitude and latitude come from the given point, so it must not be null.
            aoj.put("lng", latLonPoint.getLongitude());//经度
            aoj.put("lat", latLonPoint.getLatitude());//纬度
            aoj.put("page", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = aoj.toString();
        params.addFormDataPart("data", data);
        // Replies come back to onSuccesOperation and onFailureOperation on this fragment.
        // onSuccesOperation switches on this same url string, so the two must match.
        HttpUtil.post(url, params, this);
    }

    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        // The base class handles the reply first, and then the url selects how this screen uses
        // it.
        super.onSuccesOperation(url, apiResponse);
        switch (url) {
            //商家列表
            case "client/shop/index":
                ProgressHUD.dismiss();
                // A non-"0" error shows the server message and ends the refresh indicator.
                if (apiResponse.error.equals("0")) {
                    // A reply with error "0" is expected to carry data.shop_items.items,
                    // index_cate, banners and advs, because all are read without null checks.
                    shopItemCount = apiResponse.data.shop_items.items.size();
                    //每次清空
                    items.clear();
                    // Only refresh replies replace the function entries, so paging does not reset
                    // the function pager.
                    if (isRefresh) {
                        Global.function = apiResponse.data.index_cate;
                        getTreatment();
                    }
                    for (int i = 0; i < shopItemCount; i++) {
                        items.add(apiResponse.data.shop_items.items.get(i));
                    }

                    if (isNoAddBanner) {
                        this.banners = apiResponse.data.banners;

                        // The guard keeps photo.get below from running on an empty list.
                        if (this.banners.length > 0) {
                            ArrayList<String> photo = new ArrayList<String>();

                            for (int i = 0; i < this.banners.length; i++) {
                                photo.add(Api.IMAGE_ADDRESS + this.banners[i].thumb);
                            }

                            List<ImageView> views = new ArrayList<ImageView>();

                            // The last photo is added first and the first photo is added last for
                            // cycling. For example, banners A, B and C give views C, A, B, C, A.
                            views.add(ViewFactory.getImageView(getContext(), photo.get(photo.size() - 1)));

                            for (int i = 0; i < photo.size(); i++) {
                                views.add(ViewFactory.getImageView(getContext(), photo.get(i)));
                            }

                            views.add(ViewFactory.getImageView(getContext(), photo.get(0)));

                            // Cycling, wheeling every 2000 ms and a centred indicator are set
                            // after setData with the padded view list and the listener.
                            cycleViewPager.setCycle(true);

                            cycleViewPager.setData(views, photo, mAdCycleViewListener);

                            cycleViewPager.setWheel(true);

                            // 设置轮播时间
                            cycleViewPager.setTime(2000);

                            //设置圆点指示图标组居中显示
                            cycleViewPager.setIndicatorCenter();

                            // Cleared only after a successful build, so later replies, including
                            // refreshes, keep the existing carousel.
                            isNoAddBanner = false;
                        }
                    }

                    groupAdapter.setDatas(items);
                    groupAdapter.notifyDataSetChanged();

                    // Adverts are replaced on every successful reply, refresh or not.
                    advses = apiResponse.data.advs;

                    advertAdapter.setDatas(advses);
                    advertAdapter.notifyDataSetChanged();

                    // Ends the pull indicator in both branches, so the scroll view can accept the
                    // next pull.
                    scrollView.onRefreshComplete();
                } else {
                    Toast.makeText(getActivity(), apiResponse.message, Toast.LENGTH_SHORT).show();
                    scrollView.onRefreshComplete();
                }
                break;
        }
    }

    @Override
    public void onFailureOperation(String url, String msg, int code) {
        // On any failure, whatever the url or code, the HUD is dismissed, a network message is
        // shown and the pull indicator ends.
        ProgressHUD.dismiss();
        Toast.makeText(getContext(), " 网络可能异常,请检查网络", Toast.LENGTH_SHORT).show();
        scrollView.onRefreshComplete();
    }

    /**
     * Assigned at construction, so it exists before onSuccesOperation passes it to the carousel.
     */
    private CycleViewPager.ImageCycleViewListener mAdCycleViewListener = new CycleViewPager.ImageCycleViewListener() {
        @Override
        public void onImageClick(String info, int position, View imageView) {
            // With cycling on, view positions include the padding copy at index 0, so one is
            // subtracted to find the banner.
            if (cycleViewPager.isCycle()) {
                // For example, with banners A, B and C, position 1 shows A and maps to banners[0].
                position = position - 1;
                if (banners[position].link.startsWith("http")) {
                    Intent intent = new Intent(getActivity(), WebActivity.class);
                    intent.putExtra("url", banners[position].link);
                    intent.putExtra("title", banners[position].title);
                    startActivity(intent);
                }
            }
        }

        @Override
        public void onPageChange(int postion) {

        }
    };

}
