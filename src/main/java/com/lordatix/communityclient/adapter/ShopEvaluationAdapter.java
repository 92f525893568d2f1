/*
 * Lists a shop's comments from a ShopComment list set through setDatas. Each row view is inflated
 * once, and its child views are cached in a ViewHolder stored as the view's tag. Recycled rows
 * therefore skip findViewById and only get their content rebound. Faces load through
 * Utils.displayImage from Api.IMAGE_ADDRESS plus the comment's face path.
 */
package com.lordatix.communityclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lordatix.communityclient.R;
import com.lordatix.communityclient.model.Api;
import com.lordatix.communityclient.model.ShopComment;
import com.lordatix.communityclient.utils.Utils;

import java.util.List;

/**
 * A shop's comments: face, nickname, stars, time and text.
 */
public class ShopEvaluationAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<ShopComment> datas;

    public ShopEvaluationAdapter(Context context) {
        this.mInflater = LayoutInflater.from(context);
    }

    /**
     * Stores the reference only. Nothing here calls notifyDataSetChanged, so new data appears once
     * the list redraws its rows.
     */
    public void setDatas(List<ShopComment> datas) {
        this.datas = datas;
    }

    @Override
    public int getCount() {
        return this.datas == null ? 0 : this.datas.size();
    }

    @Override
    public Object getItem(int position) {
        return this.datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Caches the five child views of one row, so they are looked up once per inflated view.
     */
    private final class ViewHolder {
        private ImageView mFaceIv;
        private TextView mNameTv;
        private RatingBar mScoreRb;
        private TextView mDateTv;
        private TextView mContentTv;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means a fresh row: inflate it, look up the children and attach the
        // holder as the tag. Otherwise the tag set here is read back.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = this.mInflater.inflate(R.layout.adapter_shop_evaluation, null);
            holder.mFaceIv = (ImageView) convertView.findViewById(R.id.evaluation_face);
            holder.mNameTv = (TextView) convertView.findViewById(R.id.evaluation_name);
            holder.mScoreRb = (RatingBar) convertView.findViewById(R.id.evaluation_rb);
            holder.mDateTv = (TextView) convertView.findViewById(R.id.evaluation_date);
            holder.mContentTv = (TextView) convertView.findViewById(R.id.evaluation_content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ShopComment item = this.datas.get(position);
        Utils.displayImage(Api.IMAGE_ADDRESS + item.face, holder.mFaceIv);
        holder.mNameTv.setText(item.nickname);
        // The score goes through Utils.toFloat before it sets the stars. The dateline below is
        // printed as a day only.
        holder.mScoreRb.setRating(Utils.toFloat(item.score));
        holder.mDateTv.setText(Utils.convertDate(item.dateline, "yyyy-MM-dd"));
        holder.mContentTv.setText(item.content);
        return convertView;
    }
}
