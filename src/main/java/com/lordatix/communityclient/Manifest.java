/*
 * Holds the app's JPush message permission name as a constant.
 */
package com.lordatix.communityclient;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.lordatix.communityclient.permission.JPUSH_MESSAGE";
    }
}
