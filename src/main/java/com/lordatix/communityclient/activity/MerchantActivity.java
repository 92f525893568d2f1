/*
 * Shows a paged list of shops near the user's location, fetched from "client/shop/items", with
 * three dropdown filters above it: category, area or distance, and sort order. On start it
 * requests the category tree, the city's areas and page 1. Each reply comes back to
 * onSuccesOperation keyed by its path and fills mCateItems, mNearItems or items. A dropdown choice
 * sets one of the filter fields that requestItem reads on every call, resets paging to page 1 with
 * isRefresh set so the reply replaces the list, and saves the chosen positions in Global so a
 * reopened popup highlights them. Pull down reloads all three lists and pull up appends the next
 * page.
 */
package com.lordatix.communityclient.activity;

import android.annotation.SuppressLint;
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

import cn.finalteam.okhttpfinal.RequestParams;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordatix.communityclient.BaseActivity;
import com.lordatix.communityclient.R;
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

public class MerchantActivity extends BaseActivity implements View.OnClickListener {

	TextView mTitleName;
	TextView mTitleRightTv;
	ImageView mTitleBack;//左上角返回图标
	ImageView mTypeIv, mSortIv, mScreenIv;

	TextView mTitleTv;
	TextView mTypeTv, mSortTv, mScreenTv;

	private View darkView;

	/**
	 * Which dropdown button was tapped last. onClick sets exactly one of these true before calling
	 * that button's expand method, which reads it to decide whether to show its popup or only
	 * dismiss it.
	 */
	boolean isChooseType, isChooseSort, isChooseFilter;

	/**
	 * Category popup. It is built on the first tap and reused after that, as are the two below.
	 */
	private PopupWindow popupWindow;
	/**
	 * mPopupWindow holds the area or distance choices and mFilterPW the sort order choices.
	 */
	private PopupWindow mPopupWindow, mFilterPW;

	private PullToRefreshListView listView;

	TextView home_type_txt; //顶栏的分类按钮
	TextView home_sort_txt; //顶栏的排序按钮
	TextView home_screen_txt; //顶栏的筛选按钮

	/**
	 * Current filters read by requestItem on every call. A null or empty value is left out of the
	 * request.
	 */
	String cate_id, area_id, business_id, range, order;
	GroupListAdapter groupAdapter;
	/**
	 * Row count of the last page received. onSuccesOperation compares it with Global.PAGESIZE to
	 * decide whether pull up stays enabled.
	 */
	int itemCount;

	/**
	 * Page to request next. A pull down or a filter choice resets it to 1, a pull up raises it
	 * before requesting, and a failed pull up lowers it again.
	 */
	int pageNum = 1;

	/**
	 * True when the next reply should replace the list (first load, pull down, filter choice) and
	 * false when it should be appended (pull up). The cate and business replies also clear their
	 * lists only when it is true.
	 */
	boolean isRefresh = true;

	/**
	 * Category groups for the type popup. Each cate reply puts a synthetic "全部" entry first, so
	 * server category i sits at index i + 1.
	 */
	List<Data> mCateItems = new ArrayList<Data>();
	/**
	 * Shops shown in the list, in the order received across pages. The row click reads from it by
	 * position.
	 */
	List<Data> items = new ArrayList<Data>();
	/**
	 * Area groups for the area popup. Index 0 is always the synthetic "附近" group of six distances,
	 * and the city's areas follow it.
	 */
	List<Data> mNearItems = new ArrayList<Data>();

	private List<FirstClassItem> firstList;
	private List<SecondClassItem> secondList;
	/**
	 * Reassigned to the lists of whichever popup was built last.
	 */
	private ListView mLeftLv, mRightLv;

	/**
	 * Inflates the merchant layout. initView then does all wiring and sends the first requests.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_home_merchant);
		initView();
	}

	/**
	 * Binds views, installs the row, button and refresh listeners, sends the three first requests,
	 * and sets every saved dropdown position in Global to -1 so the popups open with nothing
	 * selected.
	 */
	@Override
	protected void initView() {
		Log.e("++++++++", "initView");
		// The category filter starts from the shared Global.cate_id, so a category chosen
		// elsewhere already narrows page 1.
		cate_id = Global.cate_id;
		mTitleBack = (ImageView) findViewById(R.id.title_back);
		mTitleBack.setVisibility(View.VISIBLE);
		mTitleBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MerchantActivity.this.finish();
			}
		});
		mTitleName = (TextView) findViewById(R.id.title_name);
		mTitleName.setText("商家");

		mTitleTv = (TextView) findViewById(R.id.home_title_tv);

		mTypeTv = (TextView) findViewById(R.id.home_type_txt);
		mSortTv = (TextView) findViewById(R.id.home_sort_txt);
		mScreenTv = (TextView) findViewById(R.id.home_screen_txt);

		mTypeIv = (ImageView) findViewById(R.id.home_type_pic);
		mSortIv = (ImageView) findViewById(R.id.home_sort_pic);
		mScreenIv = (ImageView) findViewById(R.id.home_screen_pic);

		darkView = findViewById(R.id.main_darkview);

		listView = (PullToRefreshListView) findViewById(R.id.list_view);
		groupAdapter = new GroupListAdapter(this);
		listView.setAdapter(groupAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A row opens the detail screen only while Global.isHongBao is not true. The flag
				// is set before starting, so further taps are ignored while it stays true.
				if (Global.isHongBao != true) {
					Global.isHongBao = true;
					Intent intent = new Intent();
					intent.setClass(MerchantActivity.this, ShopDetailsActivity.class);
					// Position 0 is the list's pull header, so row i is items[i - 1], the adapter data
					// set in onSuccesOperation.
					intent.putExtra("title", items.get(position - 1).title);
					intent.putExtra("shop_id", items.get(position - 1).shop_id);
					startActivity(intent);
				}
			}
		});

		// 分类按钮
		home_type_txt = (TextView) findViewById(R.id.home_type_txt);
		home_type_txt.setOnClickListener(this);

		//排序按钮
		home_sort_txt = (TextView) findViewById(R.id.home_sort_txt);
		home_sort_txt.setOnClickListener(this);

		//筛选按钮
		home_screen_txt = (TextView) findViewById(R.id.home_screen_txt);
		home_screen_txt.setOnClickListener(this);


		// Both pull directions go through the same requestItem. They differ only in pageNum and
		// isRefresh, which decide whether the reply replaces or extends items.
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(MerchantActivity.this,
						System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// A pull down goes back to page 1 and sets isRefresh, so the category, area and
				// shop lists are all rebuilt from their replies.
				pageNum = 1;
				refreshView.setPullLabel("下拉刷新");
				refreshView.setRefreshingLabel("正在载入...");
				refreshView.setReleaseLabel("放开刷新");
				isRefresh = true;
				// Mode BOTH turns pull up back on, since a short last page may have switched it
				// off.
				listView.setMode(PullToRefreshBase.Mode.BOTH);
				requestCate("client/shop/cate");
				requestNear("client/shop/business");
				requestItem("client/shop/items", pageNum);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Asks for the following page with isRefresh false, so the reply is appended to
				// items.
				pageNum++;
				refreshView.setPullLabel("上拉加载");
				refreshView.setRefreshingLabel("正在载入...");
				refreshView.setReleaseLabel("放开加载");
				isRefresh = false;
				requestItem("client/shop/items", pageNum);
			}
		});

		// The first load relies on the initial isRefresh value of true and always asks for page 1.
		requestCate("client/shop/cate");
		requestNear("client/shop/business");
		requestItem("client/shop/items", 1);
		// -1 marks "nothing chosen" in each dropdown. The popups pass these values to their
		// adapters as curPosition.
		Global.merchant_type_first_curPosition = -1;
		Global.merchant_type_second_curPosition = -1;
		Global.merchant_type_curPosition = -1;

		Global.merchant_sort_first_curPosition = -1;
		Global.merchant_sort_second_curPosition = -1;
		Global.merchant_sort_curPosition = -1;

		Global.merchant_filter_curPosition = -1;

		// The type button shows Global.title when one was set, and "全部" otherwise.
		if (!Utils.isEmpty(Global.title)) {
			mTypeTv.setText(Global.title);
		} else {
			mTypeTv.setText("全部");
		}
	}

	/**
	 * Builds one JSON object from the location, the current filters and the page, and posts it as
	 * the single form field "data". The reply reaches onSuccesOperation under the same path, which
	 * clears the loading HUD shown here.
	 */
	private void requestItem(String api, int pageNum) {
		ProgressHUD.showLoadingMessage(this, "正在载入...", false);
		RequestParams params = new RequestParams(this);
		JSONObject obj = new JSONObject();
		try {
			// The coordinates are sent as strings by concatenation with "", so Global.point must
			// already be set.
			obj.put("lat", "" + Global.point.getLatitude()); // 纬度
			obj.put("lng", "" + Global.point.getLongitude()); // 经度

			// Each filter goes out only when non-empty. For example, after a business district is
			// picked, range is "" and omitted, while area_id and business_id are sent.
			if (!Utils.isEmpty(cate_id)) {
				obj.put("cate_id", cate_id); //分类
			}

			if (!Utils.isEmpty(area_id)) {
				obj.put("area_id", area_id); // 地区
			}
			if (!Utils.isEmpty(business_id)) {
				obj.put("business_id", business_id); // 位置
			}
			if (!Utils.isEmpty(range)) {
				obj.put("range", range); // 附近
			}

			if (!Utils.isEmpty(order)) {
				// The "dateline" key for 智能排序 is sent as an empty order. Other keys such as "juli"
				// or "score" are passed through as they are.
				if (order.equals("dateline")) {
					obj.put("order", "");
				} else {
					obj.put("order", order); //按条件排序
				}
			}

			obj.put("page", pageNum);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		String data = obj.toString(); // 所有数据
		params.addFormDataPart("data", data);
		HttpUtil.post(api, params, this);
	}

	/**
	 * Sends an empty JSON object. The reply rebuilds mCateItems with "全部" first.
	 */
	private void requestCate(String api) {
		RequestParams params = new RequestParams(this);
		JSONObject obj = new JSONObject();
		String data = obj.toString(); // 所有数据
		params.addFormDataPart("data", data);
		HttpUtil.post(api, params, this);
	}

	/**
	 * Sends only the city code. The reply rebuilds mNearItems behind the synthetic distance group.
	 */
	private void requestNear(String api) {
		RequestParams params = new RequestParams(this);
		JSONObject obj = new JSONObject();
		try {
			obj.put("city_code", "" + Global.city_code);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String data = obj.toString(); // 所有数据
		params.addFormDataPart("data", data);
		HttpUtil.post(api, params, this);
	}

	/**
	 * Each filter button marks itself as the chosen one and then runs only its own popup's expand
	 * method.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.home_type_txt:
				isChooseType = true;
				isChooseSort = false;
				isChooseFilter = false;
				expandPopView();
				break;

			case R.id.home_sort_txt:
				isChooseType = false;
				isChooseSort = true;
				isChooseFilter = false;
				expandPopView2();
				break;

			case R.id.home_screen_txt:
				isChooseType = false;
				isChooseSort = false;
				isChooseFilter = true;
				expandPopView3();
				break;
			default:
				break;
		}
	}

	/**
	 * Builds the category popup on first use: half the screen high, full width, focusable and
	 * closed by an outside touch, with dismissal hiding the dark overlay. If the popup is hidden,
	 * it is shown with the overlay. If it is already showing, the dismiss listener is replaced by
	 * a one-shot listener that rebuilds and shows it again and then removes itself, so a tap while
	 * open redraws it with current data.
	 */
	private void expandPopView() {
		if (popupWindow == null) {
			popupWindow = new PopupWindow(this);
			popupWindow.setAnimationStyle(R.style.PopupWindowAnimation);
			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setHeight(ScreenUtils.getScreenH(this) / 2);
			popupWindow.setWidth(ScreenUtils.getScreenW(this));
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
	 * Same show-or-redraw pattern as expandPopView, for the area and distance popup.
	 */
	private void expandPopView2() {
		if (mPopupWindow == null) {
			mPopupWindow = new PopupWindow(this);
			mPopupWindow.setAnimationStyle(R.style.PopupWindowAnimation);
			mPopupWindow.setFocusable(true);
			mPopupWindow.setOutsideTouchable(true);
			mPopupWindow.setHeight(ScreenUtils.getScreenH(MerchantActivity.this) / 2);
			mPopupWindow.setWidth(ScreenUtils.getScreenW(MerchantActivity.this));
			// This display width replaces the screen width set on the line before.
			mPopupWindow.setWidth(getWindowManager().getDefaultDisplay().getWidth());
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
	 * Same show-or-redraw pattern for the sort popup, whose height wraps its four rows.
	 */
	private void expandPopView3() {
		if (mFilterPW == null) {
			mFilterPW = new PopupWindow(this);
			mFilterPW.setAnimationStyle(R.style.PopupWindowAnimation);
			mFilterPW.setFocusable(true);
			mFilterPW.setOutsideTouchable(true);
			mFilterPW.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			mFilterPW.setWidth(getWindowManager().getDefaultDisplay().getWidth());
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
	 * 自定义排序
	 */
	String[] infos = {"智能排序", "离我最近", "好评优先", "人均最低"};
	/**
	 * Icons matched by index with infos. Row i shows infos[i] and images[i], and the sort popup
	 * maps the same index to an order key.
	 */
	int[] images = {R.mipmap.shop_zhineng_selected, R.mipmap.shop_juli_selected, R.mipmap.shop_comment_selected, R.mipmap.shop_xiaoliang_selected};

	/**
	 * Fills the popup layout's right list with the four sort rows and hides the left column. A
	 * pick sets order (0 "dateline", 1 "juli", 2 "score", any other "avg_amount"), relabels the
	 * sort button, saves the index, reloads page 1 as a replacement, and closes the popup.
	 */
	@SuppressLint("ResourceAsColor")
	private void showFilterPopView(final PopupWindow mPopupWindow) {
		View view = ((LayoutInflater) getContext().getSystemService(getContext().LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_layout, null);
		mPopupWindow.setContentView(view);

		mLeftLv = (ListView) view.findViewById(R.id.pop_listview_left);
		mRightLv = (ListView) view.findViewById(R.id.pop_listview_right);

		LinearLayout left_ll = (LinearLayout) view.findViewById(R.id.left_ll);
		left_ll.setVisibility(View.GONE);

		final SecondClassAdapter secondAdapter = new SecondClassAdapter(MerchantActivity.this);
		secondAdapter.setType(2);
		secondAdapter.setInfos(infos);
		secondAdapter.setImages(images);
		// Highlights the saved pick, which stays -1 until the first choice.
		secondAdapter.curPosition = Global.merchant_filter_curPosition;
		mRightLv.setAdapter(secondAdapter);

		secondAdapter.setOnItemClickListener(new SecondClassAdapter.OnItemClickListener() {

			@Override
			public void onItemClick(SecondClassAdapter adapter, int position) {
				if (position == 0) {
					order = "dateline";
					mScreenTv.setText("智能排序");
					mScreenTv.setTextColor(getResources().getColor(R.color.themecolor));
				} else if (position == 1) {
					order = "juli";
					mScreenTv.setText("离我最近");
					mScreenTv.setTextColor(getResources().getColor(R.color.themecolor));
				} else if (position == 2) {
					order = "score";
					mScreenTv.setText("好评优先");
					mScreenTv.setTextColor(getResources().getColor(R.color.themecolor));
				} else {
					order = "avg_amount";
					mScreenTv.setText("人均最低");
					mScreenTv.setTextColor(getResources().getColor(R.color.themecolor));
				}
				// Saved so that the rebuilt adapter highlights this row the next time the popup
				// opens.
				Global.merchant_filter_curPosition = position;
				pageNum = 1;
				isRefresh = true;
				requestItem("client/shop/items", pageNum);
				mPopupWindow.dismiss();
			}
		});
		// Sizes the list to its rows, because this popup's height wraps its content.
		Utils.setListViewHeightBasedOnChildren(mRightLv);
		ColorDrawable color = new ColorDrawable(0xffffffff);
		mPopupWindow.setBackgroundDrawable(color);

		mPopupWindow.showAsDropDown(findViewById(R.id.main_div_line));

	}

	/**
	 * The left list shows the area groups from mNearItems, and the right list shows the selected
	 * group's districts or the six distance rows of group 0. A left click either applies an area
	 * at once or switches the right list. A right click applies a distance or a district, saves
	 * both positions, and reloads page 1.
	 */
	@SuppressLint("ResourceAsColor")
	private void showSortPopView(final PopupWindow mPopupWindow) {
		View view = ((LayoutInflater) getContext().getSystemService(getContext().LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_layout, null);
		mLeftLv = (ListView) view.findViewById(R.id.pop_listview_left);
		mRightLv = (ListView) view.findViewById(R.id.pop_listview_right);

		final FirstClassAdapter firstAdapter = new FirstClassAdapter(MerchantActivity.this, mNearItems);
		firstAdapter.setType(1);
		firstAdapter.curPosition = Global.merchant_sort_curPosition;
		// The right list opens on the saved group, the nearby distances when none is saved.
		isNear = Global.merchant_sort_curPosition <= 0;
		mLeftLv.setAdapter(firstAdapter);

		final SecondClassAdapter secondAdapter = new SecondClassAdapter(MerchantActivity.this);
		// With no saved area, the sub-list shows the first group, the synthetic nearby distances.
		// Before the areas have come, it stays empty.
		if (Global.merchant_sort_curPosition > -1) {
			// A saved group index is used directly, so mNearItems must still hold that many
			// groups.
			secondAdapter.setProducts(mNearItems.get(Global.merchant_sort_curPosition).business);
		} else if (mNearItems.size() > 0) {
			secondAdapter.setProducts(mNearItems.get(0).business);
		}

		secondAdapter.curPosition = Global.merchant_sort_second_curPosition;
		secondAdapter.setType(3);
		mRightLv.setAdapter(secondAdapter);

		firstAdapter.setOnItemClickListener(new FirstClassAdapter.OnItemClickListener() {

			@SuppressLint("ResourceAsColor")
			@Override
			public void onItemClick(FirstClassAdapter adapter, int position) {
				if (position == 0) {
					isNear = true;
				} else {
					isNear = false;
				}
				// An area without sub-items applies at once, replacing any district or distance, and
				// clears the saved sub-selection. An area with sub-items only switches the right list.
				if (mNearItems.get(position).business.size() == 0) {
					area_id = mNearItems.get(position).area_id;
					business_id = "";
					range = "";
					pageNum = 1;
					isRefresh = true;
					mSortTv.setText(mNearItems.get(position).area_name);
					mSortTv.setTextColor(getResources().getColor(R.color.themecolor));
					Global.merchant_sort_curPosition = position;
					Global.merchant_sort_second_curPosition = -1;
					requestItem("client/shop/items", pageNum);

					mPopupWindow.dismiss();
				} else {
					// Returning to the saved group keeps its saved district highlighted. Any other
					// group opens with no district highlighted.
					if (Global.merchant_sort_curPosition == position) {
						secondAdapter.curPosition = Global.merchant_sort_second_curPosition;
					} else {
						secondAdapter.curPosition = -1;
					}
					firstAdapter.curPosition = position;
					firstAdapter.notifyDataSetChanged();
					secondAdapter.setProducts(mNearItems.get(position).business);
					secondAdapter.notifyDataSetChanged();
				}
			}

		});

		secondAdapter.setOnItemClickListener(new SecondClassAdapter.OnItemClickListener() {

			@SuppressLint("ResourceAsColor")
			@Override
			public void onItemClick(SecondClassAdapter adapter, int position) {

				pageNum = 1;
				// isNear tells which kind of row was clicked: a distance from group 0 or a
				// district of a real area.
				if (isNear) {
					// A distance replaces any area or district.
					area_id = "";
					business_id = "";

					// Maps the row to a range in km that matches the six rows built in
					// onSuccesOperation. For example, row 0 gives "0.5" labeled 附近, row 2 gives
					// "3" labeled "3km", and row 5 or higher gives "100" labeled 全城.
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
					// Choosing a business district clears range, so distance and district are
					// never sent together. The area is the group the district belongs to.
					range = "";
					// firstAdapter.curPosition is the group clicked in this popup, or the saved
					// group if none was clicked.
					area_id = mNearItems.get(firstAdapter.curPosition).area_id;
					business_id = "" + mNearItems.get(firstAdapter.curPosition).business.get(position).business_id;
					mSortTv.setText(mNearItems.get(firstAdapter.curPosition).business.get(position).business_name);
					mSortTv.setTextColor(getResources().getColor(R.color.themecolor));
				}
				// Both levels are saved together, so the next popup reopens on this group with
				// this row highlighted.
				Global.merchant_sort_second_curPosition = position;
				Global.merchant_sort_curPosition = firstAdapter.curPosition;
				isRefresh = true;
				requestItem("client/shop/items", pageNum);

				mPopupWindow.dismiss();
			}

		});

		mPopupWindow.setContentView(view);
		ColorDrawable color = new ColorDrawable(0xffffffff);
		mPopupWindow.setBackgroundDrawable(color);
		mPopupWindow.showAsDropDown(findViewById(R.id.main_div_line));
	}

	/**
	 * The left list shows mCateItems, and the right list shows the children of the saved category,
	 * or of entry 0 when none is saved. A left click applies "全部" or a childless category at once,
	 * or switches the right list. A right click applies that child. Every choice resets paging,
	 * empties Global.title, saves positions and reloads page 1.
	 */
	@SuppressLint("ResourceAsColor")
	public void showTypePopView(final PopupWindow popupWindow) {

		View view = ((LayoutInflater) getContext().getSystemService(getContext().LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_layout, null);
		mLeftLv = (ListView) view.findViewById(R.id.pop_listview_left);
		mRightLv = (ListView) view.findViewById(R.id.pop_listview_right);
		final FirstClassAdapter firstAdapter = new FirstClassAdapter(this, mCateItems);
		firstAdapter.curPosition = Global.merchant_type_curPosition;
		mLeftLv.setAdapter(firstAdapter);

		final SecondClassAdapter secondAdapter = new SecondClassAdapter(this);
		// Before the cate reply arrives, mCateItems is empty and the right list gets no rows.
		if (mCateItems.size() > 0) {
			if (Global.merchant_type_curPosition > -1) {
				secondAdapter.setProducts(mCateItems.get(Global.merchant_type_curPosition).childrens);
			} else {
				secondAdapter.setProducts(mCateItems.get(0).childrens);
			}
			secondAdapter.setType(1);
			secondAdapter.curPosition = Global.merchant_type_second_curPosition;
		}
		mRightLv.setAdapter(secondAdapter);

		firstAdapter.setOnItemClickListener(new FirstClassAdapter.OnItemClickListener() {

			@SuppressLint("ResourceAsColor")
			@Override
			public void onItemClick(FirstClassAdapter adapter, int position) {
				// Entry 0 is the synthetic "全部". An empty cate_id makes requestItem leave the
				// category out of the request.
				if (position == 0) {
					cate_id = ""; // 全部的cate_id
					pageNum = 1;
					isRefresh = true;
					Global.merchant_type_curPosition = 0;
					Global.merchant_type_first_curPosition = 0;
					Global.merchant_type_second_curPosition = -1;
					requestItem("client/shop/items", pageNum);
					mTypeTv.setText("全部");
					// Global.title is emptied on every choice, so only initView's first label ever
					// uses it.
					Global.title = "";
					mTypeTv.setTextColor(getResources().getColor(R.color.themecolor));
					popupWindow.dismiss();
				} else {
					// A category with children only swaps the right list and keeps the popup open.
					// A childless one is applied as the filter at once.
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
						Global.merchant_type_first_curPosition = position;
						Global.merchant_type_second_curPosition = -1;
						requestItem("client/shop/items", pageNum);
						mTypeTv.setText(mCateItems.get(position).title);
						mTypeTv.setTextColor(getResources().getColor(R.color.themecolor));
						popupWindow.dismiss();
					}
					// The clicked row is highlighted in both branches, even when the popup has
					// just been dismissed.
					firstAdapter.curPosition = position;
					firstAdapter.notifyDataSetChanged();
				}
			}
		});

		secondAdapter.setOnItemClickListener(new SecondClassAdapter.OnItemClickListener() {

			@SuppressLint("ResourceAsColor")
			@Override
			public void onItemClick(SecondClassAdapter adapter, int position) {

				// The child's cate_id is turned into a string with + "" before it is sent as the
				// filter.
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
		ColorDrawable color = new ColorDrawable(0xffffffff);
		popupWindow.setBackgroundDrawable(color);
		popupWindow.showAsDropDown(findViewById(R.id.main_div_line));
	}

	/**
	 * True while the area popup's right list holds distance rows. It is set from the saved group
	 * when the popup opens and from each left click.
	 */
	boolean isNear = true;

	/**
	 * After the base handling runs, the refresh indicator is stopped for every failed path.
	 */
	@Override
	public void onFailureOperation(String url, String msg, int code) {
		super.onFailureOperation(url, msg, code);
		// A failed pull-up asks for the same page again next time.
		if (url.equals("client/shop/items") && !isRefresh) {
			pageNum--;
		}
		listView.onRefreshComplete();
	}

	/**
	 * Routes each reply by its request path. The shop reply fills or extends items, and the
	 * category and area replies rebuild the popup data behind their synthetic first entries.
	 */
	@Override
	public void onSuccesOperation(String url, ApiResponse apiResponse) {
		super.onSuccesOperation(url, apiResponse);

		switch (url) {

			case "client/shop/items": {
				// An error value of "0" means success. Any other value shows the server message
				// and leaves the list unchanged, and a failed pull-up asks for the same page again.
				if (apiResponse.error.equals("0")) {
					ProgressHUD.dismiss();

					// Rows in this page. It is added to items, or replaces items when isRefresh is
					// set.
					itemCount = apiResponse.data.items.size();
					if (isRefresh) {
						items.clear();
					}
					for (int i = 0; i < itemCount; i++) {
						items.add(apiResponse.data.items.get(i));
					}

					// Pull up stays enabled only when exactly Global.PAGESIZE rows arrived. Any
					// other count is taken as the last page and leaves pull down only.
					if (itemCount != Global.PAGESIZE) {
						listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					} else {
						listView.setMode(PullToRefreshBase.Mode.BOTH);
					}
					// The adapter gets the same items list that the row click indexes by position
					// - 1.
					groupAdapter.setDatas(items);
					groupAdapter.notifyDataSetChanged();

					listView.onRefreshComplete();
				} else {
					ProgressHUD.dismiss();
					Utils.tipDialog(MerchantActivity.this, apiResponse.message);
					if (!isRefresh) {
						pageNum--;
					}
					listView.onRefreshComplete();
				}
				break;
			}

			// Adds "全部" ahead of the server categories. Without a preceding clear, a second reply
			// would append a duplicate set.
			case "client/shop/cate": {
				if (apiResponse.error.equals("0")) {
					if (isRefresh) {
						mCateItems.clear();
					}
					Data data = new Data();
					data.title = "全部";
					mCateItems.add(data);
					mCateItems.addAll(apiResponse.data.items);
				} else {
					Utils.tipDialog(MerchantActivity.this, apiResponse.message);
				}
				break;
			}

			// The synthetic distance group is added whatever the error value is, so after any
			// reply the area popup has at least its distance rows.
			case "client/shop/business": {
				if (isRefresh) {
					mNearItems.clear();
				}
				Data data = new Data();
				data.area_name = "附近";
				data.arrow_exist = "1";
				// The six rows here match, by index, the range mapping in showSortPopView's
				// right-list click.
				List<Products> item = new ArrayList<Products>();
				Products product1 = new Products();
				product1.business_name = "附近";
				item.add(product1);

				Products product2 = new Products();
				product2.business_name = "1km";
				item.add(product2);

				Products product3 = new Products();
				product3.business_name = "3km";
				item.add(product3);

				Products product4 = new Products();
				product4.business_name = "5km";
				item.add(product4);

				Products product5 = new Products();
				product5.business_name = "10km";
				item.add(product5);

				Products product6 = new Products();
				product6.business_name = "全城";
				item.add(product6);
				data.business = item;

				mNearItems.add(data);
				if (apiResponse.error.equals("0")) {
					for (int i = 0; i < apiResponse.data.items.size(); i++) {
						mNearItems.add(apiResponse.data.items.get(i));
					}
				}

				// arrow_exist is "1" for groups with districts and "0" otherwise. Group 0 always
				// has six rows, so it always gets "1".
				for (int i = 0; i < mNearItems.size(); i++) {
					if (mNearItems.get(i).business.size() != 0) {
						mNearItems.get(i).arrow_exist = "1";
					} else {
						mNearItems.get(i).arrow_exist = "0";
					}
				}
				break;
			}
			default:
				break;
		}
	}

}
