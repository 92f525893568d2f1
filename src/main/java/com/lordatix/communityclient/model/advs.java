/*
 * Advert entry with thumb image, link and title strings.
 */
package com.lordatix.communityclient.model;

public class advs {
    public String thumb;
    public String link;
    public String title;
}
