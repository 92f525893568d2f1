/*
 * Backs a selectable list whose rows come from one of three sources chosen by type: products for
 * types 1 and 3, cate for type 4, and the infos array with matching images for any other type.
 * Callers set the data and the type through the setters. getCount, getItem and getView then all
 * branch on that same value. The row at curPosition is drawn in themecolor with the selected icon
 * visible, while the others use title_color with the icon gone. A tap on a row is passed to the
 * registered OnItemClickListener together with its position.
 */
package com.lordatix.communityclient.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordatix.communityclient.R;
import com.lordatix.communityclient.model.PointItems;
import com.lordatix.communityclient.model.Products;

import java.util.List;

public class SecondClassAdapter extends BaseAdapter {

	/**
	 * Index of the highlighted row. It is public so callers can move it and then refresh the list,
	 * and it starts at 0, so the first row is highlighted by default.
	 */
	public int curPosition = 0;
	private Context context;
	private String[] infos;
	private List<Products> products;
	private int[] images;
	private List<PointItems> cate;
	/**
	 * Selects the data source. Left at its default of 0, it falls into the infos branch.
	 */
	private int type;
	private OnItemClickListener mOnItemClickListener;

	public SecondClassAdapter(Context context) {
		this.context = context;
	}

	public void setCate(List<PointItems> cate) {
		this.cate = cate;
	}

	public void setProducts(List<Products> products) {
		this.products = products;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setInfos(String[] infos) {
		this.infos = infos;
	}

	public void setImages(int[] images) {
		this.images = images;
	}

	public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
		this.mOnItemClickListener = mOnItemClickListener;
	}

	@Override
	public int getCount() {
		// A null source counts as empty, so the list can be shown before its data is set. For
		// example, type 4 with three cate entries gives 3, and type 2 with infos still null gives
		// 0.
		return type == 1 || type == 3 ? products == null ? 0 : products.size()
				: type == 4 ? cate == null ? 0 : cate.size()
						: infos == null ? 0 : infos.length;
	}

	@Override
	public Object getItem(int position) {
		// Unlike getCount, this method does not check for null. It relies on being asked only for
		// positions below getCount.
		return type == 1 ? products.get(position) : type == 3 ? products
				.get(position) : type == 4 ? cate.get(position) : infos[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.right_listview_item, null);
			holder.nameTV = (TextView) convertView
					.findViewById(R.id.right_item_name);

			holder.linear = (LinearLayout) convertView
					.findViewById(R.id.right_ll);
			holder.mPicIv = (ImageView) convertView.findViewById(R.id.right_pic);
			holder.mSelectedIv = (ImageView) convertView.findViewById(R.id.selected_pic);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Types 1 and 3 read different fields of Products: title for type 1 and business_name for
		// type 3.
		if (type == 1) {
			holder.mPicIv.setVisibility(View.GONE);
			holder.nameTV.setText(products.get(position).title);

			if(position == curPosition){
				holder.nameTV.setTextColor(context.getResources()
						.getColor(R.color.themecolor));
				holder.mSelectedIv.setVisibility(View.VISIBLE);
			}else {
				holder.nameTV.setTextColor(context.getResources()
						.getColor(R.color.title_color));
				holder.mSelectedIv.setVisibility(View.GONE);
			}
		}else if(type == 3){
			holder.mPicIv.setVisibility(View.GONE);
			// The size check only guards the text and highlight; the picture is hidden either way.
			if (products.size() > 0){
				holder.nameTV.setText(products.get(position).business_name);
				if (position == curPosition){
					holder.mSelectedIv.setVisibility(View.VISIBLE);
					holder.nameTV.setTextColor(context.getResources()
							.getColor(R.color.themecolor));
				}else {
					holder.mSelectedIv.setVisibility(View.GONE);
					holder.nameTV.setTextColor(context.getResources()
							.getColor(R.color.title_color));
				}
			}
		}else if(type == 4){
			holder.mPicIv.setVisibility(View.GONE);
			if (cate.size() > 0){
				holder.nameTV.setText(cate.get(position).title);
				if (position == curPosition){
					holder.mSelectedIv.setVisibility(View.VISIBLE);
					holder.nameTV.setTextColor(context.getResources()
							.getColor(R.color.themecolor));
				}else {
					holder.mSelectedIv.setVisibility(View.GONE);
					holder.nameTV.setTextColor(context.getResources()
							.getColor(R.color.title_color));
				}
			}
		} else {

			// Only this branch shows the picture and sets a white background. images must hold an
			// entry for every index of infos, or images[position] throws.
			holder.mPicIv.setVisibility(View.VISIBLE);
			holder.mPicIv.setVisibility(View.VISIBLE);
			holder.linear.setBackgroundResource(R.color.white);
			holder.nameTV.setText(infos[position]);
			holder.mPicIv.setImageResource(images[position]);

			if (position == curPosition){
				holder.mSelectedIv.setVisibility(View.VISIBLE);
				holder.nameTV.setTextColor(context.getResources()
						.getColor(R.color.themecolor));
			}else {
				holder.mSelectedIv.setVisibility(View.GONE);
				holder.nameTV.setTextColor(context.getResources()
						.getColor(R.color.title_color));
			}


		}

		// The listener is set again on every bind so that it captures this call's position. It is
		// called without a null check, so setOnItemClickListener must be called before any row can
		// be tapped.
		holder.linear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mOnItemClickListener.onItemClick(SecondClassAdapter.this,
						position);
			}
		});
		return convertView;
	}

	private class ViewHolder {
		TextView nameTV;
		LinearLayout linear;
		ImageView mPicIv;
		ImageView mSelectedIv;
	}

	public interface OnItemClickListener {
		void onItemClick(SecondClassAdapter parent, int position);
	}
}
