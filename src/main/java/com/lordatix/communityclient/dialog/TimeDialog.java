/*
 * Builds a list dialog of today's times. The first entry is an as-soon-as-possible choice worded
 * by type, followed by half-hour slots up to Global.overTime; tapping an entry closes the dialog
 * and passes its text to the listener.
 */
package com.lordatix.communityclient.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lordatix.communityclient.R;
import com.lordatix.communityclient.utils.Global;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 送达/自提时间：第一项为尽快送达（"order"）或尽快自提（"ziti"），之后为今天营业时间
 * （Global.startTime - Global.overTime，"HH:mm"）内当前时刻以后每半小时一档
 */
public class TimeDialog extends Dialog {

    public TimeDialog(Context context, int themeResId, String type, final OnSelecteTimeDialogListener listener) {
        super(context, themeResId);
        setContentView(R.layout.dialog_time);
        final List<String> times = new ArrayList<>();
        times.add(type.equals("ziti") ? "尽快自提" : "尽快送达");
        Calendar c = Calendar.getInstance();
        // Earliest slot in minutes since midnight. At 10:10 with a 09:00 start this is max(540,
        // 610 + 30) = 640; an unreadable start counts as midnight.
        int start = Math.max(minutes(Global.startTime, 0), c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE) + 30);
        // An unreadable closing time falls back to 23:59.
        int end = minutes(Global.overTime, 24 * 60 - 1);
        // Rounds up to a half hour: (640 + 29) / 30 * 30 = 660, so the first slot is "11:00". If
        // start already lies past end, only the first entry is listed.
        for (int m = (start + 29) / 30 * 30; m <= end; m += 30) {
            times.add(String.format("%02d:%02d", m / 60, m % 60));
        }
        ListView listView = (ListView) findViewById(R.id.time_lv);
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, times));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                listener.selecteTimes(times.get(position));
            }
        });
    }

    /**
     * Turns "HH:mm" into minutes; a null string, a missing colon or a non-number throws a
     * RuntimeException and yields def.
     */
    private static int minutes(String hhmm, int def) {
        try {
            String[] s = hhmm.split(":");
            return Integer.parseInt(s[0].trim()) * 60 + Integer.parseInt(s[1].trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    public interface OnSelecteTimeDialogListener {
        void selecteTimes(String times);
    }
}
