/*
 * Shows the shop album with type "2" in place of the parent's type.
 */
package com.lordatix.communityclient.fragment;

/**
 * 商家相册“商品”标签（相册类型 "2"）
 */
public class PhotoDishFragment extends PhotoShopEnvFragment {

    public PhotoDishFragment() {
        type = "2";
    }
}
