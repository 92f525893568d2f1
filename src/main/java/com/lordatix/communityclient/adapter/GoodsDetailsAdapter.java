/*
 * Fills a photo grid from the datas list inherited from BaseAdp. Each cell shows one item's photo,
 * with Api.IMAGE_ADDRESS put in front of the path.
 */
package com.lordatix.communityclient.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lordatix.communityclient.BaseAdp;
import com.lordatix.communityclient.R;
import com.lordatix.communityclient.model.Api;
import com.lordatix.communityclient.utils.Utils;

/**
 * 商家相册 grid: one photo per cell.
 */
public class GoodsDetailsAdapter extends BaseAdp {

    public GoodsDetailsAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adapter_goods_details, null);
        }
        // The image view is looked up on every bind because no holder is kept. A recycled cell is
        // simply loaded with the new photo.
        ImageView pic = (ImageView) convertView.findViewById(R.id.album_pic);
        Utils.displayImage(Api.IMAGE_ADDRESS + datas.get(position).photo, pic);
        return convertView;
    }
}
