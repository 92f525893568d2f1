// Stand-in for the app's backend: the in-memory store, tables of JSON rows seeded from seed.json.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class Store {
    final JsonObject root;

    Store(JsonObject root) {
        this.root = root;
    }

    static Store load() {
        try (Reader in = new InputStreamReader(Store.class.getResourceAsStream("/seed.json"), StandardCharsets.UTF_8)) {
            return new Store(JsonParser.parseReader(in).getAsJsonObject());
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    String str(String key) {
        return this.root.get(key).getAsString();
    }

    JsonObject member() {
        return this.root.getAsJsonObject("member");
    }

    JsonObject memberByToken(String token) {
        return token != null && token.equals(member().get("token").getAsString()) ? member() : null;
    }

    JsonArray table(String name) {
        return this.root.getAsJsonArray(name);
    }

    /** The rows of a table whose field equals the value (every row when key is null). */
    List<JsonObject> where(String table, String key, String value) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement row : table(table)) {
            JsonElement field = key == null ? null : row.getAsJsonObject().get(key);
            if (key == null || field != null && field.getAsString().equals(value)) {
                rows.add(row.getAsJsonObject());
            }
        }
        return rows;
    }

    /** The row with that field value; refused when there is none. */
    JsonObject find(String table, String key, String value) {
        List<JsonObject> rows = where(table, key, value);
        if (rows.isEmpty()) {
            throw new Refusal(Refusal.REFUSED, "记录不存在");
        }
        return rows.get(0);
    }

    /** Appends a row to the table with the next id under idKey. */
    JsonObject insert(String table, String idKey, JsonObject row) {
        int next = 1;
        for (JsonObject old : where(table, null, null)) {
            next = Math.max(next, old.get(idKey).getAsInt() + 1);
        }
        row.addProperty(idKey, String.valueOf(next));
        table(table).add(row);
        return row;
    }

    static String text(JsonObject row, String key) {
        return row.has(key) && !row.get(key).isJsonNull() ? row.get(key).getAsString() : null;
    }

    /** A bill with its total_price, the sum of its fees. */
    static JsonObject withTotal(JsonObject bill) {
        double total = 0;
        for (String fee : new String[]{"wuye_price", "shui_price", "dian_price", "ranqi_price", "chewei_price"}) {
            total += bill.get(fee).getAsDouble();
        }
        JsonObject copy = bill.deepCopy();
        copy.addProperty("total_price", String.format("%.2f", total));
        return copy;
    }
}
