/*
 * Fills a grid with the function shortcuts passed to the constructor, one cell per Services entry
 * showing its photo and cate_name. Cells are reused through convertView, but their children are
 * looked up on every call.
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
 * One page of home shortcuts: icon and name of each function.
 */
public class TitleGridAdapter extends BaseAdapter {
    private Context context;
    /**
     * Held by reference as given. A null list gives an empty grid, while getItem and getView index
     * it directly by position.
     */
    private List<Services> function;

    public TitleGridAdapter(Context context, List<Services> function) {
        this.context = context;
        this.function = function;
    }

    @Override
    public int getCount() {
        return function == null ? 0 : function.size();
    }

    @Override
    public Object getItem(int position) {
        return function.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_title_grid, null);
        }
        ImageView pic = (ImageView) convertView.findViewById(R.id.title_grid_pic);
        TextView name = (TextView) convertView.findViewById(R.id.title_grid_name);
        // The image address is Api.IMAGE_ADDRESS with the entry's photo path appended.
        Utils.displayImage(Api.IMAGE_ADDRESS + function.get(position).photo, pic);
        name.setText(function.get(position).cate_name);
        return convertView;
    }
}
