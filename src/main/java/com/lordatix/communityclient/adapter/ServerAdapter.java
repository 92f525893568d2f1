/*
 * Binds service-entry rows from BaseAdp's Data list into convenience_serve_items, using the
 * inherited mInflater and context. Each row shows the title, address, views and cate_title. A
 * phone icon asks for confirmation through Utils.dialPhone before dialling the item's phone, and
 * tapping the row opens ServerDetailActivity. Before the activity starts, the item's bianmin_id is
 * put both in the intent and in Global.bianmin_id.
 */
package com.lordatix.communityclient.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordatix.communityclient.BaseAdp;
import com.lordatix.communityclient.R;
import com.lordatix.communityclient.activity.ServerDetailActivity;
import com.lordatix.communityclient.model.Data;
import com.lordatix.communityclient.utils.Global;
import com.lordatix.communityclient.utils.Utils;

/**
 * 便民服务adapter
 *
 */
public class ServerAdapter extends BaseAdp {


    public ServerAdapter(Context context) {
        super(context);
    }

    /**
     * Caches the row's child views so they are looked up only when the row is first inflated.
     */
    private final class ViewHolder{
        private TextView server_name;
        private TextView server_addr;
        private TextView server_usercount;
        private Button server_cate;
        private ImageView call_phone;
        private LinearLayout server_ly;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if(convertView==null){
            holder=new ViewHolder();
            convertView=mInflater.inflate(R.layout.convenience_serve_items,null);
            holder.server_name=(TextView)convertView.findViewById(R.id.server_name);
            holder.server_addr=(TextView)convertView.findViewById(R.id.server_addr);
            holder.server_usercount=(TextView)convertView.findViewById(R.id.server_usercount);
            holder.call_phone=(ImageView)convertView.findViewById(R.id.call_phone);
            holder.server_cate=(Button)convertView.findViewById(R.id.server_cate);
            holder.server_ly=(LinearLayout)convertView.findViewById(R.id.server_ly);

            convertView.setTag(holder);
        }else{
            holder=(ViewHolder)convertView.getTag();
        }
        // Declared final so the click listeners below can capture this item. They are replaced on
        // every bind, so a recycled row never keeps the handlers of its previous item.
        final Data items = datas.get(position);
        holder.server_name.setText(items.title);
        holder.server_addr.setText("地址:"+ items.addr);
        holder.server_usercount.setText("使用次数:"+ items.views +"次");
        holder.call_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirmation text and the number are passed together, and Utils.dialPhone
                // uses them to ask before dialling.
                Utils.dialPhone(context, "确定要拨打电话么？", items.phone);
            }
        });
        holder.server_cate.setText(items.cate_title);
        holder.server_ly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, ServerDetailActivity.class);
                Log.e("11111111111111", "titlename=" + items.title);
                Log.e("11111111111111", "bianminid=" + items.bianmin_id);
                // The receiving activity must read the extras under these same keys.
                i.putExtra("titlename", items.title);
                i.putExtra("bianminid", items.bianmin_id);
                // A shared static value: every row tap overwrites it with that row's id.
                Global.bianmin_id = items.bianmin_id;
                context.startActivity(i);
            }
        });
        return convertView;
    }
}
