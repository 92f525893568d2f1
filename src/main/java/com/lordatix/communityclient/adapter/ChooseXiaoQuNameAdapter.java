/*
 * Lists the communities handed to the constructor, one row each with the name and the address.
 * Views are cached in a holder on the row's tag.
 */
package com.lordatix.communityclient.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lordatix.communityclient.BaseAdp;
import com.lordatix.communityclient.R;
import com.lordatix.communityclient.model.Data;

import java.util.List;

/**
 * Communities of the chosen city: name and address.
 */
public class ChooseXiaoQuNameAdapter extends BaseAdp {

    /**
     * The list is handed to setDatas at construction, so the rows show as soon as the adapter is
     * attached.
     */
    public ChooseXiaoQuNameAdapter(Context context, List<Data> items) {
        super(context);
        setDatas(items);
    }

    private final class ViewHolder {
        private TextView mTitleTv;
        private TextView mAddrTv;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.adapter_choose_xiaoqu_name, null);
            holder.mTitleTv = (TextView) convertView.findViewById(R.id.xiaoqu_title);
            holder.mAddrTv = (TextView) convertView.findViewById(R.id.xiaoqu_addr);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Only title and addr are read, so other fields of the item may be empty.
        Data item = datas.get(position);
        holder.mTitleTv.setText(item.title);
        holder.mAddrTv.setText(item.addr);
        return convertView;
    }
}
