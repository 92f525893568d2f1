/*
 * Response envelope for the points mall: error and message strings, plus a nested PointData
 * holding order, detail, payment, banner, nav and item fields.
 */
package com.lordatix.communityclient.model;

import java.util.List;

public class PointResponse {
    public String error;
    public String message;
    public PointData data;

    public static class PointData {
        public PointItems order;
        public PointItems detail;
        public String trade_no, amount;
        public List<banners> banner_list;
        public List<Services> nav_list;
        public List<PointItems> items;
    }
}
