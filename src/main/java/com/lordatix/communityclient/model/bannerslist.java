/*
 * Banner entry that uses photo and url where banners uses thumb and link.
 */
package com.lordatix.communityclient.model;

public class bannerslist {
    public String photo;
    public String url;
    public String title;
}
