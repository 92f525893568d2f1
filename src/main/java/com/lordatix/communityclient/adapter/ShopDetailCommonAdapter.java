/*
 * Shows at most one row for a shop service: a one-character mark picked from kind and the title of
 * the Detail handed in through any of the three setters. getCount reports a row only once a Detail
 * has been set, so getView is asked for its row only after detail exists.
 */
package com.lordatix.communityclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lordatix.communityclient.R;
import com.lordatix.communityclient.model.Detail;

/**
 * One summary row of a shop service ("hui" 买单, "quan" 代金券, "wai" 外卖, "tuan" 团购):
 * its mark and the service detail's title.
 */
public class ShopDetailCommonAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    /**
     * Chosen once at construction and must not be null, since getView calls equals on it. Any
     * value other than hui, quan or wai gets the 团 mark.
     */
    private String kind;
    private Detail detail;

    public ShopDetailCommonAdapter(Context context, String kind) {
        this.mInflater = LayoutInflater.from(context);
        this.kind = kind;
    }

    /**
     * The three setters all store into the same field, so whichever runs last decides the row.
     * None of them refreshes the list.
     */
    public void setWaiData(Detail detail) {
        this.detail = detail;
    }

    public void setHuiData(Detail detail) {
        this.detail = detail;
    }

    public void setTuanDatas(Detail detail) {
        this.detail = detail;
    }

    @Override
    public int getCount() {
        return this.detail == null ? 0 : 1;
    }

    @Override
    public Object getItem(int position) {
        return this.detail;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = this.mInflater.inflate(R.layout.adapter_shop_detail_common, null);
        }
        TextView tagTv = (TextView) convertView.findViewById(R.id.common_tag);
        TextView titleTv = (TextView) convertView.findViewById(R.id.common_title);
        if (this.kind.equals("hui")) {
            tagTv.setText("惠");
        } else if (this.kind.equals("quan")) {
            tagTv.setText("券");
        } else if (this.kind.equals("wai")) {
            tagTv.setText("外");
        } else {
            tagTv.setText("团");
        }
        // Safe to dereference here because getCount returns 1 only when detail is set.
        titleTv.setText(this.detail.title);
        return convertView;
    }
}
