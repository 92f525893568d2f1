/*
 * Shows a grid of navigation cells, pairing the drawable images[i] with titles[i]. The count comes
 * from titles, so images must hold at least as many entries as titles.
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

import java.util.List;

/**
 * 小区首页 nav grid: icon and title paired by index.
 */
public class NavGridAdapter extends BaseAdapter {
    private Context context;
    private int[] images;
    private List<String> titles;

    public NavGridAdapter(Context context, int[] images, List<String> titles) {
        this.context = context;
        this.images = images;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the title string, not the icon.
        return titles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_nav_grid, null);
        }
        ImageView pic = (ImageView) convertView.findViewById(R.id.nav_pic);
        TextView title = (TextView) convertView.findViewById(R.id.nav_title);
        // images holds drawable resource ids, which are set directly on the view.
        pic.setImageResource(images[position]);
        title.setText(titles.get(position));
        return convertView;
    }
}
