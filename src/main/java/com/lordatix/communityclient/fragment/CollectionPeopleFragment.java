/*
 * Shows the collected people (collection type "2") with face, nickname and phone, reusing the
 * parent's paging and request.
 */
package com.lordatix.communityclient.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordatix.communityclient.BaseAdp;
import com.lordatix.communityclient.R;
import com.lordatix.communityclient.model.Api;
import com.lordatix.communityclient.model.Data;
import com.lordatix.communityclient.utils.Utils;

/**
 * 我的收藏：人员（收藏类型 2）：头像、昵称、电话
 */
public class CollectionPeopleFragment extends CollectionShopFragment {

    public CollectionPeopleFragment() {
        // Set in the constructor so the parent's request sends type "2".
        type = "2";
    }

    @Override
    protected BaseAdp createAdapter() {
        return new BaseAdp(getActivity()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reused row views are refilled below, so stale data from another position never
                // shows.
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.adapter_collection_people, null);
                }
                Data item = datas.get(position);
                Utils.displayImage(Api.IMAGE_ADDRESS + item.face, (ImageView) convertView.findViewById(R.id.people_face_iv));
                ((TextView) convertView.findViewById(R.id.people_name_tv)).setText(item.nickname);
                ((TextView) convertView.findViewById(R.id.people_mobile_tv)).setText(item.mobile);
                return convertView;
            }
        };
    }

    /**
     * Left empty, so tapping a collected person does nothing.
     */
    @Override
    protected void open(Data item) {
    }
}
