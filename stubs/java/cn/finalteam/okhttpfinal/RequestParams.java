// Stand-in for okhttpfinal's RequestParams: the form fields and files of one request (sent by utils.HttpUtil).
package cn.finalteam.okhttpfinal;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

public class RequestParams {
    private final Map<String, String> formParams = new LinkedHashMap<>();
    private final Map<String, File> files = new LinkedHashMap<>();

    public RequestParams() {
    }

    /**
     * The cycle context is ignored here, whereas okhttpfinal keeps it to tie the request to its
     * owner.
     */
    public RequestParams(HttpCycleContext cycleContext) {
    }

    public void addFormDataPart(String key, String value) {
        this.formParams.put(key, value);
    }

    public void addFormDataPart(String key, File file) {
        this.files.put(key, file);
    }

    public Map<String, String> getFormParams() {
        return this.formParams;
    }

    public Map<String, File> getFiles() {
        return this.files;
    }
}
