/*
 * Fragment that builds, in code, a ViewPager with a dot indicator and pages through ImageViews
 * supplied by the caller, with optional looping and auto-advance. onCreateView must run before
 * setData, which fills the dots, installs the adapter and picks the start page. setCycle should
 * come before setData, because the start page and the index mapping read it. A page-change
 * listener keeps currentPosition, the dots and the caller in step, and in cycle mode snaps from a
 * copy page to its real page once scrolling stops. A Handler runnable re-posts itself every time
 * milliseconds while wheeling is on.
 */
package com.lordatix.communityclient.utils;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Banner carousel. In cycle mode the views carry a copy of the last image first and of the first
 * image last, and positions handed to the listener are view indexes (1 = first real image).
 */
public class CycleViewPager extends Fragment {
    private ViewPager viewPager;
    private LinearLayout indicatorLayout;
    /**
     * Replaced wholesale by setData; the adapter, the runnable and the idle handler all read its
     * size.
     */
    private List<ImageView> views = new ArrayList<ImageView>();
    /**
     * Click payloads, one per real image; its size sets the dot count and the modulus in
     * realIndex.
     */
    private List<String> infos = new ArrayList<String>();
    private ImageCycleViewListener mImageCycleViewListener;
    private boolean isCycle = false;
    private boolean isWheel = false;
    /**
     * Auto-advance delay in milliseconds; setTime affects only posts made after the change.
     */
    private int time = 5000;
    /**
     * Adapter index of the page on screen, written by onPageSelected and by setData.
     */
    private int currentPosition = 0;
    private Handler handler = new Handler();

    public interface ImageCycleViewListener {
        void onImageClick(String info, int position, View imageView);

        void onPageChange(int postion);
    }

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Needs at least two views to move, and an attached activity so pages aren't driven
            // after detaching.
            if (isWheel && views.size() > 1 && getActivity() != null) {
                // On the last copy page it first snaps, without animation, to real page 1. The
                // listener updates currentPosition during that call, so the next line animates
                // from 1 to 2.
                if (isCycle && views.size() > 2 && currentPosition == views.size() - 1) {
                    viewPager.setCurrentItem(1, false);
                }
                // The modulo wraps a non-cycle pager back to the start; with 3 views, position 2
                // animates to 0.
                viewPager.setCurrentItem((currentPosition + 1) % views.size(), true);
                // It re-posts only inside the guard, so once the guard fails the loop stays
                // stopped until setWheel(true) is called.
                handler.postDelayed(runnable, time);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        FrameLayout root = new FrameLayout(context);
        viewPager = new ViewPager(context);
        root.addView(viewPager, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        indicatorLayout = new LinearLayout(context);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT);
        // Margins are converted from dp so the spacing looks the same on every screen density.
        lp.setMargins(dp(10), dp(10), dp(10), dp(10));
        root.addView(indicatorLayout, lp);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Stored first, so the runnable and the idle handler read the new page.
                currentPosition = position;
                setIndicator(realIndex(position));
                if (mImageCycleViewListener != null) {
                    // Passes the raw adapter index, not the real image index.
                    mImageCycleViewListener.onPageChange(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Snapping waits for IDLE, so the swipe animation finishes before the invisible
                // jump. With two or fewer views there are no copy pages to leave.
                if (state == ViewPager.SCROLL_STATE_IDLE && isCycle && views.size() > 2) {
                    if (currentPosition == 0) {
                        // Page 0 is the copy of the last image, so the pager jumps to the real
                        // last page at size−2; with 5 views that is page 3.
                        viewPager.setCurrentItem(views.size() - 2, false);
                    } else if (currentPosition == views.size() - 1) {
                        viewPager.setCurrentItem(1, false);
                    }
                }
            }
        });
        return root;
    }

    public void setData(List<ImageView> views, List<String> list, ImageCycleViewListener listener) {
        this.views = views;
        this.infos = list;
        this.mImageCycleViewListener = listener;
        // Clears the old dots so repeated calls don't stack them.
        indicatorLayout.removeAllViews();
        // One dot per info entry, not per view, so copy pages add no dots.
        for (int i = 0; i < list.size(); i++) {
            View dot = new View(indicatorLayout.getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(8), dp(8));
            lp.setMargins(dp(3), 0, dp(3), 0);
            indicatorLayout.addView(dot, lp);
        }
        // Setting a new adapter makes the pager destroy the pages held by the previous one.
        viewPager.setAdapter(new ViewPagerAdapter());
        // Cycle mode starts on view 1, the first real image, because view 0 is a copy.
        currentPosition = isCycle && views.size() > 2 ? 1 : 0;
        viewPager.setCurrentItem(currentPosition, false);
        setIndicator(realIndex(currentPosition));
    }

    public void setCycle(boolean cycle) {
        this.isCycle = cycle;
    }

    public boolean isCycle() {
        return isCycle;
    }

    public void setWheel(boolean wheel) {
        this.isWheel = wheel;
        // Clears any pending post first, so repeated calls never run two loops at once.
        handler.removeCallbacks(runnable);
        if (wheel) {
            handler.postDelayed(runnable, time);
        }
    }

    public void setTime(int time) {
        this.time = time;
    }

    public void setIndicatorCenter() {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) indicatorLayout.getLayoutParams();
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        indicatorLayout.setLayoutParams(lp);
    }

    @Override
    public void onDestroy() {
        // Stops pending posts, so the runnable never touches this fragment after it is destroyed.
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }

    /**
     * Maps an adapter index to an infos index. In cycle mode with 3 infos and 5 views, 0→2, 1→0
     * and 4→0; without cycle mode it is position mod n.
     */
    private int realIndex(int position) {
        int n = infos.size();
        // Guards against modulo by zero when no infos are set.
        if (n == 0) {
            return 0;
        }
        return isCycle && views.size() > 2 ? (position - 1 + n) % n : position % n;
    }

    private void setIndicator(int selected) {
        for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
            // A fresh oval is made for every dot on each call: white for the selected one, gray
            // for the others.
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == selected ? Color.WHITE : Color.GRAY);
            indicatorLayout.getChildAt(i).setBackground(dot);
        }
    }

    private int dp(int value) {
        // The result is truncated, so 10 dp at density 2.75 gives 27 pixels.
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    private class ViewPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // The ImageView itself is returned as the page key, which is what isViewFromObject
            // compares against.
            final ImageView v = views.get(position);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mImageCycleViewListener != null) {
                        // The final position captured here is the adapter index; the info passed
                        // along is looked up through realIndex.
                        mImageCycleViewListener.onImageClick(infos.get(realIndex(position)), position, v);
                    }
                }
            });
            container.addView(v);
            return v;
        }
    }
}
