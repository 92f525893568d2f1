/*
 * A GridView adapter whose cell count is the package count plus one. The host sets select_position
 * and calls notifyDataSetChanged; getView then styles the selected cell and swaps the last cell to
 * an input when it is selected. Text typed into that input goes unparsed to the listener after
 * every change.
 */
package com.lordatix.communityclient.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.lordatix.communityclient.R;
import com.lordatix.communityclient.model.Data;

import java.util.List;

/**
 * Recharge packages plus a last cell for a custom amount. The custom cell shows its input only
 * once it is the selected cell, so the first tap reaches the grid's item click; what is typed
 * then goes to the OnSelecteCoinListener.
 */
public class CoinAdapter extends BaseAdapter {

    /**
     * -1 means nothing selected; valid values run from 0 to items.size(), the last one being the
     * custom-amount cell.
     */
    public int select_position = -1;
    private Context context;
    private LayoutInflater mInflater;
    private List<Data> items;
    private OnSelecteCoinListener selecteCoinListener;

    public interface OnSelecteCoinListener {
        void selecteCoin(String coin);
    }

    public CoinAdapter(Context context) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
    }

    public void setItems(List<Data> items) {
        this.items = items;
    }

    public void setSelecteCoinListener(OnSelecteCoinListener selecteCoinListener) {
        this.selecteCoinListener = selecteCoinListener;
    }

    @Override
    public int getCount() {
        // Three packages give four cells: positions 0 to 2 are packages and 3 is the custom cell;
        // a null list gives none.
        return this.items == null ? 0 : this.items.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // The custom-amount cell has no Data behind it, so it yields null.
        return position < this.items.size() ? this.items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private final class ViewHolder {
        private TextView mCoinTv;
        private EditText mCoinEt;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = this.mInflater.inflate(R.layout.adapter_coin, null);
            holder.mCoinTv = (TextView) convertView.findViewById(R.id.coin_tv);
            holder.mCoinEt = (EditText) convertView.findViewById(R.id.coin_et);
            // The watcher is attached once per inflated view and forwards every edit, deletions
            // included, as raw text with no number check.
            holder.mCoinEt.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (selecteCoinListener != null) {
                        selecteCoinListener.selecteCoin(s.toString());
                    }
                }
            });
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        boolean selected = position == this.select_position;
        // The input replaces the label only when the custom cell is also the selected one; the
        // focus request lets typing start at once.
        if (position == this.items.size() && selected) {
            holder.mCoinTv.setVisibility(View.GONE);
            holder.mCoinEt.setVisibility(View.VISIBLE);
            holder.mCoinEt.requestFocus();
        } else {
            holder.mCoinEt.setVisibility(View.GONE);
            holder.mCoinTv.setVisibility(View.VISIBLE);
            // A package with chong "50" reads "50元".
            holder.mCoinTv.setText(position == this.items.size() ? "其他金额" : this.items.get(position).chong + "元");
        }
        // Background and text colour are set on every bind so a recycled cell loses the selection
        // look.
        convertView.setBackgroundResource(selected ? R.color.themecolor : R.color.white);
        holder.mCoinTv.setTextColor(this.context.getResources().getColor(selected ? R.color.white : R.color.text_default));
        return convertView;
    }
}
