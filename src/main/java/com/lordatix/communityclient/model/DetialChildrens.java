/*
 * Summary card for a group-buy item keyed by tuan_id: title, photo, prices and sales.
 */
package com.lordatix.communityclient.model;

public class DetialChildrens {
    public String tuan_id;
    public String title;
    public String photo;
    public String price;
    public String market_price;
    public String sales;
}
