/*
 * Shows a paged, pull-to-refresh list of shops near the user, narrowed by a category, a location
 * (an area, a district or a distance range) and an ordering, each picked from its own drop-down
 * popup. initView and onResume post three requests (categories, areas, shops), and every reply
 * comes back through onSuccesOperation keyed by the same action string, which fills mCateItems,
 * mNearItems and items. The popups read those lists and write the user's choice into the filter
 * fields and into static Global position fields, so that highlights survive each time a popup is
 * rebuilt. Each final choice resets paging to page 1 and calls requestItem. isRefresh decides
 * whether a reply replaces or extends the lists, and pageNum is stepped back when a pull-up load
 * fails.
 */
package com.lordatix.communityclient.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.finalteam.okhttpfinal.RequestParams;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordatix.communityclient.BaseFragment;
import com.lordatix.communityclient.R;
import com.lordatix.communityclient.activity.ShopDetailsActivity;
import com.lordatix.communityclient.adapter.FirstClassAdapter;
import com.lordatix.communityclient.adapter.GroupListAdapter;
import com.lordatix.communityclient.adapter.SecondClassAdapter;
import com.lordatix.communityclient.model.Data;
import com.lordatix.communityclient.model.FirstClassItem;
import com.lordatix.communityclient.model.Products;
import com.lordatix.communityclient.model.SecondClassItem;
import com.lordatix.communityclient.utils.ApiResponse;
import com.lordatix.communityclient.utils.Global;
import com.lordatix.communityclient.utils.HttpUtil;
import com.lordatix.communityclient.utils.ScreenUtils;
import com.lordatix.communityclient.utils.Utils;
import com.lordatix.communityclient.widget.ProgressHUD;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MerchantFragment extends BaseFragment implements View.OnClickListener {
    ImageView mTitleBack;
    TextView mTitleName;
    TextView mTitleTv;
    TextView mTypeTv;
    TextView mSortTv;
    TextView mScreenTv;
    ImageView mTypeIv;
    ImageView mSortIv;
    ImageView mScreenIv;
    LinearLayout mTypeLl;
    LinearLayout mSortLl;
    LinearLayout mScreenLl;
    private View darkView;
    private PullToRefreshListView listView;
    GroupListAdapter groupAdapter;
    private PopupWindow popupWindow;
    private PopupWindow mPopupWindow, mFilterPW;
    private ListView mLeftLv, mRightLv;
    ToggleButton home_type_txt, home_sort_txt, home_screen_txt;
    ImageView mBgPicIv;
    /**
     * Marks which of the three tabs was tapped last. onClick sets exactly one of them, and each
     * expandPopView method shows its own popup only when its flag is true.
     */
    boolean isChooseType, isChooseSort, isChooseFilter;
    /**
     * Current filters sent by requestItem. A null or empty value is left out of the request. order
     * holds one of the four values set in showFilterPopView.
     */
    String cate_id, area_id, business_id, range, order;
    /**
     * pageNum is the page the next or last item request asked for, counted from 1. itemCount is
     * the row count of the last successful page.
     */
    int pageNum = 1, itemCount;
    private List<FirstClassItem> firstList;
    private List<SecondClassItem> secondList;
    /**
     * True when the next reply should replace the lists (first load, pull-down, new filter). False
     * only during a pull-up, when shop rows are appended instead.
     */
    boolean isRefresh = true;
    /**
     * Category tree for the type popup. Index 0 is always the synthetic "全部" entry with no
     * children, and server categories follow from index 1.
     */
    List<Data> mCateItems = new ArrayList<Data>();
    /**
     * Shop rows shown in the list, built up page by page. List row i maps to items[i - 1] because
     * of the pull header.
     */
    List<Data> items = new ArrayList<Data>();
    /**
     * Area tree for the sort popup. Index 0 is a synthetic entry holding six distance options, and
     * the server areas follow it.
     */
    List<Data> mNearItems = new ArrayList<Data>();
    /**
     * infos and images are parallel arrays: index i of each describes ordering option i.
     * showFilterPopView maps positions 0 to 3 to order values in this same order.
     */
    String[] infos = new String[]{"智能排序", "离我最近", "好评优先", "人均最低"};
    int[] images = new int[]{R.mipmap.shop_zhineng_selected, R.mipmap.shop_juli_selected,
            R.mipmap.shop_comment_selected, R.mipmap.shop_xiaoliang_selected};
    /**
     * When true, taps in the sort popup's second level mean distance ranges rather than districts.
     * It is set from the first-level position, where 0 is the synthetic "附近" entry.
     */
    boolean isNear = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_merchant, null);
        // All views, listeners and the first data requests are set up here, before the view is
        // returned.
        initView(view, savedInstanceState);
        return view;
    }

    private void initView(View view, Bundle savedInstanceState) {
        Log.e("++++++++", "initView");
        // Seeds the category from Global.cate_id, so a category chosen on another screen applies
        // to the very first request.
        cate_id = Global.cate_id;
        mTitleBack = (ImageView) view.findViewById(R.id.title_back);
        mTitleBack.setVisibility(View.GONE);
        mTitleName = (TextView) view.findViewById(R.id.title_name);
        mTitleName.setText("商家");
        mTitleTv = (TextView) view.findViewById(R.id.home_title_tv);
        mTypeTv = (TextView) view.findViewById(R.id.home_type_txt);
        mSortTv = (TextView) view.findViewById(R.id.home_sort_txt);
        mScreenTv = (TextView) view.findViewById(R.id.home_screen_txt);
        mTypeIv = (ImageView) view.findViewById(R.id.home_type_pic);
        mSortIv = (ImageView) view.findViewById(R.id.home_sort_pic);
        mScreenIv = (ImageView) view.findViewById(R.id.home_screen_pic);
        mTypeLl = (LinearLayout) view.findViewById(R.id.home_type);
        mSortLl = (LinearLayout) view.findViewById(R.id.home_sort);
        mScreenLl = (LinearLayout) view.findViewById(R.id.home_screen);
        darkView = view.findViewById(R.id.main_darkview);
        listView = (PullToRefreshListView) view.findViewById(R.id.list_view);
        groupAdapter = new GroupListAdapter(getActivity());
        listView.setAdapter(groupAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Global.isHongBao acts as a one-shot guard. Once set, further taps do nothing
                // until other code clears it, which stops the detail screen from being opened
                // twice by quick taps. Position 0 is the list's pull header, so row i is items[i - 1].
                if (!Global.isHongBao) {
                    Global.isHongBao = true;
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), ShopDetailsActivity.class);
                    intent.putExtra("title", items.get(position - 1).title);
                    intent.putExtra("shop_id", items.get(position - 1).shop_id);
                    startActivity(intent);
                }
            }
        });

        mTypeLl.setOnClickListener(this);
        mSortLl.setOnClickListener(this);
        mScreenLl.setOnClickListener(this);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(
                        getActivity(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Pull-down always reloads from page 1, and with isRefresh set, all three replies
                // replace their lists.
                pageNum = 1;
                refreshView.setPullLabel("下拉刷新");
                refreshView.setRefreshingLabel("正在载入...");
                refreshView.setReleaseLabel("放开刷新");
                isRefresh = true;
                // Restores pull-up loading, which onSuccesOperation turns off after a short page,
                // so a fresh reload can page again.
                listView.setMode(PullToRefreshBase.Mode.BOTH);
                requestCate("client/shop/cate");
                requestNear("client/shop/business");
                requestItem("client/shop/items", pageNum);

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up moves to the next page before sending. onSuccesOperation and
                // onFailureOperation step pageNum back if that page fails, so the next pull-up
                // asks for it again.
                pageNum++;
                refreshView.setPullLabel("上拉加载");
                refreshView.setRefreshingLabel("正在载入...");
                refreshView.setReleaseLabel("放开加载");
                isRefresh = false;
                requestItem("client/shop/items", pageNum);
            }
        });
        // Initial load of the three lists; each reply is routed by its action string in
        // onSuccesOperation.
        requestCate("client/shop/cate");
        requestNear("client/shop/business");
        requestItem("client/shop/items", 1);

        // The static Global positions outlive this view, so they are reset to -1 (nothing chosen)
        // and each popup opens with no highlight.
        Global.merchant_type_first_curPosition = -1;
        Global.merchant_type_second_curPosition = -1;
        Global.merchant_type_curPosition = -1;
        Global.merchant_sort_first_curPosition = -1;
        Global.merchant_sort_second_curPosition = -1;
        Global.merchant_sort_curPosition = -1;
        Global.merchant_filter_curPosition = -1;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Global.isShopList is a one-time flag. It is cleared here so the title from Global.title
        // and the category from Global.cate_id are applied only once per time it is set.
        if (Global.isShopList) {
            Global.isShopList = false;
            cate_id = Global.cate_id;
            if (!Utils.isEmpty(Global.title)) {
                mTypeTv.setText(Global.title);
            }
        }
        // Every resume reloads categories, areas and the first page of shops with the current
        // filters, replacing what is shown.
        pageNum = 1;
        isRefresh = true;
        requestCate("client/shop/cate");
        requestNear("client/shop/business");
        requestItem("client/shop/items", 1);
    }

    /**
     * Builds one JSON object from the location and every non-empty filter and posts it as the form
     * part "data". The reply is handled under the same action in onSuccesOperation. For example,
     * cate_id "5", order "score" and page 2, with the other filters empty, send lat, lng, cate_id
     * "5", order "score" and page 2. The pageNum parameter shadows the field, so callers pass the
     * page explicitly.
     */
    private void requestItem(String action, int pageNum) {
        // The blocking loading dialog is closed by the item-reply branch of onSuccesOperation or
        // by onFailureOperation.
        ProgressHUD.showLoadingMessage(getActivity(), "正在载入...", false);
        RequestParams params = new RequestParams(this);
        JSONObject obj = new JSONObject();
        try {
            // Coordinates are sent as strings, built by string concatenation.
            obj.put("lat", Global.point.getLatitude() + "");
            obj.put("lng", Global.point.getLongitude() + "");
            if (!Utils.isEmpty(cate_id)) {
                obj.put("cate_id", cate_id);
            }
            if (!Utils.isEmpty(area_id)) {
                obj.put("area_id", area_id);
            }
            if (!Utils.isEmpty(business_id)) {
                obj.put("business_id", business_id);
            }
            if (!Utils.isEmpty(range)) {
                obj.put("range", range);
            }
            if (!Utils.isEmpty(order)) {
                // "dateline" marks the default smart ordering and goes out as an empty order
                // value. An order never chosen (null) is not sent at all.
                if (order.equals("dateline")) {
                    obj.put("order", "");
                } else {
                    obj.put("order", order);
                }
            }
            obj.put("page", pageNum);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A JSONException leaves obj partly filled, and whatever was put so far is still sent.
        String data = obj.toString();
        params.addFormDataPart("data", data);
        HttpUtil.post(action, params, this);
    }

    /**
     * The category request carries an empty JSON object, so the form part "data" is "{}".
     */
    private void requestCate(String action) {
        RequestParams params = new RequestParams(this);
        JSONObject obj = new JSONObject();
        String data = obj.toString();
        params.addFormDataPart("data", data);
        HttpUtil.post(action, params, this);
    }

    /**
     * Asks for the areas of Global.city_code, sent as a string.
     */
    private void requestNear(String action) {
        RequestParams params = new RequestParams(this);
        JSONObject obj = new JSONObject();
        try {
            obj.put("city_code", Global.city_code + "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = obj.toString();
        params.addFormDataPart("data", data);
        HttpUtil.post(action, params, this);
    }

    @Override
    public void onClick(View v) {
        // Each tab clears the other two flags before expanding, so only the tapped tab's popup is
        // shown.
        switch (v.getId()) {
            case R.id.home_type:
                isChooseType = true;
                isChooseSort = false;
                isChooseFilter = false;
                expandPopView();
                break;
            case R.id.home_sort:
                isChooseType = false;
                isChooseSort = true;
                isChooseFilter = false;
                expandPopView2();
                break;
            case R.id.home_screen:
                isChooseType = false;
                isChooseSort = false;
                isChooseFilter = true;
                expandPopView3();
                break;
        }
    }

    /**
     * Creates the type popup once, half the screen high and full width, with a dismiss listener
     * that hides the dark overlay. If the popup is already showing, a dismiss listener is swapped
     * in that rebuilds and shows the content again once the old one has closed, then removes
     * itself.
     */
    private void expandPopView() {
        if (popupWindow == null) {
            popupWindow = new PopupWindow(getActivity());
            popupWindow.setAnimationStyle(R.style.PopupWindowAnimation);
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setHeight(ScreenUtils.getScreenH(getActivity()) / 2);
            popupWindow.setWidth(ScreenUtils.getScreenW(getActivity()));
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    darkView.setVisibility(View.GONE);
                }
            });
        }
        if (isChooseType) {
            if (!popupWindow.isShowing()) {
                showTypePopView(popupWindow);
                darkView.setVisibility(View.VISIBLE);
            } else {
                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        showTypePopView(popupWindow);
                        popupWindow.setOnDismissListener(null);
                    }
                });
                popupWindow.dismiss();
            }
        } else {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        }

    }

    /**
     * Same show-or-rebuild logic as expandPopView, for the sort popup and showSortPopView. The
     * second setWidth call, using the display width, is the one that takes effect.
     */
    private void expandPopView2() {
        if (mPopupWindow == null) {
            mPopupWindow = new PopupWindow(getActivity());
            mPopupWindow.setAnimationStyle(R.style.PopupWindowAnimation);
            mPopupWindow.setFocusable(true);
            mPopupWindow.setOutsideTouchable(true);
            mPopupWindow.setHeight(ScreenUtils.getScreenH(getActivity()) / 2);
            mPopupWindow.setWidth(ScreenUtils.getScreenW(getActivity()));
            mPopupWindow.setWidth(getActivity().getWindowManager().getDefaultDisplay().getWidth());
            mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    darkView.setVisibility(View.GONE);
                }
            });
        }
        if (isChooseSort) {
            if (!mPopupWindow.isShowing()) {
                showSortPopView(mPopupWindow);
                darkView.setVisibility(View.VISIBLE);
            } else {
                mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        showSortPopView(mPopupWindow);
                        mPopupWindow.setOnDismissListener(null);
                    }
                });
                mPopupWindow.dismiss();
            }
        } else {
            if (mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
            }
        }

    }

    /**
     * Same show-or-rebuild logic for the ordering popup. Its height wraps its content, unlike the
     * half-screen popups.
     */
    private void expandPopView3() {
        if (mFilterPW == null) {
            mFilterPW = new PopupWindow(getActivity());
            mFilterPW.setAnimationStyle(R.style.PopupWindowAnimation);
            mFilterPW.setFocusable(true);
            mFilterPW.setOutsideTouchable(true);
            mFilterPW.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            mFilterPW.setWidth(getActivity().getWindowManager().getDefaultDisplay().getWidth());
            mFilterPW.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    darkView.setVisibility(View.GONE);
                }
            });
        }
        if (isChooseFilter) {
            if (!mFilterPW.isShowing()) {
                showFilterPopView(mFilterPW);
                darkView.setVisibility(View.VISIBLE);
            } else {
                mFilterPW.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        showFilterPopView(mFilterPW);
                        mFilterPW.setOnDismissListener(null);
                    }
                });
                mFilterPW.dismiss();
            }
        } else {
            if (mFilterPW.isShowing()) {
                mFilterPW.dismiss();
            }
        }

    }

    /**
     * Reuses the two-column popup layout but hides the left column and the background picture, so
     * only the four ordering options in infos and images appear. A tap maps its position to an
     * order value, relabels the tab and reloads page 1. For example, position 2 sets order to
     * "score" and the label to "好评优先".
     */
    private void showFilterPopView(final PopupWindow mPopupWindow) {
        View view = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.popup_layout, null);
        mPopupWindow.setContentView(view);
        mLeftLv = (ListView) view.findViewById(R.id.pop_listview_left);
        mRightLv = (ListView) view.findViewById(R.id.pop_listview_right);
        mBgPicIv = (ImageView) view.findViewById(R.id.bg_pic);
        mBgPicIv.setVisibility(View.GONE);
        LinearLayout mLeftLl = (LinearLayout) view.findViewById(R.id.left_ll);
        mLeftLl.setVisibility(View.GONE);
        final SecondClassAdapter secondAdapter = new SecondClassAdapter(getActivity());
        secondAdapter.setType(2);
        secondAdapter.setInfos(infos);
        secondAdapter.setImages(images);
        // Restores the stored highlight. After initView this is -1, so no option is marked.
        secondAdapter.curPosition = Global.merchant_filter_curPosition;
        mRightLv.setAdapter(secondAdapter);
        secondAdapter.setOnItemClickListener(new SecondClassAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(SecondClassAdapter adapter, int position) {
                if (position == 0){
                    order = "dateline";
                    mScreenTv.setText("智能排序");
                    mScreenTv.setTextColor(getResources().getColor(R.color.themecolor));
                } else if (position == 1){
                    order = "juli";
                    mScreenTv.setText("离我最近");
                    mScreenTv.setTextColor(getResources().getColor(R.color.themecolor));
                } else if (position == 2){
                    order = "score";
                    mScreenTv.setText("好评优先");
                    mScreenTv.setTextColor(getResources().getColor(R.color.themecolor));
                } else {
                    order = "avg_amount";
                    mScreenTv.setText("人均最低");
                    mScreenTv.setTextColor(getResources().getColor(R.color.themecolor));
                }
                Global.merchant_filter_curPosition = position;
                // A new ordering restarts from page 1 and replaces the list.
                pageNum = 1;
                isRefresh = true;
                requestItem("client/shop/items", pageNum);
                mPopupWindow.dismiss();
            }
        });
        // Sizes the ListView to the height of all its rows, so the WRAP_CONTENT popup fits the
        // full list.
        Utils.setListViewHeightBasedOnChildren(mRightLv);
        // -1 is the ARGB int 0xFFFFFFFF, which is opaque white.
        ColorDrawable color = new ColorDrawable(-1);
        mPopupWindow.setBackgroundDrawable(color);
        // The popup drops down under the activity's main_div_line view, which lies outside this
        // fragment's layout.
        mPopupWindow.showAsDropDown(getActivity().findViewById(R.id.main_div_line));
    }

    /**
     * Left column lists mNearItems (the synthetic distance entry plus server areas). Right column
     * lists either the six distance options or the chosen area's districts, and which one is
     * decided by isNear.
     */
    private void showSortPopView(final PopupWindow mPopupWindow) {
        View view = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.popup_layout, null);
        mLeftLv = (ListView) view.findViewById(R.id.pop_listview_left);
        mRightLv = (ListView) view.findViewById(R.id.pop_listview_right);
        mBgPicIv = (ImageView) view.findViewById(R.id.bg_pic);
        mBgPicIv.setVisibility(View.GONE);
        final FirstClassAdapter firstAdapter = new FirstClassAdapter(getActivity(), mNearItems);
        firstAdapter.setType(1);
        firstAdapter.curPosition = Global.merchant_sort_curPosition;
        // With no stored area (-1) or the distance entry (0), second-level taps are read as
        // distance ranges.
        isNear = Global.merchant_sort_curPosition <= 0;
        mLeftLv.setAdapter(firstAdapter);
        final SecondClassAdapter secondAdapter = new SecondClassAdapter(getActivity());
        // The right column is filled only when an area was stored before. With -1, it stays empty
        // until a left entry is tapped.
        if (Global.merchant_sort_curPosition > -1) {
            secondAdapter.setProducts(mNearItems.get(Global.merchant_sort_curPosition).business);
        }
        secondAdapter.curPosition = Global.merchant_sort_second_curPosition;
        secondAdapter.setType(3);
        mRightLv.setAdapter(secondAdapter);

        firstAdapter.setOnItemClickListener(new FirstClassAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(FirstClassAdapter adapter, int position) {
                // isNear follows the latest left tap, even when that tap only browses and no
                // filter is applied yet.
                if (position == 0) {
                    isNear = true;
                } else {
                    isNear = false;
                }
                // An area with no districts is applied right away, replacing any district or
                // range. An area with districts only opens its second level and waits for a
                // second-level choice.
                if (mNearItems.get(position).business.size() == 0) {
                    area_id = mNearItems.get(position).area_id;
                    business_id = "";
                    range = "";
                    pageNum = 1;
                    isRefresh = true;
                    Global.merchant_sort_curPosition = position;
                    Global.merchant_sort_second_curPosition = -1;
                    mSortTv.setText(mNearItems.get(position).area_name);
                    mSortTv.setTextColor(getResources().getColor(R.color.themecolor));
                    requestItem("client/shop/items", pageNum);
                    mPopupWindow.dismiss();
                } else {
                    // Reopening the area that is already stored brings back its stored district
                    // highlight, and any other area starts with none.
                    if (Global.merchant_sort_curPosition == position) { //刷新二级菜单栏
                        secondAdapter.curPosition = Global.merchant_sort_second_curPosition;
                    } else {
                        secondAdapter.curPosition = -1;
                    }
                    // Only the on-screen highlight moves here. firstAdapter.curPosition is what
                    // the second-level handler later reads as the chosen area.
                    firstAdapter.curPosition = position;
                    firstAdapter.notifyDataSetChanged();
                    secondAdapter.setProducts(mNearItems.get(position).business);
                    secondAdapter.notifyDataSetChanged();
                }
            }
        });

        secondAdapter.setOnItemClickListener(new SecondClassAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(SecondClassAdapter adapter, int position) {
                pageNum = 1;
                // When isNear is set, the position picks a range in kilometres, which replaces any
                // area or district. The mapping must match the six synthetic options built in
                // onSuccesOperation.
                if (isNear) {
                    area_id = "";
                    business_id = "";
                    // Example: position 3 sets range to "5" and the label to "5km". Positions 0
                    // and 5 use the labels "附近" and "全城" in place of a km label.
                    if (position == 0) {
                        range = "0.5";
                        mSortTv.setText("附近");
                        mSortTv.setTextColor(getResources().getColor(R.color.themecolor));
                    } else if (position == 1) {
                        range = "1";
                        mSortTv.setText(range + "km");
                        mSortTv.setTextColor(getResources().getColor(R.color.themecolor));
                    } else if (position == 2) {
                        range = "3";
                        mSortTv.setText(range + "km");
                        mSortTv.setTextColor(getResources().getColor(R.color.themecolor));
                    } else if (position == 3) {
                        range = "5";
                        mSortTv.setText(range + "km");
                        mSortTv.setTextColor(getResources().getColor(R.color.themecolor));
                    } else if (position == 4) {
                        range = "10";
                        mSortTv.setText(range + "km");
                        mSortTv.setTextColor(getResources().getColor(R.color.themecolor));
                    } else {
                        range = "100";
                        mSortTv.setText("全城");
                        mSortTv.setTextColor(getResources().getColor(R.color.themecolor));
                    }
                } else {
                    // Choosing a district clears the distance range and uses the district and area
                    // currently highlighted in firstAdapter.
                    range = "";
                    // area_id and business_id come from the left entry that is highlighted now,
                    // whose districts fill the right column.
                    area_id = mNearItems.get(firstAdapter.curPosition).area_id;
                    // Appending "" turns business_id into a String whatever its declared type.
                    business_id = mNearItems.get(firstAdapter.curPosition).business.get(position).business_id + "";
                    mSortTv.setText(mNearItems.get(firstAdapter.curPosition).business.get(position).business_name);
                    mSortTv.setTextColor(getResources().getColor(R.color.themecolor));
                }
                Global.merchant_sort_second_curPosition = position;
                // Both levels and the filters are written only on a final choice, so simply
                // browsing areas does not change the stored selection.
                Global.merchant_sort_curPosition = firstAdapter.curPosition;
                isRefresh = true;
                requestItem("client/shop/items", pageNum);
                mPopupWindow.dismiss();
            }
        });
        // Content is attached only after both adapters and listeners are wired, and then the popup
        // is shown.
        mPopupWindow.setContentView(view);
        ColorDrawable color = new ColorDrawable(-1);
        mPopupWindow.setBackgroundDrawable(color);
        mPopupWindow.showAsDropDown(getActivity().findViewById(R.id.main_div_line));
    }

    /**
     * Left column lists mCateItems and right column lists the children of the chosen category. A
     * leaf category or "全部" applies at once, while a parent only fills the right column.
     */
    public void showTypePopView(final PopupWindow popupWindow) {
        View view = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.popup_layout, null);
        mLeftLv = (ListView) view.findViewById(R.id.pop_listview_left);
        mRightLv = (ListView) view.findViewById(R.id.pop_listview_right);
        final FirstClassAdapter firstAdapter = new FirstClassAdapter(getActivity(), mCateItems);
        // After initView this is -1, so no category is highlighted until one is picked.
        firstAdapter.curPosition = Global.merchant_type_curPosition;
        mLeftLv.setAdapter(firstAdapter);
        final SecondClassAdapter secondAdapter = new SecondClassAdapter(getActivity());

        // Until categories have loaded, the second level stays empty. Otherwise it starts with the
        // children of the chosen entry (entry 0, an empty list, when none is chosen).
        if (mCateItems.size() > 0) {
            secondAdapter.setProducts(mCateItems.get(Math.max(Global.merchant_type_curPosition, 0)).childrens);
            secondAdapter.setType(1);
            secondAdapter.curPosition = Global.merchant_type_second_curPosition;
        }
        mRightLv.setAdapter(secondAdapter);

        firstAdapter.setOnItemClickListener(new FirstClassAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(FirstClassAdapter adapter, int position) {
                // Position 0 is the synthetic "全部" entry. It clears cate_id so requestItem sends
                // no category, and the early return skips the highlight update below because the
                // popup is closing.
                if (position == 0) {
                    cate_id = "";
                    pageNum = 1;
                    isRefresh = true;
                    Global.merchant_type_curPosition = 0;
                    Global.merchant_type_first_curPosition = 0;
                    Global.merchant_type_second_curPosition = -1;
                    requestItem("client/shop/items", pageNum);
                    mTypeTv.setText("全部");
                    // Global.title is cleared on each choice here, so a later onResume with
                    // Global.isShopList set but no title keeps the label chosen in this popup.
                    Global.title = "";
                    mTypeTv.setTextColor(getResources().getColor(R.color.themecolor));
                    popupWindow.dismiss();
                    return;
                }
                // A category with children opens its second level and leaves the filter unchanged.
                // A leaf applies right away.
                if (mCateItems.get(position).childrens.size() != 0) {
                    if (Global.merchant_type_curPosition == position) {
                        secondAdapter.curPosition = Global.merchant_type_second_curPosition;
                    } else {
                        secondAdapter.curPosition = -1;
                    }
                    secondAdapter.setProducts(mCateItems.get(position).childrens);
                    secondAdapter.notifyDataSetChanged();
                } else {
                    pageNum = 1;
                    isRefresh = true;
                    Global.title = "";
                    cate_id = mCateItems.get(position).cate_id;
                    Global.merchant_type_curPosition = position;
                    Global.merchant_type_second_curPosition = -1;
                    requestItem("client/shop/items", pageNum);
                    mTypeTv.setText(mCateItems.get(position).title);
                    mTypeTv.setTextColor(getResources().getColor(R.color.themecolor));
                    popupWindow.dismiss();
                }
                // The left highlight is updated in both branches. In the leaf branch, the popup
                // has already been dismissed.
                firstAdapter.curPosition = position;
                firstAdapter.notifyDataSetChanged();
            }
        });

        secondAdapter.setOnItemClickListener(new SecondClassAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(SecondClassAdapter adapter, int position) {
                // The child index is read against firstAdapter.curPosition, the left entry whose
                // children are shown. Appending "" makes cate_id a String.
                cate_id = mCateItems.get(firstAdapter.curPosition).childrens.get(position).cate_id + "";
                pageNum = 1;
                isRefresh = true;
                Global.title = "";
                Global.merchant_type_curPosition = firstAdapter.curPosition;
                Global.merchant_type_second_curPosition = position;
                mTypeTv.setText(mCateItems.get(firstAdapter.curPosition).childrens.get(position).title);
                mTypeTv.setTextColor(getResources().getColor(R.color.themecolor));
                requestItem("client/shop/items", pageNum);
                popupWindow.dismiss();
            }
        });
        popupWindow.setContentView(view);
        ColorDrawable color = new ColorDrawable(-1);
        popupWindow.setBackgroundDrawable(color);
        popupWindow.showAsDropDown(getActivity().findViewById(R.id.main_div_line));
    }

    @Override
    public void onSuccesOperation(String action, ApiResponse response) {
        super.onSuccesOperation(action, response);
        switch (action) {
            case "client/shop/cate": //分类信息
                if (response.error.equals("0")) {

                    // With isRefresh set, the list is rebuilt, and the synthetic "全部" entry is put
                    // in front of the server categories. For example, 3 server categories give 4
                    // entries, and popup position i maps to server item i - 1.
                    if (isRefresh) {
                        mCateItems.clear();
                    }
                    Data data = new Data();
                    data.title = "全部";
                    data.childrens = new ArrayList<Products>();
                    mCateItems.add(data);
                    mCateItems.addAll(response.data.items);
                    // arrow_exist is "1" for entries with children and "0" otherwise. Every entry
                    // needs a non-null childrens list because size() is called on it.
                    for (int i = 0; i < mCateItems.size(); i++) {
                        if (mCateItems.get(i).childrens.size() != 0) {
                            mCateItems.get(i).arrow_exist = "1";
                        } else {
                            mCateItems.get(i).arrow_exist = "0";
                        }
                    }
                } else {
                    Utils.tipDialog(getActivity(), response.message);
                }
                break;
            case "client/shop/business": //附近信息
                // The distance entry is rebuilt even when the server reports an error, so index 0
                // always holds the six options. Their order must match the range mapping in
                // showSortPopView.
                if (isRefresh) {
                    mNearItems.clear();
                }
                Data near = new Data();
                near.area_name = "附近";
                List<Products> business = new ArrayList<Products>();
                Products product = new Products();
                product.business_name = "附近";
                business.add(product);
                product = new Products();
                product.business_name = "1km";
                business.add(product);
                product = new Products();
                product.business_name = "3km";
                business.add(product);
                product = new Products();
                product.business_name = "5km";
                business.add(product);
                product = new Products();
                product.business_name = "10km";
                business.add(product);
                product = new Products();
                product.business_name = "全城";
                business.add(product);
                near.business = business;
                mNearItems.add(near);
                // On an error code only the synthetic entry is kept, and no dialog is shown,
                // unlike the other two actions.
                if (response.error.equals("0")) {
                    for (int i = 0; i < response.data.items.size(); i++) {
                        mNearItems.add(response.data.items.get(i));
                    }
                }
                // Same arrow flagging as for categories. Every server area needs a non-null
                // business list.
                for (int i = 0; i < mNearItems.size(); i++) {
                    if (mNearItems.get(i).business.size() != 0) {
                        mNearItems.get(i).arrow_exist = "1";
                    } else {
                        mNearItems.get(i).arrow_exist = "0";
                    }
                }
                break;
            case "client/shop/items":
                if (response.error.equals("0")) {
                    ProgressHUD.dismiss();
                    // Replace or append follows isRefresh: a pull-down or a new filter replaces
                    // the rows, and a pull-up appends its page to the existing rows.
                    itemCount = response.data.items.size();
                    if (isRefresh) {
                        items.clear();
                    }
                    for (int i = 0; i < itemCount; i++) {
                        items.add(response.data.items.get(i));
                    }
                    // A page whose size differs from Global.PAGESIZE is taken as the last one, and
                    // pull-up is turned off. For example, with a page size of 10, a 7-row reply
                    // allows pull-down only, while a 10-row reply keeps both directions.
                    if (itemCount != Global.PAGESIZE) {
                        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    } else {
                        listView.setMode(PullToRefreshBase.Mode.BOTH);
                    }
                    // The same items list is handed to the adapter each time, and the rows are
                    // then redrawn.
                    groupAdapter.setDatas(items);
                    groupAdapter.notifyDataSetChanged();
                    // Ends the pull indicator, whether the load came from a pull gesture or from a
                    // filter change.
                    listView.onRefreshComplete();
                } else {
                    ProgressHUD.dismiss();
                    Utils.tipDialog(getActivity(), response.message);
                    // A failed pull-up asks for the same page again next time.
                    if (!isRefresh) {
                        pageNum--;
                    }
                    listView.onRefreshComplete();
                }
                break;
        }
    }

    @Override
    public void onFailureOperation(String url, String msg, int code) {
        ProgressHUD.dismiss();
        if (url.equals("client/shop/items") && !isRefresh) {
            pageNum--;
        }
        listView.onRefreshComplete();
    }
}
