/*
 * Shop or product detail record that can nest itself: the waimai, tuan, quan and maidan sections
 * are each a full Detail. Lists carry comments, child items, photos and spec options. Most values
 * are strings, except comments and score.
 */
package com.lordatix.communityclient.model;

import java.util.List;

public class Detail {
    public String shop_id, title, logo, banner, photo, addr, mobile, phone, lat, lng, cate_id, tmpl_type;
    /**
     * comments is an int and score a float, unlike the string counts such as comment_counts in
     * this same class.
     */
    public int comments;
    public float score;
    public String comment_counts, photo_count, avg_amount, orders, info;
    public String have_paidui, have_diancan, have_dingzuo, have_maidan, have_waimai, have_tuan, have_quan;
    /**
     * Each sub-section reuses Detail, so it carries the whole field set even though it fills only
     * part of it.
     */
    public Detail waimai_detail, tuan_detail, quan_detail, maidan_detail;
    public List<ShopComment> comment_detail;
    public List<DetialChildrens> childrens;
    public String yy_status, yysj_status, yy_stime, yy_ltime, min_amount, pei_time, freight_price;
    public String first_amount, youhui_title, online_pay, is_daofu;
    public String sales, sale_type, sale_sku, intro, is_spec, price, package_price;
    public List<String> photos;
    public List<ShopMenuInfos> specs;
    public String tuan_id, desc, market_price, max_buy, stock_num, stock_type, juli_label;
    public String stime, ltime, notice, tuan_status, detail;
    public List<DetialChildrens> other;
    public List<Data> comment_list;
}
