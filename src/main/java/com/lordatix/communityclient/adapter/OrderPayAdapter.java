/*
 * Lists pay ways for a single-choice list, pairing names[i] with the left-hand icon icons[i]. Each
 * row is a CheckedTextView, so the owning list view handles the check mark.
 */
package com.lordatix.communityclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.lordatix.communityclient.R;

/**
 * Pay ways (icon and name) for a single-choice list; the list checks the row itself.
 */
public class OrderPayAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private String[] names;
    private int[] icons;

    public OrderPayAdapter(Context context, String[] names, int[] icons, int type) {
        this.mInflater = LayoutInflater.from(context);
        this.names = names;
        this.icons = icons;
    }

    @Override
    public int getCount() {
        // The row count comes from names, so icons must hold at least as many entries as names.
        return this.names.length;
    }

    @Override
    public Object getItem(int position) {
        return this.names[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = this.mInflater.inflate(R.layout.adapter_order_pay, null);
        }
        // The root of the inflated layout must be a CheckedTextView, since the whole row is cast
        // to that type.
        CheckedTextView nameTv = (CheckedTextView) convertView;
        nameTv.setText(this.names[position]);
        // The icon is drawn left of the text; the zeros mean no drawable on the other three sides.
        nameTv.setCompoundDrawablesWithIntrinsicBounds(this.icons[position], 0, 0, 0);
        return convertView;
    }
}
