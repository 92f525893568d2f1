/*
 * Shows the cash coupons of one shop by reusing the tuan row layout and TuanAdapter.TuanHolder.
 * Each row shows picture, title and the price prefixed with ¥.
 */
package com.lordatix.communityclient.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.lordatix.communityclient.BaseAdp;
import com.lordatix.communityclient.R;
import com.lordatix.communityclient.model.Api;
import com.lordatix.communityclient.model.Data;
import com.lordatix.communityclient.utils.Utils;

/**
 * 现金券 of one shop: picture, title and price.
 */
public class CashAdapter extends BaseAdp {

    public CashAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TuanAdapter.TuanHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adapter_tuan, null);
            holder = new TuanAdapter.TuanHolder(convertView);
            // Market price and sales are hidden only when a row is inflated; rows recycled within
            // this adapter come from these inflations, so they stay hidden.
            holder.mMarketPriceTv.setVisibility(View.GONE);
            holder.mSalesTv.setVisibility(View.GONE);
        } else {
            holder = (TuanAdapter.TuanHolder) convertView.getTag();
        }
        Data item = datas.get(position);
        // The picture URL is the image address prefix followed by the item's photo path.
        Utils.displayImage(Api.IMAGE_ADDRESS + item.photo, holder.mPicIv);
        holder.mTitleTv.setText(item.title);
        holder.mPriceTv.setText("¥" + item.price);
        return convertView;
    }
}
