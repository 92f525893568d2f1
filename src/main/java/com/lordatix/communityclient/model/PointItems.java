/*
 * Item record used across points-mall categories, products and orders. childrens and product_list
 * nest the same type, so a single class parses every level. jifen and price are floats; most other
 * values are strings.
 */
package com.lordatix.communityclient.model;

import java.util.List;

public class PointItems {
    public String cate_id, product_id, title, photo, info, sales, sku, orderby, freight;
    public float jifen, price;
    public int number;
    public List<PointItems> childrens;
    public String order_id, order_status, pay_status, pay_code, total_price, dateline, contact, addr, house;
    public List<PointItems> product_list;
    public String product_name, product_photo, product_price, product_jifen, product_number;
}
