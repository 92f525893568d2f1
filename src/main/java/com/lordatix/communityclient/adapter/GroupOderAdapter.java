/*
 * Binds order rows from BaseAdp's datas list, showing the title, status label, amount and
 * formatted order time. The views are cached in a ViewHolder tag. RunOderAdapter reuses this row
 * unchanged.
 */
package com.lordatix.communityclient.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lordatix.communityclient.BaseAdp;
import com.lordatix.communityclient.R;
import com.lordatix.communityclient.model.Data;
import com.lordatix.communityclient.utils.Utils;

/**
 * 待完成 order rows: title, status, amount and order time.
 */
public class GroupOderAdapter extends BaseAdp {

    public GroupOderAdapter(Context context) {
        super(context);
    }

    private final class ViewHolder {
        private TextView mTitleTv;
        private TextView mStatusTv;
        private TextView mAmountTv;
        private TextView mTimeTv;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.adapter_group_oder, null);
            holder.mTitleTv = (TextView) convertView.findViewById(R.id.order_title);
            holder.mStatusTv = (TextView) convertView.findViewById(R.id.order_status);
            holder.mAmountTv = (TextView) convertView.findViewById(R.id.order_amount);
            holder.mTimeTv = (TextView) convertView.findViewById(R.id.order_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Data order = datas.get(position);
        holder.mTitleTv.setText(order.title);
        holder.mStatusTv.setText(order.order_status_label);
        // The amount is shown as received after a ¥ sign, with no rounding or formatting.
        holder.mAmountTv.setText("¥" + order.amount);
        // dateline goes to Utils.convertDate with a pattern precise to the minute: year-month-day,
        // then hour:minute.
        holder.mTimeTv.setText(Utils.convertDate(order.dateline, "yyyy-MM-dd HH:mm"));
        return convertView;
    }
}
