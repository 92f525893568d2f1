package com.lordatix.communityclient;

/**
 * Loads lazily: lazyLoad() runs when the fragment becomes visible. A fragment outside a ViewPager
 * never gets setUserVisibleHint(false), so it counts as visible.
 */
public abstract class CustomerBaseFragment extends BaseFragment {
    protected boolean isVisible = true;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isVisible = isVisibleToUser;
        if (isVisibleToUser) {
            lazyLoad();
        }
    }

    protected abstract void lazyLoad();
}
