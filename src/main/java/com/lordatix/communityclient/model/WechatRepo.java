/*
 * Empty class with no fields or methods.
 */
package com.lordatix.communityclient.model;

public class WechatRepo {
}
