/*
 * Banner entry with thumb, link and title; it has the same fields as advs.
 */
package com.lordatix.communityclient.model;

public class banners {
    public String thumb;
    public String link;
    public String title;
}
