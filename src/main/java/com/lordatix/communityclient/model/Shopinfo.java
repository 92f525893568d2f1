/*
 * Holds a list of shop id strings; it is the value type that ShopIdInfos stores.
 */
package com.lordatix.communityclient.model;

import java.util.List;

public class Shopinfo {
    public List<String> waimai_shopid;
}
