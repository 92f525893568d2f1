/*
 * Serializable pair of a category and a business, used in Data's childrens and business lists.
 */
package com.lordatix.communityclient.model;

import java.io.Serializable;

public class Products implements Serializable {
    public String cate_id;
    public String title;
    public String business_id;
    public String business_name;
}
