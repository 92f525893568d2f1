/*
 * Wide record of mostly string fields that serves shops, categories, areas, addresses, orders and
 * bills alike. Numeric values such as score, amount, price, lat and lng arrive as text and must be
 * parsed before arithmetic. Any one entry fills only the fields that apply to it.
 */
package com.lordatix.communityclient.model;

import java.io.Serializable;
import java.util.List;

/**
 * Java serialization of an instance also writes its nested lists, which is why their element types
 * Products and ShopMenuInfos implement Serializable too.
 */
public class Data implements Serializable {
    public String title, shop_id, cate_id, cate_title, tmpl_type, arrow_exist, area_id, area_name;
    public List<Products> childrens;
    public List<Products> business;
    /**
     * Children are of the same type, so a category or area tree can nest to any depth.
     */
    public List<Data> children;
    public List<ShopMenuInfos> menuList;
    public String logo, photo, score, comments, orders, avg_amount, juli_label, views, phone;
    public String have_maidan, have_quan, have_waimai, have_tuan;
    public String yy_status, yysj_status, yy_stime, yy_ltime, pei_time, min_amount, freight_price;
    public String online_pay, is_daofu, is_ziti, lat, lng, titleString;
    public String addr_id, contact, mobile, addr, house;
    public String order_id, dingzuo_id, tuan_id, bianmin_id, xiaoqu_id, chong, amount;
    public String content, url, zhuohao_cate_title;
    public String dateline, price, nickname, face, yezhu_id;
    public String city_id, city_name;
    public String order_status_label, paidui_id, paidui_number, yuyue_time, yuyue_number;
    public String bill_id, pay_status;
    public String hongbao_id, from;
}
