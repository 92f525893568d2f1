/*
 * Shows an errand order's log entries, one per row, each with its log text and date. Some rows
 * also get a source line. Callers set the logs, the two position lists through setNUm, and the
 * staff member, then refresh the list. nums and tags hold row positions, and both are queried
 * without null checks, so they must be set before any row binds.
 */
package com.lordatix.communityclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lordatix.communityclient.R;
import com.lordatix.communityclient.model.Logs;
import com.lordatix.communityclient.model.Staff;
import com.lordatix.communityclient.utils.Utils;

import java.util.List;

/**
 * Errand-order progress: one row per log entry. Rows written by the runner (nums) show the
 * runner's name and phone, rows written by the shop (tags) are marked 商家.
 */
public class OrderScheduleAdapter extends BaseAdapter {
    private Context context;
    private List<Logs> logs;
    /**
     * Row positions whose source line names the runner.
     */
    private List<Integer> nums;
    /**
     * Row positions whose source line reads 商家.
     */
    private List<Integer> tags;
    private Staff staff;

    public OrderScheduleAdapter(Context context) {
        this.context = context;
    }

    public void setLogs(List<Logs> logs) {
        this.logs = logs;
    }

    /**
     * A position in both lists resolves to the runner when staff is set, and to the shop
     * otherwise.
     */
    public void setNUm(List<Integer> nums, List<Integer> tags) {
        this.nums = nums;
        this.tags = tags;
    }

    public void setStaff(Staff staff) {
        this.staff = staff;
    }

    @Override
    public int getCount() {
        return logs == null ? 0 : logs.size();
    }

    @Override
    public Object getItem(int position) {
        return logs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_order_schedule, null);
        }
        TextView from = (TextView) convertView.findViewById(R.id.schedule_from);
        TextView log = (TextView) convertView.findViewById(R.id.schedule_log);
        TextView time = (TextView) convertView.findViewById(R.id.schedule_time);
        Logs item = logs.get(position);
        // nums is checked first, so a position in both lists shows the runner. Without a staff
        // object, such a position falls through to tags or to no source line. contains compares by
        // value, so nums [0, 2] marks rows 0 and 2.
        if (nums.contains(position) && staff != null) {
            from.setText("跑腿员：" + staff.name + "  " + staff.mobile);
            from.setVisibility(View.VISIBLE);
        } else if (tags.contains(position)) {
            from.setText("商家");
            from.setVisibility(View.VISIBLE);
        } else {
            // GONE also removes the space of the source line for rows without one.
            from.setVisibility(View.GONE);
        }
        log.setText(item.log);
        // Only row 0 gets the theme colour. Every other row resets to the default colour, so a
        // recycled view does not keep it.
        log.setTextColor(context.getResources().getColor(
                position == 0 ? R.color.themecolor : R.color.text_default));
        time.setText(Utils.convertDate(item.dateline, "yyyy-MM-dd HH:mm"));
        return convertView;
    }
}
