/*
 * Plain data holder for a comment's count, score and text, all kept as strings.
 */
package com.lordatix.communityclient.model;

public class Comment {
    public String count;
    public String score;
    public String content;
}
