/*
 * Confirms a balance payment for a trade number and reports whether it succeeded. Cancel closes at
 * once and reports false. Confirm posts the trade number to client/payment/money through HttpUtil,
 * with this dialog as the HttpOperation callback. Either the ApiResponse or the failure callback
 * closes the dialog and calls onFinish, with true only when the error is "0".
 */
package com.lordatix.communityclient.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.RequestParams;

import com.lordatix.communityclient.R;
import com.lordatix.communityclient.model.PointResponse;
import com.lordatix.communityclient.model.WechatRepo;
import com.lordatix.communityclient.utils.ApiResponse;
import com.lordatix.communityclient.utils.HttpOperation;
import com.lordatix.communityclient.utils.HttpUtil;
import com.lordatix.communityclient.utils.MapResponse;
import com.lordatix.communityclient.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 余额支付确认：确认后向服务器提交 trade_no 的余额支付，结果通过 onFinish 返回
 */
public class PayBalanceDialog extends Dialog implements View.OnClickListener, HttpOperation {

    private String trade_no;
    private OnPayListener listener;
    private TextView mConfirmTv;

    public PayBalanceDialog(Context context, String order_id, String trade_no, String amount, OnPayListener listener) {
        super(context, R.style.DialogTheme);
        this.trade_no = trade_no;
        this.listener = listener;
        setContentView(R.layout.dialog_pay_balance);
        // Outside taps do not close the dialog; its buttons and the request callbacks close it and
        // call onFinish.
        setCanceledOnTouchOutside(false);
        ((TextView) findViewById(R.id.pay_balance_amount)).setText("¥" + amount);
        mConfirmTv = (TextView) findViewById(R.id.pay_balance_confirm);
        mConfirmTv.setOnClickListener(this);
        findViewById(R.id.pay_balance_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.pay_balance_cancel) {
            dismiss();
            listener.onFinish(false);
            return;
        }
        // Disabled before posting, so repeated taps cannot send the payment again while the
        // request is pending. Both outcomes dismiss the dialog, so it is not re-enabled.
        mConfirmTv.setEnabled(false);
        RequestParams params = new RequestParams();
        JSONObject obj = new JSONObject();
        try {
            obj.put("trade_no", trade_no);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The request carries a single form field, data, holding the JSON text with trade_no as
        // its only key.
        params.addFormDataPart("data", obj.toString());
        HttpUtil.post("client/payment/money", params, this);
    }

    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        dismiss();
        // Any error other than "0" shows the server's message before failure is reported.
        if (!apiResponse.error.equals("0")) {
            ToastUtil.show(getContext(), apiResponse.message);
        }
        listener.onFinish(apiResponse.error.equals("0"));
    }

    @Override
    public void onFailureOperation(String url, String msg, int code) {
        dismiss();
        ToastUtil.show(getContext(), msg);
        listener.onFinish(false);
    }

    /**
     * The other response types are not handled here; they leave the dialog open and onFinish
     * uncalled.
     */
    @Override
    public void onSuccesOperation(String url, MapResponse mapResponse) {
    }

    @Override
    public void onSuccesOperation(String url, WechatRepo apiResponse) {
    }

    @Override
    public void onSuccesOperation(String url, PointResponse pointResponse) {
    }

    public interface OnPayListener {
        void onFinish(boolean isSuccess);
    }
}
