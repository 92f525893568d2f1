/*
 * Cart snapshot holding a count per string key, a total number, a total price and a jifen total.
 */
package com.lordatix.communityclient.model;

import java.util.Map;

public class FoundGoods {
    public Map<String, Integer> maps;
    public int number;
    public float totalprice;
    public float jifen;
}
