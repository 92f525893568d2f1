/*
 * Feeds the left-hand column of a two-level filter. Each row shows a Data item's area_name when
 * type is 1 and its title otherwise, and shows an arrow when arrow_exist is "1". The row at
 * curPosition is painted white with theme-coloured text, and the other rows stay grey. The owner
 * moves the highlight by setting curPosition and refreshing the list. A tap only forwards the
 * adapter and the position to the OnItemClickListener.
 */
package com.lordatix.communityclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordatix.communityclient.R;
import com.lordatix.communityclient.model.Data;

import java.util.List;

/**
 * Left-hand list of the filter popups: categories (title) or, with type 1, areas (area_name).
 * An arrow marks entries with a second level; curPosition is highlighted.
 */
public class FirstClassAdapter extends BaseAdapter {

    /**
     * Index of the highlighted row. The starting value -1 matches no position, so no row is
     * highlighted until the owner sets it. The field is public so the owner can change it
     * directly.
     */
    public int curPosition = -1;
    private Context context;
    private List<Data> items;
    /**
     * Stays zero until setType is called, and zero selects title as the label.
     */
    private int type;
    private OnItemClickListener mOnItemClickListener;

    public FirstClassAdapter(Context context, List<Data> items) {
        this.context = context;
        this.items = items;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    @Override
    public int getCount() {
        // A null list gives an empty list view here, but getItem and getView still expect a
        // non-null list.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A freshly inflated row stores its looked-up views in a ViewHolder tag, so a recycled row
        // skips findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_first_class, null);
            holder.linear = (LinearLayout) convertView.findViewById(R.id.first_ll);
            holder.nameTV = (TextView) convertView.findViewById(R.id.first_item_name);
            holder.arrowTV = (TextView) convertView.findViewById(R.id.first_arrow);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Data item = items.get(position);
        holder.nameTV.setText(type == 1 ? item.area_name : item.title);
        // Any arrow_exist other than the string "1", null included, hides the arrow and frees its
        // space.
        holder.arrowTV.setVisibility("1".equals(item.arrow_exist) ? View.VISIBLE : View.GONE);
        // Both branches set the background and the text colour, because a recycled row keeps
        // whatever its previous position left on it.
        if (position == curPosition) {
            holder.linear.setBackgroundResource(R.color.white);
            holder.nameTV.setTextColor(context.getResources().getColor(R.color.themecolor));
        } else {
            holder.linear.setBackgroundResource(R.color.gray_bg);
            holder.nameTV.setTextColor(context.getResources().getColor(R.color.title_color));
        }
        // A new listener is attached on every bind so that the captured position matches the
        // current row. The listener is called without a null check, so setOnItemClickListener must
        // be called before any row is tapped.
        holder.linear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemClickListener.onItemClick(FirstClassAdapter.this, position);
            }
        });
        return convertView;
    }

    private class ViewHolder {
        LinearLayout linear;
        TextView nameTV;
        TextView arrowTV;
    }

    public interface OnItemClickListener {
        void onItemClick(FirstClassAdapter adapter, int position);
    }
}
