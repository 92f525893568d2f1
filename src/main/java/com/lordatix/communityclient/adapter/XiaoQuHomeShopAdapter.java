/*
 * Lists the shops given to the constructor, each row with logo, title and address. Rows reuse
 * convertView but look up their three children on every bind.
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
import com.lordatix.communityclient.model.Data;
import com.lordatix.communityclient.utils.Utils;

import java.util.List;

/**
 * 小区首页 shops: logo, name and address.
 */
public class XiaoQuHomeShopAdapter extends BaseAdapter {
    private Context context;
    /**
     * Kept as passed in. Null yields no rows, while getItem and getView index it directly by
     * position.
     */
    private List<Data> items;

    public XiaoQuHomeShopAdapter(Context context, List<Data> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_xiaoqu_home_shop, null);
        }
        ImageView pic = (ImageView) convertView.findViewById(R.id.xiaoqu_shop_pic);
        TextView name = (TextView) convertView.findViewById(R.id.xiaoqu_shop_name);
        TextView addr = (TextView) convertView.findViewById(R.id.xiaoqu_shop_addr);
        Data shop = items.get(position);
        // The logo loads from Api.IMAGE_ADDRESS joined with the shop's logo path.
        Utils.displayImage(Api.IMAGE_ADDRESS + shop.logo, pic);
        name.setText(shop.title);
        addr.setText(shop.addr);
        return convertView;
    }
}
