/*
 * Lists the coupon codes of a group purchase, one row per Coupon, showing a numbered label, the
 * code with its count, and a usage state taken from the status field. Rows reuse cached child
 * views through a ViewHolder stored as the view's tag.
 */
package com.lordatix.communityclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lordatix.communityclient.R;
import com.lordatix.communityclient.model.Coupon;

import java.util.ArrayList;
import java.util.List;

public class GroupAdapter extends BaseAdapter {
    LayoutInflater mInflater;
    /**
     * Starts as an empty list; setData may replace it with null, which getCount treats as zero
     * rows.
     */
    List<Coupon> quans = new ArrayList<>();

    private final class ViewHolder {
        private TextView code;
        private TextView num;
        private TextView use;

        private ViewHolder() {
        }
    }

    public GroupAdapter(Context context) {
        this.mInflater = LayoutInflater.from(context);
    }

    public int getCount() {
        return this.quans == null ? 0 : this.quans.size();
    }

    public Object getItem(int i) {
        return this.quans.get(i);
    }

    public long getItemId(int i) {
        return i;
    }

    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = this.mInflater.inflate(R.layout.adapter_group, null);
            holder.num = (TextView) view.findViewById(R.id.tv_code_num);
            holder.code = (TextView) view.findViewById(R.id.tv_code);
            holder.use = (TextView) view.findViewById(R.id.tv_use);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        Coupon quan = this.quans.get(i);
        // Labels are 1-based and padded to two digits below ten: position 0 shows "券码01:" and
        // position 9 shows "券码10:".
        if (i < 9) {
            holder.num.setText("券码0" + (i + 1) + ":");
        } else {
            holder.num.setText("券码" + (i + 1) + ":");
        }
        holder.code.setText(quan.number + "   x" + quan.count);
        // status must be non-null. "0" and "-1" each map to their own label, and any other value
        // falls through to the used label.
        if (quan.status.equals("0")) {
            holder.use.setText("未使用");
        } else if (quan.status.equals("-1")) {
            holder.use.setText("已退款");
        } else {
            holder.use.setText("已使用");
        }
        return view;
    }

    /**
     * Only replaces the reference; the caller must call notifyDataSetChanged to redraw.
     */
    public void setData(List<Coupon> quans) {
        this.quans = quans;
    }
}
