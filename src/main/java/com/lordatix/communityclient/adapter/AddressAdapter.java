/*
 * Shows one address per row of the inherited datas, with contact, phone, address plus house, and
 * an edit link. When type is not "mine", the row at current_pos is drawn in the theme colour. The
 * edit link starts ModifyActivity for result with request code 130, so the context given to the
 * constructor must be an Activity.
 */
package com.lordatix.communityclient.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lordatix.communityclient.BaseAdp;
import com.lordatix.communityclient.R;
import com.lordatix.communityclient.activity.ModifyActivity;
import com.lordatix.communityclient.model.Data;

/**
 * 收货地址列表; the edit button opens ModifyActivity for the row (request 130, result 131).
 */
public class AddressAdapter extends BaseAdp {

    /**
     * Row picked in "order" mode; it is drawn in the theme colour.
     */
    public int current_pos = -1;
    /**
     * "mine" turns highlighting off; any other value turns it on.
     */
    private String type;

    public AddressAdapter(Context context, String type) {
        super(context);
        this.type = type;
    }

    private final class ViewHolder {
        private TextView mContactTv;
        private TextView mMobileTv;
        private TextView mAddrTv;
        private TextView mEditTv;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // The holder is stored as the view's tag so recycled rows skip the findViewById
            // lookups.
            convertView = mInflater.inflate(R.layout.adapter_address, null);
            holder.mContactTv = (TextView) convertView.findViewById(R.id.address_contact);
            holder.mMobileTv = (TextView) convertView.findViewById(R.id.address_mobile);
            holder.mAddrTv = (TextView) convertView.findViewById(R.id.address_addr);
            holder.mEditTv = (TextView) convertView.findViewById(R.id.address_edit);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Data item = datas.get(position);
        holder.mContactTv.setText(item.contact);
        holder.mMobileTv.setText(item.mobile);
        // Address and house are joined with no separator.
        holder.mAddrTv.setText(item.addr + item.house);
        // Both branches set a colour, because a recycled view would otherwise keep the highlight
        // of the row it last showed.
        if (!type.equals("mine") && position == current_pos) {
            holder.mContactTv.setTextColor(context.getResources().getColor(R.color.themecolor));
        } else {
            holder.mContactTv.setTextColor(context.getResources().getColor(R.color.title_color));
        }
        // The listener is rebound on every call so a recycled row edits the item it shows now, not
        // an earlier one.
        holder.mEditTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, ModifyActivity.class);
                i.putExtra("address", item);
                ((Activity) context).startActivityForResult(i, 130);
            }
        });
        return convertView;
    }
}
