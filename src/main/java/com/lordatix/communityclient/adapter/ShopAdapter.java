/*
 * Binds shop rows from BaseAdp's Data list into adapter_shop, with a holder cached in each row's
 * tag. Each bind shows a status label when either status field is "0", loads the logo from
 * Api.IMAGE_ADDRESS, and sets the name, order count, distance label and score. It then builds one
 * fee line from min_amount, freight_price and pei_time, after first writing default values into
 * any of those fields that are empty.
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
import com.lordatix.communityclient.utils.Utils;

/**
 * 周边列表listview adapter
 */
public class ShopAdapter extends BaseAdp {

    /**
     * Own inflater and context set in the constructor. They hide the fields with the same names
     * that ServerAdapter uses from BaseAdp.
     */
    private LayoutInflater mInflater;
    protected Context context;

    public ShopAdapter(Context context) {
        super(context);

        this.mInflater = LayoutInflater.from(context);
        this.context = context;
    }

    private final class ViewHolder {
        private ImageView mPicIv;
        private TextView mStatusTv;
        private TextView mNameTv;
        private RatingBar mScoreRb;
        private TextView mSalesTv;
        private TextView mJuliTv;
        private TextView mFeeTv;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.adapter_shop, null);

            holder.mPicIv = (ImageView) convertView.findViewById(R.id.shop_pic);
            holder.mStatusTv = (TextView) convertView.findViewById(R.id.status);
            holder.mNameTv = (TextView) convertView.findViewById(R.id.shop_name);
            holder.mSalesTv = (TextView) convertView.findViewById(R.id.shop_sales);
            holder.mJuliTv = (TextView) convertView.findViewById(R.id.shop_juli);
            holder.mFeeTv = (TextView) convertView.findViewById(R.id.shop_fee);
            holder.mScoreRb = (RatingBar) convertView.findViewById(R.id.shop_score_rb);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Data items = datas.get(position);
        // The label shows when either field equals "0". Both fields must be non-null, or equals
        // throws.
        if (items.yy_status.equals("0") || items.yysj_status.equals("0")) {
            holder.mStatusTv.setVisibility(View.VISIBLE);
        } else {
            holder.mStatusTv.setVisibility(View.GONE);
        }

        Utils.displayImage(Api.IMAGE_ADDRESS + items.logo, holder.mPicIv);
        holder.mNameTv.setText(items.title);
        holder.mSalesTv.setText("月售：" + items.orders);
        holder.mJuliTv.setText(items.juli_label);
        // score must parse as a float; "4.5" asks the bar for four and a half stars.
        holder.mScoreRb.setRating(Float.parseFloat(items.score));
        // The defaults are written back into the Data item itself, so later binds and any other
        // reader of the list see 30 for pei_time and 0 for min_amount and freight_price.
        if (Utils.isEmpty(items.pei_time)) {
            items.pei_time = "30";
        }
        if (Utils.isEmpty(items.min_amount)){
            items.min_amount = "0";
        }
        if (Utils.isEmpty(items.freight_price)){
            items.freight_price = "0";
        }
        // For example, min_amount "20", an empty freight_price and pei_time "45" give
        // "¥20起送|免配送费|45分钟送达". A freight_price of "5" instead puts "¥5配送费" in the middle segment.
        if (items.freight_price.equals("0")){
            holder.mFeeTv.setText("¥" + items.min_amount + "起送|" + "免配送费"
                    + "|" + items.pei_time + "分钟送达");
        } else {
            holder.mFeeTv.setText("¥" + items.min_amount + "起送|" + "¥" + items.freight_price
                    + "配送费"
                    + "|" + items.pei_time + "分钟送达");
        }


        return convertView;
    }
}
