/*
 * Sends a POST request and turns its outcome into exactly one callback on an HttpOperation.
 * request builds either a url-encoded or a multipart body from the params and attaches the login
 * token as a cookie when one is set. It then enqueues the call on OkHttp, whose callbacks run off
 * the main thread. The reply is parsed with Gson into the class the public entry point chose.
 * deliver then moves to the main looper and dispatches by the result's runtime type. Failures
 * carry either the HTTP status and message or a local code: 1001 for an empty body, 1002 for
 * unparsable data, 1003 for a connection failure and 1004 for a timeout.
 */
package com.lordatix.communityclient.utils;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.lordatix.communityclient.model.Api;
import com.lordatix.communityclient.model.PointResponse;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Map;

import cn.finalteam.okhttpfinal.RequestParams;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * POSTs Api.URL + url with the form parts and calls back on the main thread with the same url string.
 */
public class HttpUtil {
    /**
     * One client and one Gson instance are shared by every request.
     */
    private static final OkHttpClient client = new OkHttpClient();
    private static final Gson gson = new Gson();

    public static void post(String url, RequestParams params, HttpOperation operation) {
        // The class passed here decides which success overload deliver calls, because deliver
        // dispatches on the parsed object's runtime class.
        request(url, params, operation, ApiResponse.class);
    }

    public static void postPoint(String url, RequestParams params, HttpOperation operation) {
        request(url, params, operation, PointResponse.class);
    }

    private static void request(final String url, RequestParams params, final HttpOperation operation, final Class<?> type) {
        // params must not be null, since buildBody reads its maps directly.
        Request.Builder builder = new Request.Builder().url(Api.URL + url).post(buildBody(params));
        // Global.token is read each time a request is sent. A null or blank token sends no cookie
        // at all, because isEmpty trims.
        if (!Utils.isEmpty(Global.token)) {
            builder.header("Cookie", "KT-TOKEN=" + Global.token);
        }
        // enqueue returns at once, and both callbacks below run on an OkHttp worker thread, not on
        // the UI thread.
        client.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Timeouts get their own code so a caller can tell "try again" apart from having
                // no connection at all.
                if (e instanceof SocketTimeoutException) {
                    deliver(url, operation, null, "网络请求超时", 1004);
                } else {
                    deliver(url, operation, null, "网络连接失败", 1003);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The whole body is read into a string once, here, because the response body can
                // only be consumed once.
                String body = response.body() == null ? null : response.body().string();
                if (!response.isSuccessful()) {
                    // A non-2xx reply passes on the server's own status; for example a 404 arrives
                    // as code 404 with the HTTP reason text.
                    deliver(url, operation, null, response.message(), response.code());
                } else if (Utils.isEmpty(body)) {
                    // A body that is only whitespace also counts as empty.
                    deliver(url, operation, null, "服务器无数据返回", 1001);
                } else {
                    Object result = null;
                    try {
                        // Malformed JSON throws a runtime exception and is caught. The JSON
                        // literal null makes Gson return null. Both cases end up as 1002.
                        result = gson.fromJson(body, type);
                    } catch (RuntimeException e) {
                        result = null;
                    }
                    if (result == null) {
                        deliver(url, operation, null, "数据解析错误", 1002);
                    } else {
                        // Success is signalled by a non-null result; msg stays null and code stays
                        // 0.
                        deliver(url, operation, result, null, 0);
                    }
                }
            }
        });
    }

    private static RequestBody buildBody(RequestParams params) {
        Map<String, String> form = params.getFormParams();
        Map<String, File> files = params.getFiles();
        // With no files, the body is url-encoded. Null values are sent as empty strings rather
        // than dropped.
        if (files == null || files.isEmpty()) {
            FormBody.Builder builder = new FormBody.Builder();
            for (Map.Entry<String, String> e : form.entrySet()) {
                builder.add(e.getKey(), e.getValue() == null ? "" : e.getValue());
            }
            return builder.build();
        }
        // When files are present, the body is multipart/form-data: text fields first, then one
        // part per file, each carrying the file name and an octet-stream type.
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> e : form.entrySet()) {
            builder.addFormDataPart(e.getKey(), e.getValue() == null ? "" : e.getValue());
        }
        for (Map.Entry<String, File> e : files.entrySet()) {
            builder.addFormDataPart(e.getKey(), e.getValue().getName(),
                    RequestBody.create(MediaType.parse("application/octet-stream"), e.getValue()));
        }
        return builder.build();
    }

    private static void deliver(final String url, final HttpOperation operation, final Object result, final String msg, final int code) {
        // Posting to the main looper lets listeners touch views directly.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // A null result never matches either type, so it always reaches
                // onFailureOperation.
                if (result instanceof ApiResponse) {
                    operation.onSuccesOperation(url, (ApiResponse) result);
                } else if (result instanceof PointResponse) {
                    operation.onSuccesOperation(url, (PointResponse) result);
                } else {
                    operation.onFailureOperation(url, msg, code);
                }
            }
        });
    }
}
