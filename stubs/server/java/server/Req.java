// Stand-in for the app's backend: one request's form fields, its "data" JSON, uploaded file names and login token.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

public class Req {
    public final Map<String, String> form;
    public final Map<String, String> files;
    public final JsonObject data;
    public final String token;

    Req(Map<String, String> form, Map<String, String> files, JsonObject data, String token) {
        this.form = form;
        this.files = files;
        this.data = data;
        this.token = token;
    }

    /** A field of the data JSON as a string, null when absent. */
    public String str(String key) {
        JsonElement value = this.data.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    /** A field of the data JSON that must be present and non-empty. */
    public String need(String key) {
        String value = str(key);
        if (value == null || value.isEmpty()) {
            throw new Refusal(Refusal.REFUSED, "缺少参数 " + key);
        }
        return value;
    }
}
