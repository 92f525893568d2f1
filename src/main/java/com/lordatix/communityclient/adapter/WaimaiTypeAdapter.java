/*
 * Shows the titles of a Data list set through setProducts. The row at curPosition gets the theme
 * colour and every other row the title colour.
 */
package com.lordatix.communityclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lordatix.communityclient.R;
import com.lordatix.communityclient.model.Data;

import java.util.List;

/**
 * Right-hand list of the take-away category popup: the children of the chosen category.
 * Clicks come from the ListView itself.
 */
public class WaimaiTypeAdapter extends BaseAdapter {

    /**
     * -1 matches no position, so no row is highlighted. It is read in getView, so a new value
     * appears only after the rows are redrawn. For example, curPosition 2 colours the third row.
     */
    public int curPosition = -1;
    private Context context;
    private List<Data> products;

    public WaimaiTypeAdapter(Context context) {
        this.context = context;
    }

    public void setProducts(List<Data> products) {
        this.products = products;
    }

    @Override
    public int getCount() {
        return products == null ? 0 : products.size();
    }

    @Override
    public Object getItem(int position) {
        return products.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_waimai_type, null);
        }
        TextView nameTV = (TextView) convertView.findViewById(R.id.waimai_type_name);
        nameTV.setText(products.get(position).title);
        // The colour is set on every bind, not only on the highlighted row, so a recycled view
        // that was highlighted earlier is reset to the title colour.
        nameTV.setTextColor(context.getResources().getColor(
                position == curPosition ? R.color.themecolor : R.color.title_color));
        return convertView;
    }
}
