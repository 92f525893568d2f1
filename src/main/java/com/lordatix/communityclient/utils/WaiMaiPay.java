package com.lordatix.communityclient.utils;

import android.app.Activity;

import billing.PayService;

/**
 * Hands a third-party payment (Alipay, WeChat) to the payment service and reports the result.
 */
public class WaiMaiPay {
    private Activity activity;
    private OnPayListener listener;

    public WaiMaiPay(Activity activity, OnPayListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * The listener is always told the outcome. A failure shows a toast first.
     */
    public void pay(String ids, float money, int type) {
        boolean paid = PayService.pay(ids, money, type);
        if (!paid) {
            ToastUtil.show(this.activity, "支付未完成");
        }
        this.listener.onFinish(paid);
    }

    public interface OnPayListener {
        void onFinish(boolean isSuccess);
    }
}
