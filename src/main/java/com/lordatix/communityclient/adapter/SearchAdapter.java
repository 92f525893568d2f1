/*
 * Fills each row of a shop list from the Data items held by BaseAdp, reusing row views through a
 * holder stored in the view's tag. getView inflates adapter_search_shop only when no recycled row
 * is passed in and caches its child views. On every bind it loads the logo from Api.IMAGE_ADDRESS
 * plus the item's logo path, sets the text fields, computes a whole-number star rating and shows
 * or hides four flag icons.
 */
package com.lordatix.communityclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lordatix.communityclient.BaseAdp;
import com.lordatix.communityclient.R;
import com.lordatix.communityclient.model.Api;
import com.lordatix.communityclient.model.Data;
import com.lordatix.communityclient.utils.LogUtils;
import com.lordatix.communityclient.utils.Utils;

/**
 * 周边列表listview adapter
 *
 */
public class SearchAdapter extends BaseAdp {

	/**
	 * Has the same name as the inflater that ServerAdapter uses from BaseAdp, so inside this class
	 * it hides that one; it is built from the constructor's context.
	 */
	private LayoutInflater mInflater;

	public SearchAdapter(Context context) {
		super(context);

		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Caches the row's child views so findViewById runs once per inflated row instead of on every
	 * recycle.
	 */
	private final class ViewHolder {
		private ImageView mShopIv;
		private TextView mShopNameTv;
		private TextView mPriceTv;
		private TextView mShopTypeTv;
		private TextView mShopDistanceTv;
		private RatingBar ratingBar;
		private ImageView mWaiIv;
		private ImageView mTuanIv;
		private ImageView mHuiIv;
		private ImageView mQuanIv;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A null convertView means there is no recycled row: inflate one, look up its children
		// once and keep them in the tag. Otherwise the cached holder is read back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.adapter_search_shop, null);

			holder.mShopIv = (ImageView) convertView.findViewById(R.id.iv_collection_product);

			holder.mShopNameTv = (TextView) convertView
					.findViewById(R.id.tv_shop_name);
			holder.mPriceTv = (TextView) convertView.findViewById(R.id.tv_price);
			holder.mShopTypeTv = (TextView) convertView
					.findViewById(R.id.tv_shop_type);
			holder.mShopDistanceTv = (TextView) convertView
					.findViewById(R.id.tv_shop_distance);
			holder.ratingBar = (RatingBar) convertView
					.findViewById(R.id.collection_ratingbar);

			holder.mWaiIv = (ImageView) convertView.findViewById(R.id.iv_wai);
			holder.mTuanIv = (ImageView) convertView.findViewById(R.id.iv_tuan);
			holder.mHuiIv = (ImageView) convertView.findViewById(R.id.iv_hui);
			holder.mQuanIv = (ImageView) convertView.findViewById(R.id.iv_quan);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Data shop = datas.get(position);

		Utils.displayImage(Api.IMAGE_ADDRESS + shop.logo, holder.mShopIv);

		holder.mShopNameTv.setText(shop.title);
		holder.mShopTypeTv.setText(shop.cate_title);
		holder.mPriceTv.setText("￥"+shop.avg_amount);
		int stars;
		// A comment count of exactly "0" gives zero stars, which also keeps the division below
		// from dividing by zero.
		if ("0".equals(shop.comments)){
			stars = 0;
		}else{
			// Average score by integer division, truncated: a score of "14" over "3" comments
			// gives 4. Both strings must parse as int, or parseInt throws.
			stars = Integer.parseInt(shop.score)/Integer.parseInt(shop.comments);
		}

		LogUtils.e("---------starts", stars+"");


		// The int is widened to float for the rating bar, so only whole stars are ever shown here.
		holder.ratingBar.setRating(stars);
		//买单
		if("1".equals(shop.have_maidan)){
			// Each flag icon is shown only when its field is exactly "1". Any other value,
			// including null, sets it to GONE, so the icon also gives up its layout space.
			holder.mHuiIv.setVisibility(View.VISIBLE);
		}else{
			holder.mHuiIv.setVisibility(View.GONE);
		}
		//券
		if("1".equals(shop.have_quan)){
			holder.mQuanIv.setVisibility(View.VISIBLE);
		}else{
			holder.mQuanIv.setVisibility(View.GONE);
		}
		//外卖
		if("1".equals(shop.have_waimai)){
			holder.mWaiIv.setVisibility(View.VISIBLE);
		}else{
			holder.mWaiIv.setVisibility(View.GONE);
		}
		//团购
		if("1".equals(shop.have_tuan)){
			holder.mTuanIv.setVisibility(View.VISIBLE);
		}else{
			holder.mTuanIv.setVisibility(View.GONE);
		}
		holder.mShopDistanceTv.setText(shop.juli_label);


		return convertView;
	}
}
