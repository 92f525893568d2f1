/*
 * Base for the app's fragments: it gives empty default handlers for every HTTP success and failure
 * callback and a null task key, so subclasses override only the replies they handle. It also
 * passes its own visibility to nested fragments.
 */
package com.lordatix.communityclient;

import android.support.v4.app.Fragment;

import com.lordatix.communityclient.model.PointResponse;
import com.lordatix.communityclient.model.WechatRepo;
import com.lordatix.communityclient.utils.ApiResponse;
import com.lordatix.communityclient.utils.HttpOperation;
import com.lordatix.communityclient.utils.MapResponse;
import com.lordatix.communityclient.utils.MyHttpCycleContext;

public abstract class BaseFragment extends Fragment implements MyHttpCycleContext, HttpOperation {

    /** Shown as a pager page: the shown page of its own pager is shown too. */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // isAdded() guards getChildFragmentManager(), which throws on a fragment that is not
        // attached.
        if (isVisibleToUser && isAdded() && getChildFragmentManager().getFragments() != null) {
            for (Fragment child : getChildFragmentManager().getFragments()) {
                // Children whose own hint is false stay hidden, so a nested pager marks only its
                // current page.
                if (child != null && child.getUserVisibleHint()) {
                    child.setUserVisibleHint(true);
                }
            }
        }
    }

    @Override
    public String getHttpTaskKey() {
        // Returns no key; subclasses that need one override this.
        return null;
    }


    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {

    }

    @Override
    public void onFailureOperation(String url, String msg, int code) {

    }

    @Override
    public void onSuccesOperation(String url, MapResponse mapResponse) {

    }

    @Override
    public void onSuccesOperation(String url, WechatRepo apiResponse) {

    }

    @Override
    public void onSuccesOperation(String url, PointResponse pointResponse) {

    }

}
