package com.lordatix.communityclient.adapter;

import android.content.Context;

/**
 * 跑腿 orders: the same row as the group-buy orders.
 */
public class RunOderAdapter extends GroupOderAdapter {

    /**
     * Adds nothing to GroupOderAdapter; the errand orders use its row.
     */
    public RunOderAdapter(Context context) {
        super(context);
    }
}
