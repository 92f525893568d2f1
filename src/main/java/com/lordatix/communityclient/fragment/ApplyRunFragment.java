/*
 * Sends an application form whose fields are described by three parallel arrays, namely view ids,
 * JSON keys and empty-field tips. Subclasses swap the arrays, layout and endpoint in their
 * constructors. On success the hosting activity is closed.
 */
package com.lordatix.communityclient.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import cn.finalteam.okhttpfinal.RequestParams;

import com.lordatix.communityclient.BaseFragment;
import com.lordatix.communityclient.R;
import com.lordatix.communityclient.utils.ApiResponse;
import com.lordatix.communityclient.utils.HttpUtil;
import com.lordatix.communityclient.utils.ToastUtil;
import com.lordatix.communityclient.utils.Utils;
import com.lordatix.communityclient.widget.ProgressHUD;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请跑腿小哥：表单每一项不能为空，提交后关闭申请页
 */
public class ApplyRunFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Read in onCreateView, so a subclass must set it in its constructor.
     */
    protected int layout = R.layout.fragment_apply_run;
    protected String api = "client/apply/staff/create";
    /**
     * ids, keys and tips must have the same length and order: entry i of each describes the same
     * field.
     */
    protected int[] ids = {R.id.apply_name_et, R.id.apply_mobile_et};
    protected String[] keys = {"name", "mobile"};
    protected String[] tips = {"请填写姓名", "请填写手机号"};
    private View view;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(layout, null);
        view.findViewById(R.id.apply_commit).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        JSONObject obj = new JSONObject();
        try {
            // Fields are checked in array order; the first empty one shows its tip and returns
            // before anything is sent.
            for (int i = 0; i < ids.length; i++) {
                String value = ((EditText) view.findViewById(ids[i])).getText().toString().trim();
                if (Utils.isEmpty(value)) {
                    ToastUtil.show(getActivity(), tips[i]);
                    return;
                }
                // The trimmed text is stored under the matching key.
                obj.put(keys[i], value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams params = new RequestParams(this);
        params.addFormDataPart("data", obj.toString());
        ProgressHUD.showLoadingMessage(getActivity(), "正在提交...", false);
        HttpUtil.post(api, params, this);
    }

    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        super.onSuccesOperation(url, apiResponse);
        ProgressHUD.dismiss();
        if (apiResponse.error.equals("0")) {
            ToastUtil.show(getActivity(), "提交成功，请等待审核");
            // Closes the whole hosting activity, not just this fragment.
            getActivity().finish();
        } else {
            Utils.tipDialog(getActivity(), apiResponse.message);
        }
    }

    @Override
    public void onFailureOperation(String url, String msg, int code) {
        super.onFailureOperation(url, msg, code);
        ProgressHUD.dismiss();
        // Network failures show the raw failure message as a toast.
        ToastUtil.show(getActivity(), msg);
    }
}
