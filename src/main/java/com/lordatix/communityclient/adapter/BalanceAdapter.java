/*
 * Shows one money log entry per row of the inherited datas: title, date and amount. Views are
 * cached in a holder on the row's tag, so recycled rows are simply rebound.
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
 * 余额明细: one money log row (what, when, how much).
 */
public class BalanceAdapter extends BaseAdp {

    public BalanceAdapter(Context context) {
        super(context);
    }

    private final class ViewHolder {
        private TextView mTitleTv;
        private TextView mDateTv;
        private TextView mAmountTv;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.adapter_balance, null);
            holder.mTitleTv = (TextView) convertView.findViewById(R.id.balance_title);
            holder.mDateTv = (TextView) convertView.findViewById(R.id.balance_date);
            holder.mAmountTv = (TextView) convertView.findViewById(R.id.balance_amount);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Data item = datas.get(position);
        holder.mTitleTv.setText(item.title);
        // dateline is passed to Utils.convertDate together with the pattern, which yields text
        // such as year-month-day hour:minute.
        holder.mDateTv.setText(Utils.convertDate(item.dateline, "yyyy-MM-dd HH:mm"));
        // The amount is shown as received, with no currency sign added, unlike the bill list which
        // prefixes ¥.
        holder.mAmountTv.setText(item.amount);
        return convertView;
    }
}
