/*
 * Lists the homes bound to the user and switches behaviour on Global.isManage. Outside manage
 * mode, a tap writes the home into Global (yezhuID, xiaoQuName, isChoose) and starts MainActivity
 * with page 2. In manage mode each row shows a delete button that posts the home's yezhu_id to the
 * unbind endpoint. On error "0" the row is removed locally and the list redrawn, and the server's
 * message is toasted either way. The flag is read at each bind and each tap, so after toggling it
 * the host must call notifyDataSetChanged for the buttons to appear or disappear.
 */
package com.lordatix.communityclient.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.RequestParams;

import com.lordatix.communityclient.BaseAdp;
import com.lordatix.communityclient.MainActivity;
import com.lordatix.communityclient.R;
import com.lordatix.communityclient.model.Data;
import com.lordatix.communityclient.model.PointResponse;
import com.lordatix.communityclient.model.WechatRepo;
import com.lordatix.communityclient.utils.ApiResponse;
import com.lordatix.communityclient.utils.Global;
import com.lordatix.communityclient.utils.HttpOperation;
import com.lordatix.communityclient.utils.HttpUtil;
import com.lordatix.communityclient.utils.MapResponse;
import com.lordatix.communityclient.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * 我的小区: tapping a home chooses it and shows the community tab; in manage mode
 * (Global.isManage) each row has a delete button that unbinds the home.
 */
public class ChooseXiaoquAdapter extends BaseAdp {

    public ChooseXiaoquAdapter(Context context, List<Data> items) {
        super(context);
        setDatas(items);
    }

    private final class ViewHolder {
        private TextView mTitleTv;
        private TextView mHouseTv;
        private TextView mDeleteTv;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.adapter_choose_xiaoqu, null);
            holder.mTitleTv = (TextView) convertView.findViewById(R.id.xiaoqu_title);
            holder.mHouseTv = (TextView) convertView.findViewById(R.id.xiaoqu_house);
            holder.mDeleteTv = (TextView) convertView.findViewById(R.id.xiaoqu_delete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Data item = datas.get(position);
        holder.mTitleTv.setText(item.title);
        holder.mHouseTv.setText(item.house);
        // Visibility is set on every bind so recycled rows follow the current mode.
        holder.mDeleteTv.setVisibility(Global.isManage ? View.VISIBLE : View.GONE);
        holder.mDeleteTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delete(item);
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In manage mode a row tap does nothing; only the delete button acts.
                if (Global.isManage) {
                    return;
                }
                // Other screens send Global.yezhuID with their requests, as the payment and notice
                // lists do, so this choice decides whose bills and notices they load.
                Global.yezhuID = item.yezhu_id;
                Global.xiaoQuName = item.title;
                Global.isChoose = true;
                // MainActivity is singleTask: this closes the screens above it and its
                // onNewIntent switches to the community page.
                Intent i = new Intent(context, MainActivity.class);
                // The page extra is the index MainActivity switches to.
                i.putExtra("page", 2);
                context.startActivity(i);
            }
        });
        return convertView;
    }

    /**
     * Posts right away with no confirmation; the row disappears only after the server answers with
     * error "0".
     */
    private void delete(final Data item) {
        RequestParams params = new RequestParams();
        JSONObject object = new JSONObject();
        try {
            object.put("yezhu_id", item.yezhu_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.addFormDataPart("data", object.toString());
        HttpUtil.post("client/xiaoqu/yezhu/delete", params, new HttpOperation() {
            @Override
            public void onSuccesOperation(String url, ApiResponse apiResponse) {
                if (apiResponse.error.equals("0")) {
                    // Removes by object, so exactly this item leaves the list even if positions
                    // have shifted since the bind.
                    datas.remove(item);
                    notifyDataSetChanged();
                }
                // Shown after both outcomes, so the user also sees the server's reason for a
                // refusal.
                ToastUtil.show(context, apiResponse.message);
            }

            @Override
            public void onFailureOperation(String url, String msg, int code) {
                ToastUtil.show(context, msg);
            }

            // The other response shapes are not used by this request and are left empty.
            @Override
            public void onSuccesOperation(String url, MapResponse mapResponse) {
            }

            @Override
            public void onSuccesOperation(String url, WechatRepo apiResponse) {
            }

            @Override
            public void onSuccesOperation(String url, PointResponse pointResponse) {
            }
        });
    }
}
