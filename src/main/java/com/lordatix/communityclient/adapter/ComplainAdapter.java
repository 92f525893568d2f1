/*
 * Shows complaint reasons from a string array, one CheckedTextView row each; the list's choice
 * mode sets the check mark.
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
 * Complaint reasons for a single-choice list; the list checks the row itself.
 */
public class ComplainAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private String[] data;

    public ComplainAdapter(Context context) {
        this.mInflater = LayoutInflater.from(context);
    }

    public void setData(String[] data) {
        this.data = data;
    }

    @Override
    public int getCount() {
        // A null array counts as no rows, so the list may be attached before setData.
        return this.data == null ? 0 : this.data.length;
    }

    @Override
    public Object getItem(int position) {
        return this.data[position];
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
        ((CheckedTextView) convertView).setText(this.data[position]);
        return convertView;
    }
}
