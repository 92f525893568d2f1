/*
 * Lists the products of one points-mall order. Each PointItems row shows its photo, loaded from
 * Api.IMAGE_ADDRESS plus product_photo, and its name, price, points and quantity. The caller hands
 * over the list through setProducts and must then refresh the list view itself, because the setter
 * does not notify it.
 */
package com.lordatix.communityclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordatix.communityclient.R;
import com.lordatix.communityclient.model.Api;
import com.lordatix.communityclient.model.PointItems;
import com.lordatix.communityclient.utils.Utils;

import java.util.List;

/**
 * The products of one points-mall order.
 */
public class FoundOrderDetailAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater mInflater;
    private List<PointItems> products;

    public FoundOrderDetailAdapter(Context context) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
    }

    /**
     * Stores the reference without copying it or notifying the list. Call notifyDataSetChanged
     * afterwards so the list redraws.
     */
    public void setProducts(List<PointItems> products) {
        this.products = products;
    }

    @Override
    public int getCount() {
        // There are zero rows until setProducts is given a non-null list.
        return this.products == null ? 0 : this.products.size();
    }

    @Override
    public Object getItem(int position) {
        return this.products.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Caches the five child views of one inflated row; it is kept as the row's tag.
     */
    private final class ViewHolder {
        private ImageView mPicIv;
        private TextView mTitleTv;
        private TextView mPriceTv;
        private TextView mJifenTv;
        private TextView mNumberTv;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = this.mInflater.inflate(R.layout.adapter_found_order_detail, null);
            holder.mPicIv = (ImageView) convertView.findViewById(R.id.detail_pic_iv);
            holder.mTitleTv = (TextView) convertView.findViewById(R.id.detail_title_tv);
            holder.mPriceTv = (TextView) convertView.findViewById(R.id.detail_price_tv);
            holder.mJifenTv = (TextView) convertView.findViewById(R.id.detail_jifen_tv);
            holder.mNumberTv = (TextView) convertView.findViewById(R.id.detail_number_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        PointItems item = this.products.get(position);
        // The photo path is relative, so the server prefix goes in front of it. The loading itself
        // is left to Utils.displayImage.
        Utils.displayImage(Api.IMAGE_ADDRESS + item.product_photo, holder.mPicIv);
        holder.mTitleTv.setText(item.product_name);
        // The currency string resource goes before the price, while the points unit goes after the
        // number. For example, product_price 12.5 shows as that symbol followed by 12.5.
        holder.mPriceTv.setText(this.context.getString(R.string.¥) + item.product_price);
        holder.mJifenTv.setText(item.product_jifen + this.context.getString(R.string.积分));
        // A quantity of 3 shows as x3.
        holder.mNumberTv.setText("x" + item.product_number);
        return convertView;
    }
}
