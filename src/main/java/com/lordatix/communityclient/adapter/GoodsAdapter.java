/*
 * Shows mall goods with a quantity stepper and keeps the cart totals in Global in step with every
 * tap. Each plus or minus changes the item's number, the per-product count in Global.found_maps,
 * and the running totals for count, price and points. Every minus tap calls
 * goodsListener.orderTips, and a plus tap calls it only when the quantity actually rises. For an
 * increase it passes a ball view and its start position in the window; for a decrease both are
 * null. Tapping the picture opens the product detail screen.
 */
package com.lordatix.communityclient.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lordatix.communityclient.R;
import com.lordatix.communityclient.activity.MallProductDetailsActivity;
import com.lordatix.communityclient.model.Api;
import com.lordatix.communityclient.model.PointItems;
import com.lordatix.communityclient.utils.Global;
import com.lordatix.communityclient.utils.ToastUtil;
import com.lordatix.communityclient.utils.Utils;
import com.orhanobut.logger.Logger;

import java.util.List;

public class GoodsAdapter extends BaseAdapter {
    private Context context;
    /**
     * Notified after each minus tap and after each plus tap that raises the quantity, so the owner
     * can refresh its cart summary.
     */
    private OnGoodsListener goodsListener;
    List<PointItems> items;
    private LayoutInflater mInflater;

    public interface OnGoodsListener {
        void orderTips(ImageView ball, int[] startLocation);
    }

    private final class ViewHolder {
        private ImageView mAddIv;
        private TextView mNameTv;
        private TextView mNumberTv;
        private ImageView mPicIv;
        private TextView mPointTv;
        private TextView mPriceTv;
        private ImageView mSubIv;

        private ViewHolder() {
        }
    }

    public GoodsAdapter(Context context, OnGoodsListener goodsListener) {
        this.context = context;
        this.goodsListener = goodsListener;
        this.mInflater = LayoutInflater.from(context);
    }

    public void setGoodsListener(OnGoodsListener goodsListener) {
        this.goodsListener = goodsListener;
    }

    /**
     * Stores the reference only; the caller must call notifyDataSetChanged after replacing the
     * list.
     */
    public void setItems(List<PointItems> items) {
        this.items = items;
    }

    public int getCount() {
        return this.items == null ? 0 : this.items.size();
    }

    public Object getItem(int position) {
        return this.items.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = this.mInflater.inflate(R.layout.find_goods, null);
            holder.mPicIv = (ImageView) convertView.findViewById(R.id.found_pic_iv);
            holder.mPointTv = (TextView) convertView.findViewById(R.id.found_point_tv);
            holder.mNameTv = (TextView) convertView.findViewById(R.id.found_name_tv);
            holder.mPriceTv = (TextView) convertView.findViewById(R.id.found_price_tv);
            holder.mSubIv = (ImageView) convertView.findViewById(R.id.found_sub_iv);
            holder.mAddIv = (ImageView) convertView.findViewById(R.id.found_add_iv);
            holder.mNumberTv = (TextView) convertView.findViewById(R.id.found_number_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Utils.displayImage(Api.IMAGE_ADDRESS + this.items.get(position).photo, holder.mPicIv);
        // Points are formatted with the pattern "#" before the 积分 string is appended.
        holder.mPointTv.setText(Utils.setFormat("#", this.items.get(position).jifen + "") + this.context.getString(R.string.积分));
        holder.mNameTv.setText(this.items.get(position).title);
        holder.mNumberTv.setText(this.items.get(position).number + "");
        holder.mPicIv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, MallProductDetailsActivity.class);
                // The detail screen is keyed only by product_id.
                intent.putExtra("product_id", items.get(position).product_id);
                context.startActivity(intent);
            }
        });
        holder.mPriceTv.setText(this.context.getString(R.string.¥) + this.items.get(position).price);
        holder.mSubIv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Quantity never drops below zero: at zero the tap shows a toast, records 0 in
                // found_maps and leaves every total unchanged.
                if (items.get(position).number == 0) {
                    Toast.makeText(context, R.string.不能再减啦, Toast.LENGTH_SHORT).show();
                    Global.found_maps.put(items.get(position).product_id, 0);
                } else {
                    // The four Global totals and the item's number move together, so the cart
                    // summary and the row stay consistent. The TextView is updated directly
                    // because no rebind happens.
                    Global.found_number--;
                    items.get(position).number--;
                    Global.found_maps.put(items.get(position).product_id, items.get(position).number);
                    Global.found_totalprice -= items.get(position).price;
                    Global.found_jifen -= items.get(position).jifen;
                    holder.mNumberTv.setText(items.get(position).number + "");
                }
                // This call also fires on the zero-floor path; null ball and location tell the
                // listener there is no animation to play.
                goodsListener.orderTips(null, null);
            }
        });
        holder.mAddIv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // sku is stored as text, so a non-numeric value makes Integer.parseInt throw
                // NumberFormatException. The cap is the smaller of the stock and 99: a stock of
                // "150" gives a cap of 99, and "5" gives 5.
                int sku = Integer.parseInt(items.get(position).sku);
                if (sku > 99) {
                    sku = 99;
                }
                if (sku == 0) {
                    sku = 0;
                }
                Logger.e("sku===" + sku);
                boolean isStop = false;
                // The limit check uses equality. When it is hit, the toast says the 99 ceiling was
                // reached if the cap is 99, or that stock is short otherwise.
                if (items.get(position).number == sku) {
                    Logger.e("11111111111");
                    isStop = true;
                    if (sku == 99) {
                        ToastUtil.show(context, context.getString(R.string.不能再加啦));
                    } else {
                        ToastUtil.show(context, context.getString(R.string.库存不足));
                    }
                    Global.found_maps.put(items.get(position).product_id, sku);
                } else {
                    items.get(position).number++;
                    Global.found_maps.put(items.get(position).product_id, items.get(position).number);
                    Global.found_totalprice += items.get(position).price;
                    Global.found_number++;
                    Global.found_jifen += items.get(position).jifen;
                    holder.mNumberTv.setText(items.get(position).number + "");
                }
                // The ball animation starts only when the quantity actually rose; its start
                // position is the plus button's location in window coordinates.
                if (!isStop) {
                    int[] startLocation = new int[2];
                    view.getLocationInWindow(startLocation);
                    ImageView ball = new ImageView(context);
                    ball.setImageResource(R.mipmap.icon_ball_anim);
                    goodsListener.orderTips(ball, startLocation);
                }
            }
        });
        return convertView;
    }
}
