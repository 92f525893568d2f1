/*
 * Lists the complaint or repair records handed to the constructor, each with its text and its
 * time. Views are cached in a holder on the row's tag.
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

import java.util.List;

/**
 * 投诉 / 报修 records of the home: what was written and when.
 */
public class ComplainRecordAdapter extends BaseAdp {

    public ComplainRecordAdapter(Context context, List<Data> items) {
        super(context);
        setDatas(items);
    }

    private final class ViewHolder {
        private TextView mContentTv;
        private TextView mDateTv;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.adapter_complain_record, null);
            holder.mContentTv = (TextView) convertView.findViewById(R.id.record_content);
            holder.mDateTv = (TextView) convertView.findViewById(R.id.record_date);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Data item = datas.get(position);
        holder.mContentTv.setText(item.content);
        // dateline goes through Utils.convertDate with the same pattern as the balance list, so
        // both screens show times alike.
        holder.mDateTv.setText(Utils.convertDate(item.dateline, "yyyy-MM-dd HH:mm"));
        return convertView;
    }
}
