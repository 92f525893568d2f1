package com.lordatix.communityclient.adapter;

import android.content.Context;

/**
 * 代金券 rows of a shop; same fields and row as the group deals.
 */
public class QuanAdapter extends TuanAdapter {

    /**
     * Adds nothing to TuanAdapter; the vouchers use its row and fields.
     */
    public QuanAdapter(Context context) {
        super(context);
    }
}
