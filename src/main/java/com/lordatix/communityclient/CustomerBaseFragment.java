package com.lordatix.communityclient;

import android.content.Context;

/**
 * Loads lazily: lazyLoad() runs when the fragment becomes visible. A fragment outside a ViewPager
 * never gets setUserVisibleHint(false), so it counts as visible; a page inside a page that is not
 * shown (the Orders tab's lists) waits until its parent passes the hint on (BaseFragment).
 */
public abstract class CustomerBaseFragment extends BaseFragment {
    /**
     * Starts true. onAttach drops it to false when the parent fragment is not visible.
     */
    protected boolean isVisible = true;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isVisible = isVisibleToUser;
        // Fires on every switch to visible, so lazyLoad can run more than once and must tolerate
        // repeats.
        if (isVisibleToUser) {
            lazyLoad();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getParentFragment() != null && !getParentFragment().getUserVisibleHint()) {
            isVisible = false;
        }
    }

    protected abstract void lazyLoad();
}
