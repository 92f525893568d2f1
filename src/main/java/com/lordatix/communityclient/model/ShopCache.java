/*
 * Snapshot of one shop's cart: menus, per-item enable flags, chosen menu items, a count map,
 * totals and a minimum amount. Its fields share names and types with the cart fields in Global, so
 * it can be cached through SpCache.
 */
package com.lordatix.communityclient.model;

import java.util.List;
import java.util.Map;

public class ShopCache {
    public String shop_id;
    public List<Data> shopMenus;
    public List<Boolean> enableList;
    public List<ShopMenuInfos> menuList;
    public Map<String, Integer> maps;
    public float totalprice;
    public float package_price;
    public int number;
    public String min_amount;
}
