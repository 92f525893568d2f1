/*
 * Serializable menu item with float prices and an int number; specs nests the same type to hold
 * spec options.
 */
package com.lordatix.communityclient.model;

import java.io.Serializable;
import java.util.List;

public class ShopMenuInfos implements Serializable {
    public String product_id, title, photo, is_spec, spec_id, spec_name, sale_type, skus;
    public float price, package_price;
    public int number;
    public List<ShopMenuInfos> specs;
}
