/*
 * Same base as BaseActivity, built on the support FragmentActivity for screens that host
 * fragments. It supplies the HTTP context and a task key from the class name. Its success handlers
 * for the four response types do nothing, and its failure handler closes the shared ProgressHUD.
 * Subclasses override only the callbacks for the requests they send, call super first, and set up
 * their views in initView.
 */
package com.lordatix.communityclient;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordatix.communityclient.model.PointResponse;
import com.lordatix.communityclient.model.WechatRepo;
import com.lordatix.communityclient.utils.ApiResponse;
import com.lordatix.communityclient.utils.HttpOperation;
import com.lordatix.communityclient.utils.MapResponse;
import com.lordatix.communityclient.utils.MyHttpCycleContext;
import com.lordatix.communityclient.utils.ToastUtil;
import com.lordatix.communityclient.widget.ProgressHUD;

public abstract class BaseFragmentActivity extends FragmentActivity implements MyHttpCycleContext, HttpOperation {
    protected ImageView mTitleBack;
    protected TextView mTitleName;

    protected abstract void initView();

    @Override
    public String getHttpTaskKey() {
        // All instances of one activity class share this key because it is the class name.
        return getClass().getName();
    }

    @Override
    public Context getContext() {
        return this;
    }

    public void openActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    public void displayToast(String msg) {
        ToastUtil.show(this, msg);
    }

    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {

    }

    @Override
    public void onFailureOperation(String url, String msg, int code) {
        // Closing the loading dialog here means subclasses calling super never leave it on screen
        // after a failed request.
        ProgressHUD.dismiss();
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
