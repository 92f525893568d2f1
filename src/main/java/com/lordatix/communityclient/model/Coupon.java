/*
 * Plain data holder for a coupon's number, count and status, all as strings.
 */
package com.lordatix.communityclient.model;

public class Coupon {
    public String number;
    public String count;
    public String status;
}
