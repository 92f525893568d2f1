/*
 * Serves two kinds of rows picked by the mode given at construction. Mode 1 pairs each entry of
 * tips with the label at the same index of TIP_NAMES; mode 2 shows each cart product with its
 * quantity and line total. The setters only store data, so the caller must call
 * notifyDataSetChanged.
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
import com.lordatix.communityclient.model.ShopMenuInfos;
import com.lordatix.communityclient.utils.Utils;

import java.util.List;

/**
 * Rows of the order confirmation: mode 1 the delivery time and note (the time row is hidden
 * for a pickup order, which picks its time elsewhere), mode 2 the ordered products.
 */
public class CommonAdapter extends BaseAdapter {
    /**
     * Labels are matched to tips by index, so tips may hold at most two entries; a third would
     * index past this array.
     */
    private static final String[] TIP_NAMES = new String[]{"送达时间", "备注"};
    private LayoutInflater mInflater;
    private int mode;
    private String[] tips;
    /**
     * When true, the first mode-1 row (the delivery time) is hidden.
     */
    private boolean isShow;
    private List<ShopMenuInfos> shopCarList;

    public CommonAdapter(Context context, int mode) {
        this.mInflater = LayoutInflater.from(context);
        this.mode = mode;
    }

    public void setTips(String[] tips) {
        this.tips = tips;
    }

    public void setIsShow(boolean isShow) {
        this.isShow = isShow;
    }

    public void setShopCarList(List<ShopMenuInfos> shopCarList) {
        this.shopCarList = shopCarList;
    }

    @Override
    public int getCount() {
        if (this.mode == 1) {
            return this.tips == null ? 0 : this.tips.length;
        }
        return this.shopCarList == null ? 0 : this.shopCarList.size();
    }

    @Override
    public Object getItem(int position) {
        return this.mode == 1 ? this.tips[position] : this.shopCarList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private final class ViewHolder {
        private LinearLayout mRowLl;
        private TextView mNameTv;
        private TextView mNumberTv;
        private TextView mValueTv;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = this.mInflater.inflate(R.layout.adapter_common, null);
            holder.mRowLl = (LinearLayout) convertView.findViewById(R.id.common_ll);
            holder.mNameTv = (TextView) convertView.findViewById(R.id.common_name);
            holder.mNumberTv = (TextView) convertView.findViewById(R.id.common_number);
            holder.mValueTv = (TextView) convertView.findViewById(R.id.common_value);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (this.mode == 1) {
            // With isShow true, position 0 is hidden and position 1 (the note) is shown.
            holder.mRowLl.setVisibility(this.isShow && position == 0 ? View.GONE : View.VISIBLE);
            holder.mNameTv.setText(TIP_NAMES[position]);
            // The quantity column is only for products; the mode is fixed per adapter, so a
            // recycled mode-1 row never needs it back.
            holder.mNumberTv.setVisibility(View.GONE);
            holder.mValueTv.setText(this.tips[position]);
        } else {
            ShopMenuInfos item = this.shopCarList.get(position);
            holder.mNameTv.setText(item.title);
            holder.mNumberTv.setText("x" + item.number);
            // The line total is price times number passed as text to Utils.setFormat with "#.##";
            // price 12.5 and number 3 give 37.5, shown after ¥.
            holder.mValueTv.setText("¥" + Utils.setFormat("#.##", item.price * item.number + ""));
        }
        return convertView;
    }
}
