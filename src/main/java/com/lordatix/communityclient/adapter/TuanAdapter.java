/*
 * Lists a shop's group-buy items from a DetialChildrens list set through setChildrens. Row views
 * come from R.layout.adapter_tuan. TuanHolder, which other adapters in the package also use, finds
 * their children once and stores itself as the view's tag, so getView can pull it back from a
 * recycled row. Prices and market prices get a ¥ prefix, and sales follow 已售.
 */
package com.lordatix.communityclient.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordatix.communityclient.R;
import com.lordatix.communityclient.model.Api;
import com.lordatix.communityclient.model.DetialChildrens;
import com.lordatix.communityclient.utils.Utils;

import java.util.List;

/**
 * 团购 rows of a shop: picture, title, price, market price and sales.
 */
public class TuanAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<DetialChildrens> childrens;

    public TuanAdapter(Context context) {
        this.mInflater = LayoutInflater.from(context);
    }

    public void setChildrens(List<DetialChildrens> childrens) {
        this.childrens = childrens;
    }

    @Override
    public int getCount() {
        return this.childrens == null ? 0 : this.childrens.size();
    }

    @Override
    public Object getItem(int position) {
        return this.childrens.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TuanHolder holder;
        if (convertView == null) {
            convertView = this.mInflater.inflate(R.layout.adapter_tuan, null);
            // The TuanHolder constructor also sets the tag that the else branch reads.
            holder = new TuanHolder(convertView);
        } else {
            holder = (TuanHolder) convertView.getTag();
        }
        DetialChildrens item = this.childrens.get(position);
        Utils.displayImage(Api.IMAGE_ADDRESS + item.photo, holder.mPicIv);
        holder.mTitleTv.setText(item.title);
        holder.mPriceTv.setText("¥" + item.price);
        holder.mMarketPriceTv.setText("¥" + item.market_price);
        holder.mSalesTv.setText("已售" + item.sales);
        return convertView;
    }

    /**
     * The views of R.layout.adapter_tuan, also used by CashAdapter and TicketAdapter.
     */
    static final class TuanHolder {
        ImageView mPicIv;
        TextView mTitleTv;
        TextView mPriceTv;
        TextView mMarketPriceTv;
        TextView mSalesTv;

        /**
         * Looks up the row's views and registers itself as the view's tag, which callers rely on
         * to reuse the holder. The market price is struck through once here, so recycled rows keep
         * that style.
         */
        TuanHolder(View view) {
            this.mPicIv = (ImageView) view.findViewById(R.id.tuan_pic);
            this.mTitleTv = (TextView) view.findViewById(R.id.tuan_title);
            this.mPriceTv = (TextView) view.findViewById(R.id.tuan_price);
            this.mMarketPriceTv = (TextView) view.findViewById(R.id.tuan_market_price);
            // setFlags replaces every paint flag with these two, so anti-aliasing has to be listed
            // again beside the strike-through.
            this.mMarketPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            this.mSalesTv = (TextView) view.findViewById(R.id.tuan_sales);
            view.setTag(this);
        }
    }
}
