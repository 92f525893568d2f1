package com.lordatix.communityclient.activity;

import com.lordatix.communityclient.BaseFragmentActivity;
import com.lordatix.communityclient.utils.WaiMaiPay;

/**
 * Host screen for payment; each pay reports to the listener it was called with.
 */
public class PayActivity extends BaseFragmentActivity {
    private WaiMaiPay pay;

    public void pay(String ids,float money,int type,WaiMaiPay.OnPayListener l){
        pay = new WaiMaiPay(this,l);
        pay.pay(ids,money,type);
    }

    @Override
    protected void initView() {

    }
}
