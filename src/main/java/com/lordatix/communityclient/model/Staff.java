/*
 * Contact details of a staff member: name, mobile and face.
 */
package com.lordatix.communityclient.model;

public class Staff {
    public String name;
    public String mobile;
    public String face;
}
