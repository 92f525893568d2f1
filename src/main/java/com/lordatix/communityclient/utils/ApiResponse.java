/*
 * Top-level API reply: error and message strings, plus a DataInfos payload.
 */
package com.lordatix.communityclient.utils;

import com.lordatix.communityclient.model.DataInfos;

public class ApiResponse {
    public String error;
    public String message;
    public DataInfos data;
}
