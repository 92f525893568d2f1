/*
 * Binds review rows from BaseAdp's datas list: reviewer face, nickname, star score, date and text.
 * The views are cached in a ViewHolder tag. Each field is guarded or shown as it is, so a Data
 * object with empty fields still renders.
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
 * 评价 rows: reviewer, stars, date and text.
 */
public class MarketEvaluationAdapter extends BaseAdp {

    public MarketEvaluationAdapter(Context context) {
        super(context);
    }

    /**
     * Holds the five views of one review row; it is kept as the row's tag.
     */
    private final class ViewHolder {
        private ImageView mFaceIv;
        private TextView mNameTv;
        private RatingBar mScoreRb;
        private TextView mTimeTv;
        private TextView mContentTv;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.adapter_market_evaluation, null);
            holder.mFaceIv = (ImageView) convertView.findViewById(R.id.eva_face);
            holder.mNameTv = (TextView) convertView.findViewById(R.id.eva_name);
            holder.mScoreRb = (RatingBar) convertView.findViewById(R.id.eva_rb);
            holder.mTimeTv = (TextView) convertView.findViewById(R.id.eva_time);
            holder.mContentTv = (TextView) convertView.findViewById(R.id.eva_content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Rows may be blank Data objects (WaimaiEvaluationFragment), so empty fields show nothing.
        Data comment = datas.get(position);
        // An empty face passes an empty string rather than a path made of the server prefix alone.
        // What the loader then shows is left to Utils.displayImage.
        Utils.displayImage(Utils.isEmpty(comment.face) ? "" : Api.IMAGE_ADDRESS + comment.face, holder.mFaceIv);
        holder.mNameTv.setText(comment.nickname);
        // The score is used directly as the star count, unlike the shop list, which divides a
        // total by the number of comments. For example, "4" shows four stars, and an empty score
        // shows 0.
        holder.mScoreRb.setRating(Utils.isEmpty(comment.score) ? 0 : Float.parseFloat(comment.score));
        // Only the date is shown here, without the time of day.
        holder.mTimeTv.setText(Utils.convertDate(comment.dateline, "yyyy-MM-dd"));
        holder.mContentTv.setText(comment.content);
        return convertView;
    }
}
