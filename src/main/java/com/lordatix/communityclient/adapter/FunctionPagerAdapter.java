/*
 * Splits the shared Global.function list into pages of eight and builds one FunctionFragment per
 * page. Each page gets its own sublist, and the page count is taken from the constructor, not from
 * the list.
 */
package com.lordatix.communityclient.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.lordatix.communityclient.fragment.FunctionFragment;
import com.lordatix.communityclient.model.Services;
import com.lordatix.communityclient.utils.Global;

import java.util.ArrayList;
import java.util.List;

public class FunctionPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * This field is static, so each new adapter overwrites the count seen by every existing
     * instance.
     */
    private static int TCOUNT = 0;

    public FunctionPagerAdapter(FragmentManager fm, int count) {
        super(fm);
        TCOUNT = count;
    }

    public int getCount() {
        return TCOUNT;
    }

    public Fragment getItem(int i) {
        FunctionFragment ft = new FunctionFragment();
        // eight functions per page
        int size = Global.function.size() / 8;
        if (Global.function.size() % 8 > 0) {
            size++;
        }
        List<Services> list = new ArrayList<>();
        int start = i * 8;
        // Full pages copy exactly eight entries, so page 1 of 19 takes indices 8–15. The last page
        // copies from i*8 to the end of the list, which is indices 16–18.
        if (i < size - 1) {
            int end = (i + 1) * 8;
            for (start = i * 8; start < end; start++) {
                list.add(Global.function.get(start));
            }
        } else {
            for (start = i * 8; start < Global.function.size(); start++) {
                list.add(Global.function.get(start));
            }
        }
        ft.setFunction(list);
        return ft;
    }
}
