/*
 * Lists neighbourhood posts held in the datas list of BaseAdp, which also supplies mInflater. Each
 * row view is inflated once, with its children cached in a ViewHolder kept as the view's tag.
 * Every bind loads the poster's face image and sets the name, time and content.
 */
package com.lordatix.communityclient.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordatix.communityclient.BaseAdp;
import com.lordatix.communityclient.R;
import com.lordatix.communityclient.model.Api;
import com.lordatix.communityclient.model.Data;
import com.lordatix.communityclient.utils.Utils;

/**
 * 社区邻里 posts: author, time and text.
 */
public class XiaoQuNeighboursAdapter extends BaseAdp {

    public XiaoQuNeighboursAdapter(Context context) {
        super(context);
    }

    /**
     * One holder per inflated row; its four views are found once and reused while the row is
     * recycled.
     */
    private final class ViewHolder {
        private ImageView mFaceIv;
        private TextView mNameTv;
        private TextView mDateTv;
        private TextView mContentTv;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.adapter_xiaoqu_neighbours, null);
            holder.mFaceIv = (ImageView) convertView.findViewById(R.id.neighbours_face);
            holder.mNameTv = (TextView) convertView.findViewById(R.id.neighbours_name);
            holder.mDateTv = (TextView) convertView.findViewById(R.id.neighbours_date);
            holder.mContentTv = (TextView) convertView.findViewById(R.id.neighbours_content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Data item = datas.get(position);
        Utils.displayImage(Api.IMAGE_ADDRESS + item.face, holder.mFaceIv);
        holder.mNameTv.setText(item.nickname);
        // Unlike shop comments, posts show hours and minutes as well as the day.
        holder.mDateTv.setText(Utils.convertDate(item.dateline, "yyyy-MM-dd HH:mm"));
        holder.mContentTv.setText(item.content);
        return convertView;
    }
}
