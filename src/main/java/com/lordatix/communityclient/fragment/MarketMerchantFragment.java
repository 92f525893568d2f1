/*
 * Loads one shop's details with a single request and fills the header, rating, delivery terms,
 * notice, address, opening hours, phone and a list of offer rows from the reply. initView binds
 * the views, attaches the discount adapter and sends the request. onSuccesOperation stores the
 * detail, overwrites the app-wide Global.share, fills the views and builds the paired infos and
 * isHas lists passed to ShopDiscountAdapter. onClick later uses the stored detail to open a map or
 * a dial prompt. setShop_id has to run before the view is created, since the request sends
 * shop_id.
 */
package com.lordatix.communityclient.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.lordatix.communityclient.BaseFragment;
import com.lordatix.communityclient.R;
import com.lordatix.communityclient.activity.ShopMapActivity;
import com.lordatix.communityclient.adapter.ShopDiscountAdapter;
import com.lordatix.communityclient.model.Api;
import com.lordatix.communityclient.model.Detail;
import com.lordatix.communityclient.utils.ApiResponse;
import com.lordatix.communityclient.utils.Global;
import com.lordatix.communityclient.utils.HttpUtil;
import com.lordatix.communityclient.utils.Utils;
import com.lordatix.communityclient.widget.ListViewForScrollView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MarketMerchantFragment extends BaseFragment implements
		OnClickListener {

	private ImageView mPicIv;
	private TextView mNameTv;
	private RatingBar mEvaRb;
	private TextView mSaleTv;
	private TextView mSendPriceTv;
	private TextView mDeliveryTv;
	private TextView mDistributionTv;
	private TextView mNoticeTv;
	private ListViewForScrollView mActionLv;
 	private TextView mShopAddrTv;
	private TextView mShopOpentimeTv;
	private TextView mShopPhoneTv;
	private ImageView mDialPhoneIv;
	private String shop_id;
	private ShopDiscountAdapter discountAdapter;

	/**
	 * Null until the detail request succeeds; both click cases in onClick read it.
	 */
	private Detail waimai_detail;
	public void setShop_id(String shop_id) {
		this.shop_id = shop_id;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_merchant, null);
		initView(view);
		return view;
	}

	/**
	 * Only the texts of the offer rows that apply, in row order: the first-order amount, the offer
	 * title, then a payment-mode code, so between zero and three entries per response.
	 */
	private List<String> infos = new ArrayList<>();
	/**
	 * One flag per fixed row slot, three per successful response, letting the adapter tell which
	 * slots have an entry in infos.
	 */
	private List<Boolean> isHas = new ArrayList<>();
	private void initView(View view) {
		mPicIv = (ImageView) view.findViewById(R.id.merchant_pic);
		mNameTv = (TextView) view.findViewById(R.id.merchant_name);
		mEvaRb = (RatingBar) view.findViewById(R.id.evaluation_rb);
		mSaleTv = (TextView) view.findViewById(R.id.merchant_sale);
		mSendPriceTv = (TextView) view.findViewById(R.id.merchant_send_price);
		mDeliveryTv = (TextView) view.findViewById(R.id.merchant_delivery);
		mDistributionTv = (TextView) view
				.findViewById(R.id.merchant_distribution);
		mNoticeTv = (TextView) view.findViewById(R.id.merchant_notice);
		mActionLv = (ListViewForScrollView) view
				.findViewById(R.id.merchant_listview);
		
		mShopAddrTv = (TextView) view.findViewById(R.id.merchant_addr);
		mShopOpentimeTv = (TextView) view
				.findViewById(R.id.merchant_opentime);
		mShopPhoneTv = (TextView) view.findViewById(R.id.merchant_phone);
		mDialPhoneIv = (ImageView) view.findViewById(R.id.merchant_dial_phone);
		
		
		discountAdapter = new ShopDiscountAdapter(getActivity());
		mActionLv.setAdapter(discountAdapter);
		
		// Only the address is made clickable here; the dial icon gets its listener only once a
		// phone number has arrived.
		mShopAddrTv.setOnClickListener(this);
		requestShopInfos();
	}

	private void requestShopInfos() {
		RequestParams params = new RequestParams(this);
		JSONObject obj = new JSONObject();
		try {
			obj.put("shop_id", shop_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String data = obj.toString();
		params.addFormDataPart("data", data);
		HttpUtil.post("client/waimai/shop/detail", params, this);
	}

	@Override
	public void onSuccesOperation(String url, ApiResponse apiResponse) {
		super.onSuccesOperation(url, apiResponse);
		// 根据不同的请求进行不同的操作
		switch (url) {
		// 获取商家详情
		case "client/waimai/shop/detail":
			if (apiResponse.error.equals("0")) {
				waimai_detail = apiResponse.data.waimai_detail;
				Global.share = apiResponse.data.share;
				mNameTv.setText(waimai_detail.title);
				DecimalFormat df=new DecimalFormat("#");
				// With no comments the rating is 0 and no division takes place; otherwise the
				// average is formatted with pattern "#", so the bar gets a whole number.
				if(waimai_detail.comments == 0){
					mEvaRb.setRating(0);
				}else {
					mEvaRb.setRating(Float.parseFloat(df.format(Double.parseDouble(""+waimai_detail.score/waimai_detail.comments))));
				}
				mSaleTv.setText("月售"+waimai_detail.orders);
				Utils.displayImage(Api.IMAGE_ADDRESS+waimai_detail.logo, mPicIv);
				mSendPriceTv.setText("¥"+waimai_detail.min_amount);
				mDeliveryTv.setText(waimai_detail.pei_time+"分钟");
				// A freight price of exactly "0" shows the free label instead of a price.
				if(waimai_detail.freight_price.equals("0")){
					mDistributionTv.setText("免");
				}else {
					mDistributionTv.setText("¥"+waimai_detail.freight_price);
				}
				
				if(Utils.isEmpty(waimai_detail.info)){
					mNoticeTv.setText("商家尚无公告");
				}else {
					mNoticeTv.setText(waimai_detail.info);
				}
				// Exactly "0.00" means no first-order offer and adds only a false flag; any other
				// string, such as "5.00", fills the first slot.
				if (waimai_detail.first_amount.equals("0.00")) {
					isHas.add(false);
				} else {
					infos.add(waimai_detail.first_amount);
					isHas.add(true);
				}
				if (!Utils.isEmpty(waimai_detail.youhui_title)) {
					infos.add(waimai_detail.youhui_title);
					isHas.add(true);
				} else {
					isHas.add(false);
				}
				// Payment mode becomes a code in infos: online and on delivery gives "0", online
				// only "1", on delivery only "2", neither "3"; any other flag values add no code,
				// yet the third flag below is still true.
				if (waimai_detail.online_pay.equals("1") && waimai_detail.is_daofu.equals("1")) {
					infos.add("0");
				} else if (waimai_detail.online_pay.equals("1") && waimai_detail.is_daofu.equals("0")){
					infos.add("1");
				}
				else if (waimai_detail.online_pay.equals("0") && waimai_detail.is_daofu.equals("1")) {
					infos.add("2");
				}else if (waimai_detail.online_pay.equals("0") && waimai_detail.is_daofu.equals("0")) {
					infos.add("3");
				}
				isHas.add(true);
				mShopAddrTv.setText(waimai_detail.addr);
				mShopOpentimeTv.setText("营业时间：周一至周日 "+waimai_detail.yy_stime+"-"+waimai_detail.yy_ltime);
				// 商家联系方式展示
				if (Utils.isEmpty(waimai_detail.phone)) {
					mShopPhoneTv.setText("联系商家：暂无号码");
					mDialPhoneIv.setVisibility(View.GONE);
				} else {
					mShopPhoneTv.setText("联系商家："
							+ Utils.HidePhone(waimai_detail.phone));
					mDialPhoneIv.setVisibility(View.VISIBLE);
					mDialPhoneIv.setOnClickListener(this);
				}
				discountAdapter.setInfos(infos);
				discountAdapter.setIsHas(isHas);
				discountAdapter.notifyDataSetChanged();
				if(waimai_detail.yysj_status.equals("0")){
				}
			}

			break;

		}
	}

	@Override
	public void onFailureOperation(String url, String msg, int code) {
		super.onFailureOperation(url, msg, code);
		// On failure only a toast appears; the views keep their layout defaults and waimai_detail
		// stays null.
		Toast.makeText(getActivity(), "网络异常请检查网网络", Toast.LENGTH_SHORT).show();

	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		// Reads waimai_detail, which is only set once the detail request succeeds; until then a
		// tap does nothing.
		case R.id.merchant_addr:
			if (waimai_detail == null) {
				break;
			}
			// 打开商家位置地图
			if (Utils.isEmpty(waimai_detail.lat)) {
				Toast.makeText(getActivity(), "该商家尚未开通地图展示",
						Toast.LENGTH_SHORT).show();
			} else {
				intent = new Intent();
				intent.setClass(getActivity(), ShopMapActivity.class);
				intent.putExtra("title", waimai_detail.title);
				intent.putExtra("lat", waimai_detail.lat);
				intent.putExtra("lng", waimai_detail.lng);
				startActivity(intent);
			}

			break;
		// Reachable only after a reply with a phone number, so waimai_detail is set; the full
		// number is dialled, while the text view shows the masked form from HidePhone.
		case R.id.merchant_dial_phone:
			// 拨打电话
			Utils.dialPhone(getActivity(),
					"您确认要拨打商家电话", waimai_detail.phone);
			break;
		default:
			break;
		}
	}
}
