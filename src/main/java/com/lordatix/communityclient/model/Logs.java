/*
 * One status log entry: its source, its text and its dateline string.
 */
package com.lordatix.communityclient.model;

public class Logs {
    public String from;
    public String log;
    public String dateline;
}
