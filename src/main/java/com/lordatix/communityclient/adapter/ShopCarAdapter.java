/*
 * Lets the user change cart quantities row by row. Each row's price is its unit price times its
 * count. Minus and plus both go through change, which checks the limits and updates the product
 * record in the shared Global lists. In market mode it also updates the per-key count map. It then
 * moves the shared totals, redraws and calls orderTips. setNumber and all four list setters must
 * be applied, with the lists aligned by index, before any row is tapped.
 */
package com.lordatix.communityclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.lordatix.communityclient.R;
import com.lordatix.communityclient.model.ShopMenuInfos;
import com.lordatix.communityclient.utils.Global;
import com.lordatix.communityclient.utils.Utils;

import java.util.List;

/**
 * Cart rows with +/−. Row k is described by the parallel lists: section (market: index in
 * Global.menuList; waimai: index in Global.waimaiList), pos (waimai: index in that section's
 * menuList) and spec (-1 for a product without specs). A change moves the same Global counters
 * as the product screens do, then calls orderTips().
 */
public class ShopCarAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater mInflater;
    private OnOrderListener orderListener;
    /**
     * Mode flag. 1 selects market rows backed by Global.menuList and Global.maps, and any other
     * value takes the waimai branch.
     */
    private int number;
    private List<ShopMenuInfos> shopCarList;
    private List<Integer> sectionList;
    /**
     * Read only in the waimai branch.
     */
    private List<Integer> posList;
    private List<Integer> mSpecList;

    public interface OnOrderListener {
        void orderTips();
    }

    public ShopCarAdapter(Context context, OnOrderListener orderListener) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.orderListener = orderListener;
    }

    /**
     * 1: market rows, 2: waimai rows.
     */
    public void setNumber(int number) {
        this.number = number;
    }

    public void setPosList(List<Integer> posList) {
        this.posList = posList;
    }

    public void setShopCarList(List<ShopMenuInfos> shopCarList) {
        this.shopCarList = shopCarList;
    }

    public void setSectionList(List<Integer> sectionList) {
        this.sectionList = sectionList;
    }

    public void setmSpecList(List<Integer> mSpecList) {
        this.mSpecList = mSpecList;
    }

    @Override
    public int getCount() {
        return this.shopCarList == null ? 0 : this.shopCarList.size();
    }

    @Override
    public Object getItem(int position) {
        return this.shopCarList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private final class ViewHolder {
        private TextView mNameTv;
        private TextView mPriceTv;
        private TextView mSubTv;
        private TextView mNumberTv;
        private TextView mAddTv;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = this.mInflater.inflate(R.layout.adapter_shop_car, null);
            holder.mNameTv = (TextView) convertView.findViewById(R.id.car_name);
            holder.mPriceTv = (TextView) convertView.findViewById(R.id.car_price);
            holder.mSubTv = (TextView) convertView.findViewById(R.id.car_sub);
            holder.mNumberTv = (TextView) convertView.findViewById(R.id.car_number);
            holder.mAddTv = (TextView) convertView.findViewById(R.id.car_add);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ShopMenuInfos row = this.shopCarList.get(position);
        holder.mNameTv.setText(row.title);
        // This is the line total. For example, price 3.5 times number 3 gives 10.5, and the #.##
        // pattern shows at most two decimals.
        holder.mPriceTv.setText("¥" + Utils.setFormat("#.##", row.price * row.number + ""));
        holder.mNumberTv.setText(row.number + "");
        // Listeners are attached again on each bind so that the captured position matches the
        // recycled row.
        holder.mSubTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                change(position, -1);
            }
        });
        holder.mAddTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                change(position, 1);
            }
        });
        return convertView;
    }

    /**
     * delta is -1 from the minus button or +1 from the plus button.
     */
    private void change(int position, int delta) {
        ShopMenuInfos row = this.shopCarList.get(position);
        int section = this.sectionList.get(position);
        int spec = this.mSpecList.get(position);
        // The stock cap is the skus string read as a number when sale_type is "1", and a flat 99
        // otherwise. Non-numeric skus text makes parseInt throw.
        int sku = "1".equals(row.sale_type) ? Integer.parseInt(row.skus) : 99;
        // Minus on a count of zero shows a toast and changes nothing.
        if (delta < 0 && row.number == 0) {
            Toast.makeText(this.context, "不能再减啦", Toast.LENGTH_SHORT).show();
            return;
        }
        // Plus at the cap shows a toast and changes nothing. For example, skus "5" with number 5
        // cannot go higher.
        if (delta > 0 && row.number >= sku) {
            Toast.makeText(this.context, "不能再加啦", Toast.LENGTH_SHORT).show();
            return;
        }
        ShopMenuInfos menu;
        if (this.number == 1) {
            menu = Global.menuList.get(section);
            // The map key is the product id, or id_specId for a spec. For example, product 12 with
            // spec 7 gives "12_7". The map must already hold the key, because its value is unboxed
            // before adding.
            String key = spec == -1 ? menu.product_id : menu.product_id + "_" + menu.specs.get(spec).spec_id;
            int count = Global.maps.get(key) + delta;
            Global.maps.put(key, count);
            if (spec == -1) {
                menu.number = count;
            } else {
                menu.specs.get(spec).number = count;
            }
            // In market mode the map, the menu or spec record, and the cart row all end up on the
            // same count.
            row.number = count;
        } else {
            // In waimai mode the product is found through the row's section index and its pos
            // within that section.
            menu = Global.waimaiList.get(section).menuList.get(this.posList.get(position));
            // A product with specs counts all its specs, so it stays in the cart while any is left.
            menu.number += delta;
            // Only spec rows copy a count back into row.number here. Their count is the spec's own
            // count, not the product-wide one.
            if (spec != -1) {
                menu.specs.get(spec).number += delta;
                row.number = menu.specs.get(spec).number;
            }
        }
        // The totals move by the same delta in both modes. The item count changes by one, the
        // price by the row's unit price, and the packing fee by the product's package_price. For
        // example, plus on a 3.5 item with 0.5 packing adds 3.5 and 0.5.
        Global.number += delta;
        Global.totalprice += delta * row.price;
        Global.package_price += delta * menu.package_price;
        // The list redraws before the listener is told, so the listener sees the Global totals
        // already updated.
        notifyDataSetChanged();
        this.orderListener.orderTips();
    }
}
