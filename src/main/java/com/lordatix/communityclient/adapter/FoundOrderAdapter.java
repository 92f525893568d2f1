/*
 * Renders a list of orders, one row per order, and routes the actions a user takes on a row back
 * to the owner through OnDeleteListener. getView inflates a row once, caches its child views in a
 * ViewHolder stored as the view's tag, and then rebinds that holder for each position. The order's
 * status fields decide which status label, buttons and delete icon the row shows. The buttons
 * either open a cancel-reason dialog, launch the payment screen, or call the listener directly.
 * The list comes from setItems, and the caller must refresh the adapter after changing it.
 */
package com.lordatix.communityclient.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordatix.communityclient.R;
import com.lordatix.communityclient.activity.FoundOrderPayActivity;
import com.lordatix.communityclient.dialog.CancelOrderDialog;
import com.lordatix.communityclient.model.Api;
import com.lordatix.communityclient.model.PointItems;
import com.lordatix.communityclient.utils.Global;
import com.lordatix.communityclient.utils.Utils;

import java.util.List;

public class FoundOrderAdapter extends BaseAdapter {
    private Context context;
    /**
     * Receives every row action except payment, identified by a type string, the row position and
     * an optional reason.
     */
    private OnDeleteListener deleteListener;
    /**
     * Held by reference and read again inside click listeners, so a position tapped later indexes
     * whatever list is current at that moment.
     */
    List<PointItems> items;
    private LayoutInflater mInflater;

    public FoundOrderAdapter(Context context, OnDeleteListener deleteListener) {
        this.context = context;
        this.deleteListener = deleteListener;
        this.mInflater = LayoutInflater.from(context);
    }

    /**
     * Only swaps the reference and does not call notifyDataSetChanged, so the caller must trigger
     * the refresh; passing null makes getCount report 0.
     */
    public void setItems(List<PointItems> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return this.items == null ? 0 : this.items.size();
    }

    @Override
    public Object getItem(int i) {
        return this.items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the row id, so ids are not stable when the list is reordered.
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A null view means nothing can be recycled, so a row is inflated and its child lookups
        // are done once; a recycled row reuses the holder saved in its tag.
        if (view == null) {
            holder = new ViewHolder();
            view = this.mInflater.inflate(R.layout.adapter_found_order, null);
            holder.mStatusTv = (TextView) view.findViewById(R.id.order_status_tv);
            holder.mDateTv = (TextView) view.findViewById(R.id.order_date_tv);
            holder.mFirstLl = (LinearLayout) view.findViewById(R.id.order_first_ll);
            holder.mFirstPicIv = (ImageView) view.findViewById(R.id.order_first_pic_iv);
            holder.mFirstTitleTv = (TextView) view.findViewById(R.id.order_first_title_tv);
            holder.mFirstPriceTv = (TextView) view.findViewById(R.id.order_first_price_tv);
            holder.mFirstJifenTv = (TextView) view.findViewById(R.id.order_first_jifen_tv);
            holder.mFirstNumberTv = (TextView) view.findViewById(R.id.order_first_number_tv);
            holder.mSecondLl = (LinearLayout) view.findViewById(R.id.order_second_ll);
            holder.mSecondPicIv = (ImageView) view.findViewById(R.id.order_second_pic_iv);
            holder.mSecondTitleTv = (TextView) view.findViewById(R.id.order_second_title_tv);
            holder.mSecondPriceTv = (TextView) view.findViewById(R.id.order_second_price_tv);
            holder.mSecondJifenTv = (TextView) view.findViewById(R.id.order_second_jifen_tv);
            holder.mSecondNumberTv = (TextView) view.findViewById(R.id.order_second_number_tv);
            holder.mLeftBtn = (TextView) view.findViewById(R.id.order_left_btn);
            holder.mRightBtn = (TextView) view.findViewById(R.id.order_right_btn);
            holder.mBottomLl = (LinearLayout) view.findViewById(R.id.order_bottom_ll);
            holder.mDeleteIv = (ImageView) view.findViewById(R.id.order_delete_iv);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // order_status must be non-null here; pay_status is read only when order_status is "0",
        // because && stops early. Every branch sets the visibility of the delete icon and the
        // bottom bar, since a recycled row may still show another status's layout.
        if (this.items.get(i).order_status.equals("0") && this.items.get(i).pay_status.equals("0")) {
            holder.mStatusTv.setText("订单待支付");
            holder.mDeleteIv.setVisibility(View.GONE);
            holder.mBottomLl.setVisibility(View.VISIBLE);
            holder.mLeftBtn.setVisibility(View.VISIBLE);
            holder.mRightBtn.setVisibility(View.VISIBLE);
            holder.mLeftBtn.setBackgroundResource(R.drawable.bg_btn_gray_white);
            holder.mLeftBtn.setText("取消订单");
            holder.mLeftBtn.setTextColor(this.context.getResources().getColor(R.color.title_color));
            holder.mRightBtn.setBackgroundResource(R.drawable.bg_btn_orange_white);
            holder.mRightBtn.setText("支付订单");
            holder.mRightBtn.setTextColor(this.context.getResources().getColor(R.color.orange));
            // The click handler reads the position back from this tag, and each bind rewrites the
            // tag, so a recycled button always reports the row it currently displays.
            holder.mLeftBtn.setTag(i);
            holder.mLeftBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    final Integer i = (Integer) view.getTag();
                    CancelOrderDialog cancelDialog = new CancelOrderDialog(context);
                    cancelDialog.setPositiveListener(new CancelOrderDialog.PositiveClickListener() {
                        public void onClick(String reason) {
                            // Nothing reaches the listener until the dialog's positive callback
                            // fires; the cancel is then reported with type "cancle" and the reason
                            // entered in the dialog.
                            deleteListener.delete("cancle", i, reason);
                        }
                    });
                    cancelDialog.show();
                }
            });
            holder.mRightBtn.setTag(i);
            holder.mRightBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    Integer i = (Integer) view.getTag();
                    // Global.Tag is set before the payment screen starts. The extras are read from
                    // items when the button is clicked, not when the row is bound.
                    Global.Tag = "order";
                    Intent intent = new Intent();
                    intent.setClass(context, FoundOrderPayActivity.class);
                    intent.putExtra("totalprice", items.get(i).total_price);
                    intent.putExtra("order_id", items.get(i).order_id);
                    intent.putExtra("dateline", items.get(i).dateline);
                    context.startActivity(intent);
                }
            });
        } else if (this.items.get(i).order_status.equals("0") && this.items.get(i).pay_status.equals("1")) {
            holder.mStatusTv.setText("订单待发货");
            holder.mDeleteIv.setVisibility(View.GONE);
            holder.mBottomLl.setVisibility(View.VISIBLE);
            // The left button is hidden in this state, so cancelling moves to the right button,
            // which is restyled gray so it no longer keeps the orange pay styling from a recycled
            // row.
            holder.mLeftBtn.setVisibility(View.GONE);
            holder.mRightBtn.setVisibility(View.VISIBLE);
            holder.mRightBtn.setBackgroundResource(R.drawable.bg_btn_gray_white);
            holder.mRightBtn.setText("取消订单");
            holder.mRightBtn.setTextColor(this.context.getResources().getColor(R.color.title_color));
            holder.mRightBtn.setTag(i);
            holder.mRightBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    final Integer i = (Integer) view.getTag();
                    CancelOrderDialog cancelDialog = new CancelOrderDialog(context);
                    cancelDialog.setPositiveListener(new CancelOrderDialog.PositiveClickListener() {
                        public void onClick(String reason) {
                            deleteListener.delete("cancle", i, reason);
                        }
                    });
                    cancelDialog.show();
                }
            });
        } else if (this.items.get(i).order_status.equals("3")) {
            holder.mStatusTv.setText("订单已发货");
            holder.mDeleteIv.setVisibility(View.GONE);
            holder.mBottomLl.setVisibility(View.VISIBLE);
            holder.mLeftBtn.setVisibility(View.GONE);
            holder.mRightBtn.setVisibility(View.VISIBLE);
            holder.mRightBtn.setBackgroundResource(R.drawable.bg_btn_theme_white);
            holder.mRightBtn.setText("确认收货");
            holder.mRightBtn.setTextColor(this.context.getResources().getColor(R.color.themecolor));
            holder.mRightBtn.setTag(i);
            holder.mRightBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    Integer i = (Integer) view.getTag();
                    // Confirming receipt goes straight to the listener as "complete", with no
                    // dialog and a null reason.
                    deleteListener.delete("complete", i, null);
                }
            });
        } else if (this.items.get(i).order_status.equals("8")) {
            holder.mStatusTv.setText("订单已完成");
            // Completed and cancelled orders hide the whole button bar and offer only the delete
            // icon.
            holder.mBottomLl.setVisibility(View.GONE);
            holder.mDeleteIv.setVisibility(View.VISIBLE);
        } else if (this.items.get(i).order_status.equals("-1")) {
            holder.mStatusTv.setText("订单已取消");
            holder.mBottomLl.setVisibility(View.GONE);
            holder.mDeleteIv.setVisibility(View.VISIBLE);
        } else {
            // Any other status offers no action, whatever the recycled row showed.
            holder.mStatusTv.setText("");
            holder.mBottomLl.setVisibility(View.GONE);
            holder.mDeleteIv.setVisibility(View.GONE);
        }
        // The date is prefixed with "-" and formatted with the pattern "yyyy-MM-dd HH:mm" by
        // Utils.convertDate.
        holder.mDateTv.setText("-" + Utils.convertDate(this.items.get(i).dateline, "yyyy-MM-dd HH:mm"));
        // At most two product blocks exist: a one-item list hides the second block, and a list of
        // three shows only entries 0 and 1.
        if (this.items.get(i).product_list.size() == 1) {
            holder.mFirstLl.setVisibility(View.VISIBLE);
            holder.mSecondLl.setVisibility(View.GONE);
            Utils.displayImage(Api.IMAGE_ADDRESS + this.items.get(i).product_list.get(0).product_photo, holder.mFirstPicIv);
            holder.mFirstTitleTv.setText(this.items.get(i).product_list.get(0).product_name);
            // Each price is the R.string.¥ string followed by the product's raw price value.
            holder.mFirstPriceTv.setText(this.context.getString(R.string.¥) + this.items.get(i).product_list.get(0).product_price);
            holder.mFirstJifenTv.setText(this.items.get(i).product_list.get(0).product_jifen);
            holder.mFirstNumberTv.setText("x" + this.items.get(i).product_list.get(0).product_number);
        } else if (this.items.get(i).product_list.size() >= 2) {
            holder.mFirstLl.setVisibility(View.VISIBLE);
            holder.mSecondLl.setVisibility(View.VISIBLE);
            Utils.displayImage(Api.IMAGE_ADDRESS + this.items.get(i).product_list.get(0).product_photo, holder.mFirstPicIv);
            Utils.displayImage(Api.IMAGE_ADDRESS + this.items.get(i).product_list.get(1).product_photo, holder.mSecondPicIv);
            holder.mFirstTitleTv.setText(this.items.get(i).product_list.get(0).product_name);
            holder.mFirstPriceTv.setText(this.context.getString(R.string.¥) + this.items.get(i).product_list.get(0).product_price);
            holder.mFirstJifenTv.setText(this.items.get(i).product_list.get(0).product_jifen);
            holder.mFirstNumberTv.setText("x" + this.items.get(i).product_list.get(0).product_number);
            holder.mSecondTitleTv.setText(this.items.get(i).product_list.get(1).product_name);
            holder.mSecondPriceTv.setText(this.context.getString(R.string.¥) + this.items.get(i).product_list.get(1).product_price);
            holder.mSecondJifenTv.setText(this.items.get(i).product_list.get(1).product_jifen);
            holder.mSecondNumberTv.setText("x" + this.items.get(i).product_list.get(1).product_number);
        }
        // The handler is attached on every bind, but it can only be tapped for statuses "8" and
        // "-1", the only branches that make the icon visible.
        holder.mDeleteIv.setTag(i);
        holder.mDeleteIv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Integer i = (Integer) view.getTag();
                deleteListener.delete("delete", i, null);
            }
        });
        return view;
    }

    /**
     * Caches the child views of a single row so that rebinding skips findViewById.
     */
    private final class ViewHolder {
        LinearLayout mBottomLl;
        private TextView mDateTv;
        private ImageView mDeleteIv;
        private TextView mFirstJifenTv;
        LinearLayout mFirstLl;
        private TextView mFirstNumberTv;
        private ImageView mFirstPicIv;
        private TextView mFirstPriceTv;
        private TextView mFirstTitleTv;
        private TextView mLeftBtn;
        private TextView mRightBtn;
        private TextView mSecondJifenTv;
        LinearLayout mSecondLl;
        private TextView mSecondNumberTv;
        private ImageView mSecondPicIv;
        private TextView mSecondPriceTv;
        private TextView mSecondTitleTv;
        private TextView mStatusTv;

        private ViewHolder() {
        }
    }

    /**
     * type is "cancle", "complete" or "delete"; only "cancle" carries a reason, and the other two
     * send null.
     */
    public interface OnDeleteListener {
        void delete(String type, int position, String reason);
    }
}
