package com.lordatix.communityclient.adapter;

import android.content.Context;

import com.lordatix.communityclient.model.Data;
import com.lordatix.communityclient.utils.Utils;

/**
 * 我的排队 rows: the booking row with the ticket's party size and time taken.
 */
public class PaiHaoAdapter extends DingZuoAdapter {

    public PaiHaoAdapter(Context context) {
        super(context);
    }

    /**
     * A party of 4 ends the line with "  4人".
     */
    @Override
    protected String getInfo(Data item) {
        return "取号时间：" + Utils.convertDate(item.dateline, "yyyy-MM-dd HH:mm") + "  " + item.paidui_number + "人";
    }
}
