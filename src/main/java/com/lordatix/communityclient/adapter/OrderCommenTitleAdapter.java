/*
 * Builds its page list in the constructor from a key. "book" yields a queue-ticket page followed
 * by a table-booking page. Any other key leaves the list empty, so the pager has no pages.
 */
package com.lordatix.communityclient.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.lordatix.communityclient.fragment.DingZuoFragment;
import com.lordatix.communityclient.fragment.PaiHaoFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages picked by key: "book" gives the queue tickets (0) and the table bookings (1).
 */
public class OrderCommenTitleAdapter extends FragmentPagerAdapter {
    /**
     * Filled only in the constructor; getCount reports its size.
     */
    private List<Fragment> fragments = new ArrayList<>();

    public OrderCommenTitleAdapter(FragmentManager fm, String key) {
        super(fm);
        if ("book".equals(key)) {
            fragments.add(new PaiHaoFragment());
            fragments.add(new DingZuoFragment());
        }
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
