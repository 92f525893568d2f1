/*
 * Payload type for ApiResponse.data: one flat class whose fields span home-page banners and
 * shortcuts, shop lists and details, order and queue status, account balances, billing and
 * community data. Most values are strings, and nested records reuse Data, Detail and DataLog
 * rather than types of their own.
 */
package com.lordatix.communityclient.model;

import java.util.List;

public class DataInfos {
    public List<Data> items;
    /**
     * The same type nested inside itself, so a shop list can arrive wrapped in its own DataInfos
     * with items inside.
     */
    public DataInfos shop_items;
    public List<Services> index_cate;
    /**
     * banners and advs are arrays, while banner_list is a List of a different entry type with
     * photo and url fields.
     */
    public banners[] banners;
    public advs[] advs;
    public advs[] adv_list;
    public List<bannerslist> banner_list;
    public Data xiaoqu;
    public Data shopinfo;
    public Data addr;
    public Data hongbao;
    public Data shop_detail;
    public Data zhuohao_detail;
    public Data share;
    public Detail detail;
    public Detail waimai_detail;
    public DataLog log;
    public Comment comment;
    /**
     * Money, counts and ids are strings here, so callers parse them before doing any arithmetic or
     * comparison.
     */
    public String phone, city_id, city_name, money, jifen, nickname, face, mobile, wx_openid;
    public String hongbao_count, go_pay_count, tuan_ticket_count, no_comment_count, msg_new_count;
    public String youhui, addr_id, freight_stage, hongbao_id, first_amount, order_id, trade_no, amount;
    public String collect_status, dingzuo_id, paidui_id, order_status, order_status_label, wait_time, dateline, zhuo_wait_nums;
    public String bill_title, yezhu_name, yezhu_house, wuye_name, pay_status, total_price;
    public String wuye_price, shui_price, dian_price, ranqi_price, chewei_price;
    public String token, uid, yuyue_time, yuyue_number, contact;
    public List<String> tags;
    public List<ShopMenuInfos> products;
    public List<Coupon> quans;
}
