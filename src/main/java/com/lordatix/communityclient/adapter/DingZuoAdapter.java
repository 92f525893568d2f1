/*
 * Shows each booking given by setItems with the shop title, a middle line from getInfo and the
 * order status label. getInfo is protected so a subclass can change the middle line without
 * touching getView.
 */
package com.lordatix.communityclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lordatix.communityclient.R;
import com.lordatix.communityclient.model.Data;
import com.lordatix.communityclient.utils.Utils;

import java.util.List;

/**
 * 我的订座 rows: shop, booked time and party size, status.
 */
public class DingZuoAdapter extends BaseAdapter {
    private Context context;
    private List<Data> items;

    public DingZuoAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<Data> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list counts as no rows, so the list can be attached before setItems.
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

    /** The middle line of a row. */
    protected String getInfo(Data item) {
        // Time first, then party size: yuyue_number "4" ends the line with "4人".
        return "预订时间：" + Utils.convertDate(item.yuyue_time, "yyyy-MM-dd HH:mm") + "  " + item.yuyue_number + "人";
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // No holder is kept, so the three views are looked up on every bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_dingzuo, null);
        }
        TextView name = (TextView) convertView.findViewById(R.id.book_shop_name);
        TextView info = (TextView) convertView.findViewById(R.id.book_info);
        TextView status = (TextView) convertView.findViewById(R.id.book_status);
        Data item = items.get(position);
        name.setText(item.title);
        info.setText(getInfo(item));
        status.setText(item.order_status_label);
        return convertView;
    }
}
