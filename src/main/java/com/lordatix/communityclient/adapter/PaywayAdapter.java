/*
 * Shows two fixed pay ways and enables each one from the flags set by setIsOnLine and setIsPay.
 * The checked row is read from the shared Global.position, which this adapter never writes, so
 * whoever handles orderTips has to update it and refresh the list. Taps reach orderTips only
 * through enabled rows, because a disabled view does not fire its click listener.
 */
package com.lordatix.communityclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.lordatix.communityclient.R;
import com.lordatix.communityclient.utils.Global;

/**
 * 在线支付 (position 0) and 货到付款 (position 1); the row at Global.position is checked and a
 * tap on a way the shop allows is reported to the listener.
 */
public class PaywayAdapter extends BaseAdapter {
    private static final String[] NAMES = new String[]{"在线支付", "货到付款"};
    private Context context;
    private LayoutInflater mInflater;
    private OnOrderListener orderListener;
    /**
     * Both flags default to false, so both rows start disabled until the setters are called.
     */
    private boolean isOnLine;
    private boolean isPay;

    public interface OnOrderListener {
        void orderTips(int position);
    }

    public PaywayAdapter(Context context, OnOrderListener orderListener) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.orderListener = orderListener;
    }

    public void setIsOnLine(boolean isOnLine) {
        this.isOnLine = isOnLine;
    }

    public void setIsPay(boolean isPay) {
        this.isPay = isPay;
    }

    @Override
    public int getCount() {
        return NAMES.length;
    }

    @Override
    public Object getItem(int position) {
        return NAMES[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = this.mInflater.inflate(R.layout.adapter_order_pay, null);
        }
        CheckedTextView nameTv = (CheckedTextView) convertView;
        // Position 0 follows isOnLine and position 1 follows isPay.
        boolean enabled = position == 0 ? this.isOnLine : this.isPay;
        nameTv.setText(NAMES[position]);
        nameTv.setEnabled(enabled);
        // A disabled row is never shown checked, even when Global.position points at it. For
        // example, Global.position 1 with isPay false leaves both rows unchecked.
        nameTv.setChecked(enabled && position == Global.position);
        // Enabled rows use the title colour and disabled rows a paler tertiary colour. Both are
        // set on each bind because views are recycled.
        nameTv.setTextColor(this.context.getResources().getColor(enabled ? R.color.title_color : R.color.third_txt_color));
        nameTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orderListener.orderTips(position);
            }
        });
        return convertView;
    }
}
