/*
 * Lets the user pick a day within the next week and a time slot for a repair visit. The day list
 * is single-choice and only records the chosen index. Tapping a slot closes the dialog and reports
 * the slot text with the chosen day's timestamp.
 */
package com.lordatix.communityclient.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lordatix.communityclient.R;
import com.lordatix.communityclient.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 报修：选择一周内的日期和时间段；chooseData 为所选日期的 unix 秒
 */
public class RepairSelectTimeDialog extends Dialog {

    private static final String[] SLOTS = {"08:00-10:00", "10:00-12:00", "14:00-16:00", "16:00-18:00", "18:00-20:00"};
    /**
     * Unix seconds taken when the dialog is built; all seven dates and the reported value count
     * from it.
     */
    private long now = System.currentTimeMillis() / 1000;
    /**
     * Starts at 0 to match the first row, which is pre-checked.
     */
    private int day = 0;

    public RepairSelectTimeDialog(Context context, final OnSelectTimeDialogListener listener) {
        super(context, R.style.DialogTheme);
        setContentView(R.layout.dialog_repair_select_time);
        getWindow().setGravity(Gravity.BOTTOM);
        List<String> days = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            // Each row adds whole days of 86400 seconds to now, so index 0 is today.
            days.add(Utils.convertDate(now + i * 86400L, "MM-dd EEE"));
        }
        final ListView dayLv = (ListView) findViewById(R.id.repair_day_lv);
        dayLv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        dayLv.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice, days));
        dayLv.setItemChecked(0, true);
        dayLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                day = position;
            }
        });
        ListView timeLv = (ListView) findViewById(R.id.repair_time_lv);
        timeLv.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, SLOTS));
        timeLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                // The timestamp keeps the time of day at construction rather than the slot start.
                // Choosing the third day, day 2, reports now + 172800.
                listener.selectTime(SLOTS[position], now + day * 86400L);
            }
        });
    }

    public interface OnSelectTimeDialogListener {
        void selectTime(String selectTime, Long chooseData);
    }
}
