/*
 * Builds a shop's offer rows from two parallel inputs: isHas marks which of three fixed row kinds
 * exist, and infos carries one text per existing kind. getView maps each position back to its kind
 * by counting true flags. It then takes the icon from ICONS and formats the text for that kind.
 * Both setters should run before the list draws.
 */
package com.lordatix.communityclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordatix.communityclient.R;

import java.util.List;

/**
 * 商家 tab offers. isHas flags the three possible rows (first-order amount, youhui title,
 * payment code "0".."3"); infos holds the texts of the present rows only, in the same order.
 */
public class ShopDiscountAdapter extends BaseAdapter {
    /**
     * Indexed by row kind: 0 is the first-order offer, 1 the order offer and 2 the payment row.
     */
    private static final int[] ICONS = {R.mipmap.icon_first_youhui, R.mipmap.icon_order_youhui,
            R.mipmap.icon_online_pay};
    private static final String[] PAY = {"支持在线支付和货到付款", "仅支持在线支付", "仅支持货到付款",
            "不支持在线支付"};
    private Context context;
    private List<String> infos;
    private List<Boolean> isHas;

    public ShopDiscountAdapter(Context context) {
        this.context = context;
    }

    public void setInfos(List<String> infos) {
        this.infos = infos;
    }

    public void setIsHas(List<Boolean> isHas) {
        this.isHas = isHas;
    }

    @Override
    public int getCount() {
        return infos == null ? 0 : infos.size();
    }

    @Override
    public Object getItem(int position) {
        return infos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_shop_discount, null);
        }
        ImageView icon = (ImageView) convertView.findViewById(R.id.discount_pic);
        TextView text = (TextView) convertView.findViewById(R.id.discount_txt);
        // The row kind is the index of the (position+1)-th present flag.
        int kind = -1;
        // Example with isHas [false, true, true] and position 1: kind 0 is false, kind 1 is true
        // and leaves n at 0, and kind 2 is true and leaves n at -1, so kind is 2, the payment row.
        // isHas needs at least position+1 true flags, or get runs past its end.
        for (int n = position; n >= 0; ) {
            kind++;
            if (isHas.get(kind)) {
                n--;
            }
        }
        String info = infos.get(position);
        icon.setImageResource(ICONS[kind]);
        if (kind == 0) {
            text.setText("新用户首单立减" + info + "元");
        } else if (kind == 1) {
            text.setText(info);
        } else {
            // For the payment row, info is an index into PAY and must parse as 0 to 3. For
            // example, "1" shows 仅支持在线支付.
            text.setText(PAY[Integer.parseInt(info)]);
        }
        return convertView;
    }
}
