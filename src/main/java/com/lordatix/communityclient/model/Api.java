/*
 * Static holders for the API base URL and image address; both start as null.
 */
package com.lordatix.communityclient.model;

public class Api {
    public static String URL;
    public static String IMAGE_ADDRESS;
}
