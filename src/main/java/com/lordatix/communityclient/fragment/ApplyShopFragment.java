/*
 * Reuses the application form with four shop fields and the shop endpoint.
 */
package com.lordatix.communityclient.fragment;

import com.lordatix.communityclient.R;

/**
 * 申请商家入驻：店铺名称、联系人、手机号、地址
 */
public class ApplyShopFragment extends ApplyRunFragment {

    /**
     * All four arrays are replaced together so their lengths keep matching.
     */
    public ApplyShopFragment() {
        layout = R.layout.fragment_apply_shop;
        api = "client/apply/shop/create";
        ids = new int[]{R.id.apply_title_et, R.id.apply_name_et, R.id.apply_mobile_et, R.id.apply_addr_et};
        keys = new String[]{"title", "contact", "mobile", "addr"};
        tips = new String[]{"请填写店铺名称", "请填写联系人", "请填写手机号", "请填写店铺地址"};
    }
}
