/*
 * Holder for a response whose data is a free-form key-value map.
 */
package com.lordatix.communityclient.utils;

import java.util.Map;

public class MapResponse {
    public String error;
    public String message;
    public Map<String, Object> data;
}
