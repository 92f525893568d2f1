/*
 * Shortcut entry with a category name, link and photo, used by DataInfos.index_cate and
 * PointData.nav_list.
 */
package com.lordatix.communityclient.model;

public class Services {
    public String cate_name;
    public String cate_link;
    public String photo;
}
