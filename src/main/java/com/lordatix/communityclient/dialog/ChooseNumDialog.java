/*
 * Offers party sizes as a list and reports the chosen one through OnSelecteNumDialogListener,
 * closing on the first tap.
 */
package com.lordatix.communityclient.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lordatix.communityclient.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 排队：选择就餐人数（1-12人）
 */
public class ChooseNumDialog extends Dialog {

    public ChooseNumDialog(Context context, final OnSelecteNumDialogListener listener) {
        super(context, R.style.DialogTheme);
        setContentView(R.layout.dialog_choose_num);
        List<String> nums = new ArrayList<>();
        // Twelve labels, where position p shows p+1.
        for (int i = 1; i <= 12; i++) {
            nums.add(i + "人");
        }
        ListView listView = (ListView) findViewById(R.id.choose_num_lv);
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, nums));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                // Reports the number only, without the 人 suffix. Tapping the third row, position
                // 2, sends "3".
                listener.selecteNum(String.valueOf(position + 1));
            }
        });
    }

    public interface OnSelecteNumDialogListener {
        void selecteNum(String num);
    }
}
