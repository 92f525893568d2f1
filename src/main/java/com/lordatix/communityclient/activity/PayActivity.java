package com.lordatix.communityclient.activity;

import com.lordatix.communityclient.BaseFragmentActivity;
import com.lordatix.communityclient.utils.WaiMaiPay;

/**
 * Host screen for payment; the WaiMaiPay instance is made on first pay and reused afterwards.
 */
public class PayActivity extends BaseFragmentActivity {
    private WaiMaiPay pay;

    public void pay(String ids,float money,int type,WaiMaiPay.OnPayListener l){
        // The listener is bound only at creation; a different listener passed on a later call is
        // ignored.
        if(pay==null)pay = new WaiMaiPay(this,l);
        pay.pay(ids,money,type);
    }

    @Override
    protected void initView() {

    }
}
