/*
 * Fills the category grid of the points mall from a list of Services. Each cell shows the item's
 * photo from Api.IMAGE_ADDRESS and its cate_name. The grid stays empty until setItems supplies a
 * list.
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
import com.lordatix.communityclient.model.Services;
import com.lordatix.communityclient.utils.Utils;

import java.util.List;

/**
 * Category grid of the points mall: icon and name.
 */
public class MallTitleAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<Services> items;

    public MallTitleAdapter(Context context) {
        this.mInflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the list by reference without notifying the grid, so the caller must refresh it.
     */
    public void setItems(List<Services> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return this.items == null ? 0 : this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only for a fresh cell. A recycled cell keeps its layout, and its image and name
        // are overwritten below.
        if (convertView == null) {
            convertView = this.mInflater.inflate(R.layout.adapter_mall_title, null);
        }
        ImageView picIv = (ImageView) convertView.findViewById(R.id.mall_title_pic);
        TextView nameTv = (TextView) convertView.findViewById(R.id.mall_title_name);
        Utils.displayImage(Api.IMAGE_ADDRESS + this.items.get(position).photo, picIv);
        nameTv.setText(this.items.get(position).cate_name);
        return convertView;
    }
}
