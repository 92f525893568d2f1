/*
 * Callback contract for HTTP results: one failure method plus success overloads chosen by response
 * type, each given the request's url so one listener can tell its requests apart.
 */
package com.lordatix.communityclient.utils;

import com.lordatix.communityclient.model.PointResponse;
import com.lordatix.communityclient.model.WechatRepo;

public interface HttpOperation {
    void onSuccesOperation(String url, ApiResponse apiResponse);

    void onFailureOperation(String url, String msg, int code);

    void onSuccesOperation(String url, MapResponse mapResponse);

    void onSuccesOperation(String url, WechatRepo apiResponse);

    void onSuccesOperation(String url, PointResponse pointResponse);
}
