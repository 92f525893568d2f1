package com.lordatix.communityclient.widget;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/** A grid that measures all its rows (for a RecyclerView inside a ScrollView). */
public class FullyGridLayoutManager extends GridLayoutManager {
    public FullyGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
        // Auto-measure lets the RecyclerView size itself to all rows.
        setAutoMeasureEnabled(true);
    }
}
