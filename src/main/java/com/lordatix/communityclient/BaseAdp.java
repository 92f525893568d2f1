/*
 * List adapter over a List<Data> that subclasses render; setDatas replaces the list, appendDatas
 * grows it, and both refresh the view.
 */
package com.lordatix.communityclient;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.lordatix.communityclient.model.Data;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseAdp extends BaseAdapter {
    protected Context context;
    protected LayoutInflater mInflater;
    protected List<Data> datas = new ArrayList<Data>();

    public BaseAdp(Context context) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
    }

    public void setDatas(List<Data> datas) {
        // Keeps the caller's list itself rather than a copy, and swaps null for an empty list so
        // getCount never fails.
        this.datas = datas == null ? new ArrayList<Data>() : datas;
        notifyDataSetChanged();
    }

    public void appendDatas(List<Data> datas) {
        if (datas != null) {
            // Adds to whatever list setDatas last stored, so a list handed in from outside grows
            // as well.
            this.datas.addAll(datas);
        }
        notifyDataSetChanged();
    }

    public List<Data> getDatas() {
        return datas;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids are not stable across a reload.
        return position;
    }
}
