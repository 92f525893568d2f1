/*
 * One shop review: the reviewer's nickname and face, the score, the text and the dateline.
 */
package com.lordatix.communityclient.model;

public class ShopComment {
    public String nickname;
    public String face;
    public String score;
    public String content;
    public String dateline;
}
