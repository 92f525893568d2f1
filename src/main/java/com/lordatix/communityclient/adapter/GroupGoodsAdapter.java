package com.lordatix.communityclient.adapter;

import android.content.Context;

import com.lordatix.communityclient.model.DetialChildrens;

import java.util.List;

/**
 * The shop's other group deals under a group-buy detail.
 */
public class GroupGoodsAdapter extends TuanAdapter {

    public GroupGoodsAdapter(Context context) {
        super(context);
    }

    /**
     * Items go into TuanAdapter's children list, so rows look like the shop's group deals.
     */
    public void setItems(List<DetialChildrens> items) {
        setChildrens(items);
    }
}
