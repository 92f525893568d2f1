/*
 * Binds shop rows from BaseAdp's datas list: logo, name, average-rating stars, average spend per
 * person, category and distance label. Each row caches its six views in a ViewHolder tag. The star
 * value is derived from two string fields rather than read directly.
 */
package com.lordatix.communityclient.adapter;

import android.content.Context;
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
 * 商家列表 rows (home page and merchant tab).
 */
public class GroupListAdapter extends BaseAdp {

    public GroupListAdapter(Context context) {
        super(context);
    }

    /**
     * Holds the six views of one row. It is stored as the row's tag so recycled rows skip the
     * lookups.
     */
    private final class ViewHolder {
        private ImageView mPicIv;
        private TextView mNameTv;
        private RatingBar mScoreRb;
        private TextView mPriceTv;
        private TextView mCateTv;
        private TextView mJuliTv;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.adapter_group_list, null);
            holder.mPicIv = (ImageView) convertView.findViewById(R.id.group_pic);
            holder.mNameTv = (TextView) convertView.findViewById(R.id.group_name);
            holder.mScoreRb = (RatingBar) convertView.findViewById(R.id.group_rb);
            holder.mPriceTv = (TextView) convertView.findViewById(R.id.group_price);
            holder.mCateTv = (TextView) convertView.findViewById(R.id.group_cate);
            holder.mJuliTv = (TextView) convertView.findViewById(R.id.group_juli);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Data shop = datas.get(position);
        Utils.displayImage(Api.IMAGE_ADDRESS + shop.logo, holder.mPicIv);
        holder.mNameTv.setText(shop.title);
        // score is the total of all ratings, so the stars are score / comments.
        if (Utils.isEmpty(shop.comments) || "0".equals(shop.comments)) {
            // When there are no comments, whether the field is empty or "0", the row gets zero
            // stars and no division by zero happens.
            holder.mScoreRb.setRating(0);
        } else {
            // For example, score "18" over comments "4" gives 4.5 stars. Both strings must parse
            // as numbers, since parseFloat throws NumberFormatException on non-numeric text.
            holder.mScoreRb.setRating(Float.parseFloat(shop.score) / Float.parseFloat(shop.comments));
        }
        // avg_amount is shown exactly as received, after the per-person label and the currency
        // sign.
        holder.mPriceTv.setText("人均：¥" + shop.avg_amount);
        holder.mCateTv.setText(shop.cate_title);
        // The distance text comes ready-made in juli_label; nothing is computed here.
        holder.mJuliTv.setText(shop.juli_label);
        return convertView;
    }
}
