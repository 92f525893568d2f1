/*
 * Shows a paged, pull-to-refresh list of shops, loaded by posting a JSON "data" form field to a
 * category endpoint and a shop-items endpoint, with replies routed by URL through
 * onSuccesOperation. Three header buttons open drop-down popups: a two-level category picker, a
 * sort picker and a filter picker. Each choice sets cate_id, order or filter, resets to page 1 and
 * asks for items again, and requestItem reads all three fields. The refresh listener, the popup
 * handlers and the response callbacks share pageNum and isRefresh: a refresh replaces the list, a
 * pull-up appends to it, and a failed pull-up steps pageNum back. The chosen row of each popup is
 * saved in Global fields, which the adapters read back as curPosition when the popup is built
 * again.
 */
package com.lordatix.communityclient.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.RequestParams;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordatix.communityclient.BaseActivity;
import com.lordatix.communityclient.R;
import com.lordatix.communityclient.adapter.FirstClassAdapter;
import com.lordatix.communityclient.adapter.SecondClassAdapter;
import com.lordatix.communityclient.adapter.ShopAdapter;
import com.lordatix.communityclient.adapter.WaimaiTypeAdapter;
import com.lordatix.communityclient.model.Data;
import com.lordatix.communityclient.model.FirstClassItem;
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

public class WaimaiListActivity extends BaseActivity implements
		View.OnClickListener,AdapterView.OnItemClickListener{

	TextView mTitleTv,mTypeTv,mSortTv,mScreenTv;
	LinearLayout mTypeLl,mSortLl,mScreenLl;
	ImageView mTypeIv,mSortIv,mScreenIv;
	private View darkView;

	private PullToRefreshListView listView;
	private List<Data> items = new ArrayList<Data>();
	ShopAdapter adapter;
	private PopupWindow popupWindow;
	private PopupWindow mPopupWindow;
	private PopupWindow mFilterPW;
	ListView mLeftLv;
	private ListView mRightLv;
	ImageView mPicBgIv;
	private List<Data> mCateItems = new ArrayList<>();
	private List<FirstClassItem> firstList;
	private List<SecondClassItem> secondList;
	/**
	 * Which header button was pressed last; onClick sets exactly one of these true, and each
	 * expandPopView method shows its popup only when its own flag is set.
	 */
	boolean isChooseType,isChooseSort,isChooseFilter;
	/**
	 * Query values that requestItem sends only when non-empty; they persist across requests, so a
	 * category, a sort and a filter chosen separately are combined in one query.
	 */
	String cate_id,order,filter;
	/**
	 * Size of the last successful items page, compared with Global.PAGESIZE to decide whether
	 * pull-up stays enabled.
	 */
	int itemCount;
	/**
	 * Sort labels; the index lines up with images and with the order codes assigned in
	 * showSortPopView.
	 */
	String infos[] = {"智能排序","送餐速度最快","距离最近","销量最好","起送价最低","好评优先"};
	int images[] = {R.mipmap.shop_zhineng_selected,R.mipmap.shop_sudu_selected
			,R.mipmap.shop_juli_selected,R.mipmap.shop_xiaoliang_selected
			,R.mipmap.shop_qisong_selected,R.mipmap.shop_comment_selected};
	/**
	 * Filter icons, paired by index with filterInfos and with the filter codes assigned in
	 * showFilterPopView.
	 */
	int imags[] = {R.mipmap.icon_new_shop,R.mipmap.icon_online_pay
			,R.mipmap.icon_first_youhui,R.mipmap.icon_order_youhui};
	String filterInfos[] = {"新店开业","在线支付","首单优惠","下单立减"};
	/**
	 * Page last requested; pull-up increments it, while pull-down and every popup choice reset it
	 * to 1.
	 */
	int pageNum = 1;
	/**
	 * True when the next items response replaces the list, false when it is appended; it also
	 * decides whether a failure rolls pageNum back.
	 */
	boolean isRefresh = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_waimai_list);
		
		initView();
	}

	@Override
	protected void initView() {
		mTitleBack = (ImageView) findViewById(R.id.title_back);
		mTitleBack.setOnClickListener(this);

		mTitleName = (TextView) findViewById(R.id.title_name);
		mTitleName.setText("外卖");
		mTitleTv = (TextView) findViewById(R.id.home_title_tv);
		// 初始化 标题View
		mTypeTv = (TextView) findViewById(R.id.home_type_txt);
		mSortTv = (TextView) findViewById(R.id.home_sort_txt);
		mScreenTv = (TextView) findViewById(R.id.home_screen_txt);
		mTypeLl = (LinearLayout) findViewById(R.id.home_type);
		mSortLl = (LinearLayout) findViewById(R.id.home_sort);
		mScreenLl = (LinearLayout) findViewById(R.id.home_screen);
		mTypeIv = (ImageView) findViewById(R.id.home_type_pic);
		mSortIv = (ImageView) findViewById(R.id.home_sort_pic);
		mScreenIv = (ImageView) findViewById(R.id.home_screen_pic);
		darkView = findViewById(R.id.main_darkview);
		listView = (PullToRefreshListView) findViewById(R.id.list_view);
		adapter = new ShopAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		mTypeLl.setOnClickListener(this);
		mSortLl.setOnClickListener(this);
		mScreenLl.setOnClickListener(this);
		// Pull-down reloads page 1 and the categories; pull-up requests the next page and appends
		// it.
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 下拉刷新
				final String label = DateUtils.formatDateTime(
							WaimaiListActivity.this,
							System.currentTimeMillis(),
							DateUtils.FORMAT_SHOW_TIME
									| DateUtils.FORMAT_SHOW_DATE
									| DateUtils.FORMAT_ABBREV_ALL);
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
							label);
					pageNum = 1;
				refreshView.setPullLabel("下拉刷新");
				refreshView.setRefreshingLabel("正在载入...");
				refreshView.setReleaseLabel("放开刷新");
				// Both directions are re-enabled because an earlier short page may have left the
				// list in PULL_FROM_START only.
				isRefresh = true;
				listView.setMode(PullToRefreshBase.Mode.BOTH);
				// With isRefresh true, the category response clears mCateItems before rebuilding
				// it.
				requestCate("client/waimai/shop/cate");
				requestItem("client/waimai/shop/items", pageNum);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 上拉加载
				pageNum++;
				refreshView.setPullLabel("上拉加载");
				refreshView.setRefreshingLabel("正在载入...");
				refreshView.setReleaseLabel("放开加载");
				// pageNum has already been advanced; both failure paths decrement it when
				// isRefresh is false, so the same page is asked for next time.
				isRefresh = false;
				requestItem("client/waimai/shop/items", pageNum);
			}
		});
		// Initial load; only requestItem shows the loading HUD.
		requestCate("client/waimai/shop/cate");
		requestItem("client/waimai/shop/items", 1);

		// Clears the saved popup selections so the popups on this screen start with no highlighted
		// row.
		Global.waimai_type_first_curPosition = -1;
		Global.waimai_type_second_curPosition = -1;
		Global.waimai_type_curPosition = -1;
		Global.waimai_sort_curPosition = -1;
		Global.waimai_filter_curPosition = -1;
	}

	/**
	 * Builds the body from the location in Global.point plus whichever of cate_id, order and
	 * filter are non-empty, then posts it as "data"; the reply arrives in onSuccesOperation or
	 * onFailureOperation, keyed by url. The HUD shown here is dismissed in the items branch of
	 * onSuccesOperation.
	 */
	private void requestItem(String url, int pageNum) {
		ProgressHUD.showLoadingMessage(this, "正在载入...", false);
		RequestParams params = new RequestParams(this);
		JSONObject obj = new JSONObject();
		try {
			obj.put("lat", "" + Global.point.getLatitude());
			obj.put("lng", "" + Global.point.getLongitude());
			if (!Utils.isEmpty(cate_id))
				obj.put("cate_id", cate_id);
			// The else binds to the inner if: choosing 智能排序 sets order to "dateline", and the
			// request then carries "order":"" instead of that code.
			if (!Utils.isEmpty(order))
				if(order.equals("dateline"))
					obj.put("order", "");
				else
				obj.put("order", order);
			if (!Utils.isEmpty(filter))
				obj.put("filter", filter);
			// page goes in as a number, while lat and lng are sent as strings.
			obj.put("page",pageNum);
		} catch (JSONException e) {
			// If a put fails, the body still holds the keys added before it.
			e.printStackTrace();
		}
		String data = obj.toString();
		params.addFormDataPart("data", data);
		HttpUtil.post(url, params, this);
	}
	/**
	 * The body is always the empty JSON object "{}"; the reply is handled in the category branch
	 * of onSuccesOperation.
	 */
	private void requestCate(String api) {
		RequestParams params = new RequestParams(this);
		JSONObject obj = new JSONObject();
		String data = obj.toString();
		params.addFormDataPart("data", data);
		HttpUtil.post(api, params,this);
	}
	/**
	 * Each header button marks itself as the active chooser and then toggles its own popup.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_back :
				this.finish();
				break;
			case R.id.home_type :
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
			default :
				break;
		}
	}

	/**
	 * Fast double taps are ignored. A shop whose tmpl_type is "waimai" opens
	 * WaimaiDetailsActivity; any other value opens MarketDetailsActivity, which also receives
	 * cate_id. With one header view, tapping row position 1 reads items.get(0).
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (!Utils.isFastDoubleClick()) {
			// Positions count the list's header row; items start after it.
			position -= ((ListView) parent).getHeaderViewsCount();
			Intent intent = new Intent();
			if(items.get(position).tmpl_type.equals("waimai")){
				intent.setClass(this, WaimaiDetailsActivity.class);
				intent.putExtra("title",items.get(position).title);
				intent.putExtra("shop_id",items.get(position).shop_id);
				intent.putExtra("yy_status",items.get(position).yy_status);
				intent.putExtra("yysj_status",items.get(position).yysj_status);
				startActivity(intent);
			}
			else{
				intent.setClass(this,MarketDetailsActivity.class);
				intent.putExtra("shop_id",items.get(position).shop_id);
				intent.putExtra("cate_id",items.get(position).cate_id);
				intent.putExtra("title",items.get(position).title);
				intent.putExtra("yy_status",items.get(position).yy_status);
				intent.putExtra("yysj_status",items.get(position).yysj_status);
				startActivity(intent);
			}
		}
	}

	/**
	 * Creates the category popup on first use, half the screen high and full width; its first
	 * dismiss listener hides the dark overlay. If the popup is already showing, a one-shot
	 * listener is installed that rebuilds and reopens the popup after the dismissal and then
	 * clears itself, so a second tap reloads the content.
	 */
	private void expandPopView() {
		if (popupWindow == null) {
			popupWindow = new PopupWindow(this);
			popupWindow.setAnimationStyle(R.style.PopupWindowAnimation);
			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setHeight(ScreenUtils.getScreenH(this)/2);
			popupWindow.setWidth(ScreenUtils.getScreenW(this));
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					darkView.setVisibility(View.GONE);
				}
			});
		}

		if(isChooseType) {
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
		}
		else{
			// Reached only when isChooseType is false; it just closes the popup if it is open.
			if(popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
		}
	}
	/**
	 * Same show-or-reopen pattern as expandPopView, for the sort popup, whose height wraps its
	 * content and whose width is the display width.
	 */
	private void expandPopView2() {
		if (mPopupWindow == null) {
			mPopupWindow = new PopupWindow(this);
			mPopupWindow.setAnimationStyle(R.style.PopupWindowAnimation);
			mPopupWindow.setFocusable(true);
			mPopupWindow.setOutsideTouchable(true);
			mPopupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
			mPopupWindow.setWidth(getWindowManager().getDefaultDisplay().getWidth());
			mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					darkView.setVisibility(View.GONE);
				}
			});
		}

		if(isChooseSort) {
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
		}
		else{
			if(mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
			}
		}
	}
	/**
	 * Same pattern again for the filter popup, sized like the sort popup.
	 */
	private void expandPopView3() {
		if (mFilterPW == null) {
			mFilterPW = new PopupWindow(this);
			mFilterPW.setAnimationStyle(R.style.PopupWindowAnimation);
			mFilterPW.setFocusable(true);
			mFilterPW.setOutsideTouchable(true);
			mFilterPW.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
			mFilterPW.setWidth(getWindowManager().getDefaultDisplay().getWidth());
			mFilterPW.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					darkView.setVisibility(View.GONE);
				}
			});
		}

		if(isChooseFilter) {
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
		}
		else{
			if(mFilterPW.isShowing()) {
				mFilterPW.dismiss();
			}
		}
	}
	/**
	 * Inflates the shared two-column popup layout, hides the left column and the background
	 * picture, and fills the right list with the four filter labels and icons, highlighting
	 * Global.waimai_filter_curPosition. mLeftLv, mRightLv and mPicBgIv are reassigned here, so
	 * they point into whichever popup was built last.
	 */
	private void showFilterPopView(final PopupWindow mPopupWindow) {
		LayoutInflater layoutInflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(R.layout.waimai_popup_layout,null);
		mPopupWindow.setContentView(view);
		mLeftLv = (ListView) view.findViewById(R.id.pop_listview_left);
		mRightLv = (ListView) view.findViewById(R.id.pop_listview_right);
		mPicBgIv = (ImageView) view.findViewById(R.id.bg_pic);
		mPicBgIv.setVisibility(View.GONE);
		LinearLayout mLeftLl = (LinearLayout) view.findViewById(R.id.left_ll);
		mLeftLl.setVisibility(View.GONE);
		final SecondClassAdapter secondAdapter = new SecondClassAdapter(this);
		secondAdapter.setType(2);
		secondAdapter.setInfos(filterInfos);
		secondAdapter.setImages(imags);
		secondAdapter.curPosition = Global.waimai_filter_curPosition;
		mRightLv.setAdapter(secondAdapter);
		secondAdapter.setOnItemClickListener(new SecondClassAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(SecondClassAdapter adapter, final int position) {
				// Each position maps to a filter code; any position above 2 falls to
				// "youhui_order", the fourth and last entry.
				if (position == 0) {
					filter = "is_new";
					mScreenTv.setText("新店开业");
					mScreenTv.setTextColor(getResources().getColor(R.color.themecolor));
				}
				else if(position == 1){
					filter = "online_pay";
					mScreenTv.setText("在线支付");
					mScreenTv.setTextColor(getResources().getColor(R.color.themecolor));
				}
				else if(position == 2){
					filter = "youhui_first";
					mScreenTv.setText("首单优惠");
					mScreenTv.setTextColor(getResources().getColor(R.color.themecolor));
				}
				else{
					filter = "youhui_order";
					mScreenTv.setText("下单立减");
					mScreenTv.setTextColor(getResources().getColor(R.color.themecolor));
				}
				// A choice starts a fresh query: page 1, list replaced, and the row saved for the
				// next opening.
				isRefresh = true;
				pageNum = 1;
				Global.waimai_filter_curPosition = position;
				requestItem("client/waimai/shop/items",pageNum);
				mPopupWindow.dismiss();
			}
		});

		ColorDrawable color = new ColorDrawable(Color.WHITE);
		mPopupWindow.setBackgroundDrawable(color);
		mPopupWindow.showAsDropDown(findViewById(R.id.main_div_line));
	}
	/**
	 * Builds the sort popup the same way as the filter popup, with the six sort labels and icons,
	 * highlighting Global.waimai_sort_curPosition.
	 */
	private void showSortPopView(final PopupWindow mPopupWindow) {
		LayoutInflater layoutInflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(R.layout.waimai_popup_layout,null);
		mPopupWindow.setContentView(view);
		mLeftLv = (ListView) view.findViewById(R.id.pop_listview_left);
		mRightLv = (ListView) view.findViewById(R.id.pop_listview_right);
		mPicBgIv = (ImageView) view.findViewById(R.id.bg_pic);
		mPicBgIv.setVisibility(View.GONE);
		LinearLayout mLeftLl = (LinearLayout) view.findViewById(R.id.left_ll);
		mLeftLl.setVisibility(View.GONE);
		final SecondClassAdapter secondAdapter = new SecondClassAdapter(this);
		secondAdapter.setType(2);
		secondAdapter.setInfos(infos);
		secondAdapter.setImages(images);
		secondAdapter.curPosition = Global.waimai_sort_curPosition;
		mRightLv.setAdapter(secondAdapter);
		secondAdapter.setOnItemClickListener(new SecondClassAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(SecondClassAdapter adapter, final int position) {
				// Position maps to the order code sent by requestItem, so the order of infos and
				// images must stay in step with these branches.
				if (position == 0) {
					order = "dateline";
					mSortTv.setText("智能排序");
					mSortTv.setTextColor(getResources().getColor(R.color.themecolor));
				}
				else if(position == 1){
					order = "time";
					mSortTv.setText("送餐速度最快");
					mSortTv.setTextColor(getResources().getColor(R.color.themecolor));
				}
				else if(position == 2){
					order = "juli";
					mSortTv.setText("距离最近");
					mSortTv.setTextColor(getResources().getColor(R.color.themecolor));
				}
				else if(position == 3){
					order = "sales";
					mSortTv.setText("销量最好");
					mSortTv.setTextColor(getResources().getColor(R.color.themecolor));
				}
				else if(position == 4){
					order = "price";
					mSortTv.setText("起送价最低");
					mSortTv.setTextColor(getResources().getColor(R.color.themecolor));
				}
				else if(position == 5){
					order = "score";
					mSortTv.setText("好评优先");
					mSortTv.setTextColor(getResources().getColor(R.color.themecolor));
				}
				isRefresh = true;
				pageNum = 1;
				Global.waimai_sort_curPosition = position;
				requestItem("client/waimai/shop/items",pageNum);
				mPopupWindow.dismiss();
			}
		});
		Utils.setListViewHeightBasedOnChildren(mRightLv);
		ColorDrawable color = new ColorDrawable(Color.WHITE);
		mPopupWindow.setBackgroundDrawable(color);
		mPopupWindow.showAsDropDown(findViewById(R.id.main_div_line));
	}
	/**
	 * Two-level category picker: the left list shows mCateItems, whose index 0 is the "全部分类" entry
	 * added in the category response, and the right list shows the children of one left entry.
	 * Before the categories arrive, mCateItems is empty and the right list gets no products.
	 */
	public void showTypePopView(final PopupWindow popupWindow) {
		LayoutInflater layoutInflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(R.layout.waimai_popup_layout,
				null);
		mLeftLv = (ListView) view.findViewById(R.id.pop_listview_left);
		mRightLv = (ListView) view.findViewById(R.id.pop_listview_right);
		mPicBgIv = (ImageView) view.findViewById(R.id.bg_pic);
		final FirstClassAdapter firstAdapter = new FirstClassAdapter(this,mCateItems);
		firstAdapter.curPosition = Global.waimai_type_curPosition;
		mLeftLv.setAdapter(firstAdapter);
		final WaimaiTypeAdapter secondAdapter = new WaimaiTypeAdapter(this);
		// With a saved left position of 2 the right list shows mCateItems.get(2).children; with -1
		// it shows entry 0's children, which the category handler always sets to an empty list.
		if(mCateItems.size()>0) {
			if (firstAdapter.curPosition > -1) {
				secondAdapter.setProducts(mCateItems.get(firstAdapter.curPosition).children);
			}
			else
				secondAdapter.setProducts(mCateItems.get(0).children);
			secondAdapter.curPosition = Global.waimai_type_second_curPosition;
		}
		mRightLv.setAdapter(secondAdapter);
		firstAdapter.setOnItemClickListener(new FirstClassAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(FirstClassAdapter adapter,final int position) {
				// Position 0 clears cate_id so requestItem leaves it out, showing shops of every
				// category, and closes the popup.
				if (position == 0) {
					cate_id = "";
					isRefresh = true;
					pageNum = 1;
					Global.waimai_type_curPosition = 0;
					Global.waimai_type_first_curPosition = 0;
					Global.waimai_type_second_curPosition = -1;
					requestItem("client/waimai/shop/items",pageNum);
					mTypeTv.setText("全部分类");
					mTypeTv.setTextColor(getResources().getColor(R.color.themecolor));
					popupWindow.dismiss();
				}
				else {
					// An entry with children only swaps the right list and keeps the popup open;
					// the saved second-level highlight is kept only when this is the entry chosen
					// last time.
					if(mCateItems.get(position).children.size()!=0) {
						if(Global.waimai_type_curPosition == position)
						{
							secondAdapter.curPosition = Global.waimai_type_second_curPosition;
						}
						else
							secondAdapter.curPosition = -1;
						secondAdapter.setProducts(mCateItems.get(position).children);
						secondAdapter.notifyDataSetChanged();
					}
					else {
						// An entry without children is chosen directly as the category; its own
						// index is also stored as the second-level position.
						cate_id = mCateItems.get(position).cate_id;
						isRefresh = true;
						pageNum = 1;
						Global.waimai_type_curPosition = position;
						Global.waimai_type_first_curPosition = -1;
						Global.waimai_type_second_curPosition = position;
						requestItem("client/waimai/shop/items",pageNum);
						mTypeTv.setText(mCateItems.get(position).title);
						mTypeTv.setTextColor(getResources().getColor(R.color.themecolor));
						popupWindow.dismiss();
					}
				}
				// adapter是不会刷新的，需要使用notifyDataSetChanged，才会刷新
				firstAdapter.curPosition = position;
				firstAdapter.notifyDataSetChanged();
			}
		});
		// A right-list tap takes the child of the left entry highlighted in firstAdapter. With
		// left 3 and right 1, cate_id becomes the cate_id of mCateItems.get(3).children.get(1),
		// and Global saves 3 and 1.
		mRightLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				cate_id = ""+mCateItems.get(firstAdapter.curPosition).children.get(position).cate_id;
				pageNum = 1;
				isRefresh = true;
				Global.waimai_type_curPosition = firstAdapter.curPosition;
				Global.waimai_type_first_curPosition = -1;
				Global.waimai_type_second_curPosition = position;
				requestItem("client/waimai/shop/items",pageNum);
				mTypeTv.setText(mCateItems.get(firstAdapter.curPosition).children.get(position).title);
				mTypeTv.setTextColor(getResources().getColor(R.color.themecolor));
				popupWindow.dismiss();
			}
		});
		// The content is set only after both lists and their listeners are wired.
		popupWindow.setContentView(view);
		// 设置背景后，点击非PopupWindow区域才会被捕获到，才能关闭
		ColorDrawable color = new ColorDrawable(Color.WHITE);
		popupWindow.setBackgroundDrawable(color);
		popupWindow.showAsDropDown(findViewById(R.id.main_div_line));
	}

	/**
	 * Dispatches on the request url; the items and category branches each check error "0" before
	 * using data.
	 */
	@Override
	public void onSuccesOperation(String url, ApiResponse apiResponse) {
		super.onSuccesOperation(url, apiResponse);
		switch (url){
			case "client/waimai/shop/items":
				ProgressHUD.dismiss();
				if(apiResponse.error.equals("0")){
					// On a refresh the new page replaces items; on a pull-up it is appended after
					// the pages already shown.
					itemCount = apiResponse.data.items.size();
					if(isRefresh)
						items.clear();
					for(int i=0;i<itemCount;i++){
						items.add(apiResponse.data.items.get(i));
					}
					Log.e("+++++++++","j="+itemCount);
					// A page shorter than Global.PAGESIZE is taken as the last one and pull-up is
					// switched off; if PAGESIZE were 10, a reply of 7 shops leaves only pull-down.
					// A page of exactly PAGESIZE keeps pull-up on.
					if(itemCount!= Global.PAGESIZE){
						listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					}else
						listView.setMode(PullToRefreshBase.Mode.BOTH);
					// The adapter receives the same items list each time and is told to redraw.
					adapter.setDatas(items);
					adapter.notifyDataSetChanged();
					listView.onRefreshComplete();
				}
				else {
					// a failed pull-up asks for the same page next time
					if(!isRefresh)
						pageNum--;
					listView.onRefreshComplete();
					Utils.tipDialog(this, apiResponse.message);
				}
				break;
			case "client/waimai/shop/cate":
				// Rebuilds mCateItems as a synthetic "全部分类" entry with empty children, followed by
				// the server categories. arrow_exist is set to "1" for entries with children and
				// "0" for the rest; the synthetic entry at index 0 is why position 0 means every
				// category in showTypePopView.
				if (apiResponse.error.equals("0")) {
					if(isRefresh)
						mCateItems.clear();
					Data data = new Data();
					data.title = "全部分类";
					data.children = new ArrayList<Data>();
					mCateItems.add(data);
					mCateItems.addAll(apiResponse.data.items);
					for(int i=0;i<mCateItems.size();i++){
						if(mCateItems.get(i).children.size()!=0){
							mCateItems.get(i).arrow_exist = "1";
						}
						else
							mCateItems.get(i).arrow_exist = "0";
					}
				} else
					Utils.tipDialog(this, apiResponse.message);
				break;
			default:
				break;
		}
	}

	/**
	 * On a transport failure of an items pull-up, pageNum is rolled back so the next pull-up asks
	 * for the same page; the refresh indicator is stopped for any url.
	 */
	@Override
	public void onFailureOperation(String url, String msg, int code) {
		super.onFailureOperation(url, msg, code);
		if(url.equals("client/waimai/shop/items") && !isRefresh)
			pageNum--;
		listView.onRefreshComplete();
	}
}
