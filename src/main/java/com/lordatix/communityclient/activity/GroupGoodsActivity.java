package com.lordatix.communityclient.activity;

/**
 * 商家的团购列表（"title"、"shop_id"）
 */
public class GroupGoodsActivity extends GrouponActivity {
}
