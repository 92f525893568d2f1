/*
 * Grid adapter over an advs array; each cell loads the advert's thumbnail from Api.IMAGE_ADDRESS
 * followed by thumb. setDatas only replaces the array, so the caller must call
 * notifyDataSetChanged afterwards.
 */
package com.lordatix.communityclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lordatix.communityclient.R;
import com.lordatix.communityclient.model.Api;
import com.lordatix.communityclient.model.advs;
import com.lordatix.communityclient.utils.Utils;

/**
 * 首页广告位 grid: one picture per advert.
 */
public class AdvertGridAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private advs[] advs;

    public AdvertGridAdapter(Context context) {
        this.mInflater = LayoutInflater.from(context);
    }

    public void setDatas(advs[] advs) {
        this.advs = advs;
    }

    public advs[] getAdvs() {
        return advs;
    }

    @Override
    public int getCount() {
        // A null array counts as zero cells, so the grid can be attached before any data arrives.
        return advs == null ? 0 : advs.length;
    }

    @Override
    public Object getItem(int position) {
        return advs[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // No holder is kept; the image view is looked up on each bind.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adapter_advert_grid, null);
        }
        ImageView pic = (ImageView) convertView.findViewById(R.id.advert_pic);
        // The URL is the plain concatenation of the image address prefix and the thumb path.
        Utils.displayImage(Api.IMAGE_ADDRESS + advs[position].thumb, pic);
        return convertView;
    }
}
